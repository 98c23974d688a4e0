/*
 * Checks that a formatted time changes form with its length: 7005 ms shows as seconds with
 * milliseconds, 123456 ms as minutes with hundredths, and 3723456 ms as hours with no fraction.
 */
package com.game.piano.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyStringTest {

    @Test
    public void timeIsShownByItsLength() {
        assertEquals("7.005''", MyString.timeFormatToString(MyNumber.millisToFormat(7005)));
        assertEquals("02:03.45''", MyString.timeFormatToString(MyNumber.millisToFormat(123456)));
        assertEquals("1:02:03", MyString.timeFormatToString(MyNumber.millisToFormat(3723456)));
    }
}
