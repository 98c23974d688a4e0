/*
 * Drives the game screen under Robolectric along a player's path: launch the menu, click a mode
 * button, build the game from the intent it started, then tap tiles and step frames by hand. Tiles
 * are found in the renderer's blockArray and tapped at their pixel centres on the board view. Each
 * test checks the result intent (mode key, state, score), the best stored under Constants, and the
 * end dialog or ResultActivity texts. The helpers use game, render and board, which only start
 * sets, so start must run first.
 */
package com.game.piano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.piano.R;
import com.game.piano.bean.Block;
import com.game.piano.render.GameBoardRender;
import com.game.piano.tool.Constants;
import com.game.piano.tool.MyNumber;
import com.game.piano.tool.MyString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameControllerActivityTest {
    private GameControllerActivity game;
    private GameBoardRender render;
    private View board;

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms length and no preparation delay, since
        // ShadowMediaPlayer needs such info before the game's music and fail sound can play.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** Opens the game that a menu button starts. */
    private void start(int button, String bestKey, long best) throws Exception {
        Activity menu = MainActivityTest.launch();
        menu.findViewById(button).performClick();
        // The intent the mode button passed to startActivityForResult carries the mode settings,
        // so the game is built just as the menu would start it.
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        game = Robolectric.buildActivity(GameControllerActivity.class, intent).setup().get();
        render = ReflectionHelpers.getField(game, "render");
        board = ((ViewGroup) game.findViewById(R.id.game_controller_board)).getChildAt(0);
        // No GL thread runs here, so the surface callback is called by hand to set up the renderer
        // before any frame is drawn.
        render.onSurfaceCreated(null, null);
        Constants.put(bestKey, best);
    }

    /** Stands in for the GL thread's frame clock. */
    private void frames(int count) {
        // Each step draws one frame, then drains the main looper so whatever the frame posted to
        // the UI thread runs before the next one.
        for (int i = 0; i < count; i++) {
            render.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void tap(Block block) {
        // Block edges are GL coordinates from -1 to 1 with y pointing up; for example centre x 0
        // on a 400 px board gives (0+1)/2*400 = 200, and y is flipped so centre y 1 lands on pixel
        // 0.
        float x = ((block.left + block.right) / 2 + 1) / 2 * board.getWidth();
        float y = (1 - (block.top + block.bottom) / 2) / 2 * board.getHeight();
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lowest black tile that may be tapped, or with wrong set a white tile in its row. */
    private Block target(boolean wrong) {
        Block target = null;
        for (Block[] row : render.blockArray) {
            for (Block block : row) {
                // A smaller top is lower on screen, so this keeps the lowest tappable black tile.
                if (block.state == Block.CLICKABLE_RIGHT && (target == null || block.top < target.top)) {
                    target = block;
                }
            }
        }
        for (Block[] row : render.blockArray) {
            for (Block block : row) {
                // A white tile qualifies only if it has the same top as the target, that is the
                // same row; with no match the black target is returned.
                if (wrong && block.state == Block.CLICKABLE_WRONG && block.top == target.top) {
                    return block;
                }
            }
        }
        return target;
    }

    private Dialog awaitDialog() throws InterruptedException {
        // Polls up to 300 times, sleeping 10 ms and draining the main looper each time, so a
        // dialog posted later has about three seconds to appear; null is returned if none did.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Intent playClassic(int tiles) throws InterruptedException {
        for (int i = 0; i < tiles; i++) {
            tap(target(false));
            // Real time passes between taps because the classic score is a time, and twelve frames
            // let the board move before the next target is sought.
            Thread.sleep(2);
            frames(12);
        }
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    private static String time(long millis) {
        return MyString.timeFormatToString(MyNumber.millisToFormat(millis));
    }

    @Test
    public void classicGamePlayedToTheEnd() throws Exception {
        // The best starts at the largest long, so any finished time replaces it.
        start(R.id.classic_easy_few, "best_classic_easy_few", Long.MAX_VALUE);
        assertNotNull(ReflectionHelpers.getField(render, "vertexShaderCode"));
        assertEquals(5, render.blockArray.length);
        assertEquals(4, render.blockArray[0].length);
        Block first = target(false);
        tap(first);
        assertEquals(Constants.BLOCK_GRAY, first.color);
        assertEquals(View.INVISIBLE, game.findViewById(R.id.game_controller_start).getVisibility());
        frames(12);

        // One tap is already made, so 24 more reach the 25 tiles after which this mode ends and
        // opens ResultActivity.
        Intent result = playClassic(24);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("best_classic_easy_few", result.getStringExtra("mode"));
        // State 0 marks a finished game; its time is shown formatted in the timer text.
        assertEquals(0, result.getIntExtra("state", -1));
        long score = result.getLongExtra("score", 0);
        assertTrue(score > 0);
        assertEquals(score, Constants.getLong("best_classic_easy_few", 0));
        assertEquals(time(score), text(game.findViewById(R.id.game_controller_text)));
    }

    @Test
    public void classicWrongTapShowsLossDialog() throws Exception {
        start(R.id.classic_normal_much, "best_classic_normal_much", 61000);
        assertEquals(6, render.blockArray.length);
        tap(target(false));
        frames(12);
        Block white = target(true);
        tap(white);
        assertEquals(Constants.BLOCK_RED, white.color);
        // Back pressed after a wrong tap leaves the game open, and the loss dialog still appears.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        Dialog dialog = awaitDialog();
        assertEquals(game.getString(R.string.highscore) + time(61000),
                text(dialog.findViewById(R.id.dialog_message)));
        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent result = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("best_classic_normal_much", result.getStringExtra("mode"));
        // A lost classic game reports state 1 and a score of 0.
        assertEquals(1, result.getIntExtra("state", -1));
        assertEquals(0, result.getLongExtra("score", -1));
    }

    @Test
    public void classicHigherTimeKeepsTheBest() throws Exception {
        start(R.id.classic_hard_few, "best_classic_hard_few", 1);
        assertEquals(7, render.blockArray.length);
        // A best of 1 ms cannot be beaten by a real time, so a lower time counts as better and
        // both the history extra and the store keep 1.
        assertEquals(1, playClassic(25).getLongExtra("history", 0));
        assertEquals(1, Constants.getLong("best_classic_hard_few", 0));
    }

    @Test
    public void arcadeEndsWhenATileIsMissed() throws Exception {
        start(R.id.arcade_easy, "best_arcade_easy", 2);
        tap(target(false));
        MediaPlayer music = ReflectionHelpers.getField(game, "mp");
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        frames(5);
        tap(target(false));
        tap(target(false));
        // In arcade the counter shows the tiles tapped: three after three correct taps.
        assertEquals("3", text(game.findViewById(R.id.game_controller_text)));
        // Two hundred frames without a tap let a tile pass unhit, which ends the game, stops the
        // music and plays the fail sound.
        frames(200);
        Dialog dialog = awaitDialog();
        assertFalse(music.isPlaying());
        MediaPlayer donk = ReflectionHelpers.getField(game, "fail");
        assertTrue(donk.isPlaying());
        assertEquals("3", text(dialog.findViewById(R.id.dialog_title)));
        // The score 3 beats the seeded best 2, so the message reads new score and the store rises
        // to 3.
        assertEquals(game.getString(R.string.newscore), text(dialog.findViewById(R.id.dialog_message)));
        assertEquals(3, Constants.getLong("best_arcade_easy", 0));
        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent result = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("best_arcade_easy", result.getStringExtra("mode"));
        assertEquals(3, result.getLongExtra("score", 0));
        // A game ended by a missed tile reports state 0.
        assertEquals(0, result.getIntExtra("state", -1));
    }

    @Test
    public void arcadeWhiteTapUnderTheBest() throws Exception {
        start(R.id.arcade_hard, "best_arcade_hard", 10);
        tap(target(false));
        Block white = target(true);
        tap(white);
        // A wrong tap turns the tile red and ends arcade at once with a score of 1.
        assertEquals(Constants.BLOCK_RED, white.color);
        Dialog dialog = awaitDialog();
        assertEquals("1", text(dialog.findViewById(R.id.dialog_title)));
        assertEquals(game.getString(R.string.highscore) + " 10", text(dialog.findViewById(R.id.dialog_message)));
        assertEquals(10, Constants.getLong("best_arcade_hard", 0));
        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent result = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(1, result.getIntExtra("state", -1));

        // ResultActivity built from the same intent shows the score and the best as plain numbers,
        // and its back button then finishes the game.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("1", text(screen.findViewById(R.id.result_score)));
        assertEquals("10", text(screen.findViewById(R.id.result_history)));
        release(screen, R.id.result_back);
        assertTrue(game.isFinishing());
    }

    /** Lifts a finger off a result button, then hands the screen's result back to the game. */
    private void release(ResultActivity screen, int button) {
        // The result buttons respond to an ACTION_UP touch rather than a click, and the screen
        // finishes itself when one is lifted.
        screen.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(screen.isFinishing());
        // Robolectric does not pass results between separately built activities, so the result
        // code is handed to the game here.
        shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void resetAfterClassicWinStartsAFreshGame() throws Exception {
        // A seeded best of 0 is replaced by the first win, so 0 acts as no best yet.
        start(R.id.classic_easy_few, "best_classic_easy_few", 0);
        Intent won = playClassic(25);
        assertEquals(won.getLongExtra("score", 0), Constants.getLong("best_classic_easy_few", 0));
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, won).setup().get();
        assertEquals(time(won.getLongExtra("score", 0)), text(screen.findViewById(R.id.result_score)));
        assertEquals(screen.getString(R.string.newscore), text(screen.findViewById(R.id.result_history)));
        // Reset keeps the game open, shows the start view again and sets the timer to 0.000'';
        // after a fresh first tap, back then finishes the game.
        release(screen, R.id.result_reset);
        assertFalse(game.isFinishing());
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_controller_start).getVisibility());
        assertEquals("0.000''", text(game.findViewById(R.id.game_controller_text)));
        tap(target(false));
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }
}
