/*
 * Holds the game's fixed keys, mode, count, difficulty and result codes, and its tile colors, and
 * wraps one private SharedPreferences file for storing long values such as best scores. put writes
 * a long and commits it at once, and getLong reads it back with a default. The preference file and
 * its editor are opened when the class is first loaded, so MyApplication.getContext() must already
 * return a context by then.
 */
package com.game.piano.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * 常量类，常量为不可改变的数据，包括SharedPreferences中的TAG常量
 */

public class Constants {

    // 最佳成绩的Key
    public static final String BEST_CLASSIC_EASY_FEW = "best_classic_easy_few";
    public static final String BEST_CLASSIC_NORMAL_FEW = "best_classic_normal_few";
    public static final String BEST_CLASSIC_HARD_FEW = "best_classic_hard_few";
    public static final String BEST_CLASSIC_EASY_MUCH = "best_classic_easy_much";
    public static final String BEST_CLASSIC_NORMAL_MUCH = "best_classic_normal_much";
    public static final String BEST_CLASSIC_HARD_MUCH = "best_classic_hard_much";

    /**
     * Arcade best-score keys split by difficulty only, while the classic keys above also split by
     * tile count.
     */
    public static final String BEST_ARCADE_EASY = "best_arcade_easy";
    public static final String BEST_ARCADE_NORMAL = "best_arcade_normal";
    public static final String BEST_ARCADE_HARD = "best_arcade_hard";

    public static final int GAME_MODE_CLASSIC = 0;
    public static final int GAME_MODE_ARCADE = 1;


    public final static int GAME_COUNT_FEW = 25;
    public final static int GAME_COUNT_MUCH = 50;
    /**
     * -1 is the count value meaning no limit, kept apart from the positive counts 25 and 50.
     */
    public final static int GAME_COUNT_UNLIMITED = -1;

    public final static int GAME_DIFFICULTY_EASY = 0;
    public final static int GAME_DIFFICULTY_NORMAL = 1;
    public final static int GAME_DIFFICULTY_HARD = 2;

    public final static int GAME_OVER_NORMAL = 0;
    public final static int GAME_OVER_WRONG = 1;

    // 颜色常量
    public static final int BLOCK_WHITE = Color.argb(255, 245, 245, 245);
    public static final int BLOCK_BLACK = Color.argb(255, 32, 32, 32);
    public static final int BLOCK_YELLOW = Color.argb(255, 247, 231, 22);
    public static final int BLOCK_GRAY = Color.argb(255, 210, 210, 210);
    public static final int BLOCK_RED = Color.argb(255, 251, 62, 56);
    public static final int BLOCK_GREEN = Color.argb(255, 82, 214, 104);

    private Constants() {
    }

    private static SharedPreferences preferences = MyApplication.getContext()
            .getSharedPreferences("dont_tap_the_white_tile",
                    Context.MODE_PRIVATE);
    /**
     * One editor is shared by every put call.
     */
    private static SharedPreferences.Editor editor = preferences.edit();

    public static void put(String key, long value) {
        editor.putLong(key, value);
        // commit writes synchronously and returns whether it succeeded, but the result is ignored
        // here.
        editor.commit();
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

}
