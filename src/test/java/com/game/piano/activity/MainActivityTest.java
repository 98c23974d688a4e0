/*
 * Checks the entry screen through the launcher intent the manifest declares. It checks which
 * activity and application class start, which mode buttons the menu holds, what a button puts into
 * the game intent, and how the exit dialog answers each button. launch is shared with
 * GameControllerActivityTest, which starts every game from this menu.
 */
package com.game.piano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.game.piano.R;
import com.game.piano.tool.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as the host does: the manifest's launcher intent. */
    static Activity launch() throws Exception {
        // The launcher class is read from the manifest rather than named, so the first test proves
        // MainActivity is what the app starts.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.game.piano");
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void startOpensMenuWithNineGames() throws Exception {
        Activity menu = launch();
        assertTrue(menu instanceof MainActivity);
        // The static context is the Robolectric application itself, so the manifest's application
        // class is MyApplication and its onCreate ran.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getContext());
        List<Object> tags = new ArrayList<>();
        // The menu buttons are siblings of the ad view, and their tags are collected in child
        // order.
        ViewGroup root = (ViewGroup) menu.findViewById(R.id.adView).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                tags.add(root.getChildAt(i).getTag());
            }
        }
        // Each tag holds mode, difficulty, count and music, which the next test checks against the
        // intent: "1 1 -1 1" on arcade_normal gives mode 1, difficulty 1, count -1 and music 1;
        // classic tags carry counts 25 or 50 and music 0.
        assertEquals(Arrays.asList("0 0 25 0", "0 0 50 0", "0 1 25 0", "0 1 50 0", "0 2 25 0",
                "0 2 50 0", "1 0 -1 1", "1 1 -1 1", "1 2 -1 1"), tags);
    }

    @Test
    public void buttonStartsItsGame() throws Exception {
        Activity menu = launch();
        menu.findViewById(R.id.arcade_normal).performClick();
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameControllerActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("mode", -9));
        assertEquals(1, game.getIntExtra("difficulty", -9));
        assertEquals(-1, game.getIntExtra("count", -9));
        assertEquals(1, game.getIntExtra("music", -9));
    }

    @Test
    public void backKeyAsksBeforeExit() throws Exception {
        Activity menu = launch();
        menu.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(menu.getString(R.string.exit),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The negative button closes the dialog but leaves the menu open; below, the positive
        // button closes it and finishes the menu.
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(menu.isFinishing());
    }
}
