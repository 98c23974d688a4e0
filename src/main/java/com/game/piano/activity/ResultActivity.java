/*
 * Result screen: it reads the mode key, score, stored best ("history") and end state from the
 * launching intent, then fills the score and best-score labels according to the mode. Classic
 * modes treat the score as milliseconds shown as a formatted time, where a lower value is a
 * record. Arcade modes show a plain count, where a higher value is a record. Releasing a button or
 * pressing back finishes the screen with RESULT_MAIN or RESULT_RESTART for the caller.
 */
package com.game.piano.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.piano.R;
import com.game.piano.tool.Constants;
import com.game.piano.tool.MyNumber;
import com.game.piano.tool.MyString;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ResultActivity extends AppCompatActivity {
    private static final String TAG = "ResultActivity";
    /**
     * These codes are sent back through setResult: RESULT_RESTART when the reset button is
     * released, and RESULT_MAIN for the back button and the back key.
     */
    public static final int RESULT_RESTART = 0;
    public static final int RESULT_MAIN = 1;

    private RelativeLayout panel;
    private TextView scoreTextView;
    private TextView historyTextView;
    private Button backButton, resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The mode must be one of the Constants BEST_* keys and selects the display branch below.
        // A key that matches none of them leaves both labels as the layout defines them. A missing
        // history or score reads as 0.
        String mode = intent.getStringExtra("mode");
        long history = intent.getLongExtra("history", 0L);
        long score = intent.getLongExtra("score", 0L);
        // Only Constants.GAME_OVER_NORMAL counts as a finished round; in the classic branches any
        // other value shows the failure text and the stored time.
        int state = intent.getIntExtra("state", 0);

        setContentView(R.layout.activity_result);

        panel = this.findViewById(R.id.result_panel);
        scoreTextView = this.findViewById(R.id.result_score);
        historyTextView = this.findViewById(R.id.result_history);
        backButton = this.findViewById(R.id.result_back);
        resetButton = this.findViewById(R.id.result_reset);

        if (mode.equals(Constants.BEST_CLASSIC_EASY_FEW)) {
            if (state == Constants.GAME_OVER_NORMAL) {
                scoreTextView.setText(MyString.timeFormatToString(MyNumber.millisToFormat(score)));
            } else {
                scoreTextView.setText("\u8d25\u4e86!");
            }
            // Since && binds tighter than ||, the stored time is shown when the round failed, or
            // when a record exists and this time is not faster; otherwise a new record is
            // announced. Example: history 12000 and score 11500 with a normal end gives 11500 <
            // 12000, so a new record. With history 0 there is no earlier record, so any normal
            // finish counts as new.
            if (history != 0 && score >= history || state != Constants.GAME_OVER_NORMAL) {
                historyTextView.setText(MyString.timeFormatToString(MyNumber.millisToFormat(history)));
            } else {
                historyTextView.setText(getString(R.string.newscore));
            }
        } else if (mode.equals(Constants.BEST_CLASSIC_EASY_MUCH)) {
            if (state == Constants.GAME_OVER_NORMAL) {
                scoreTextView.setText(MyString.timeFormatToString(MyNumber.millisToFormat(score)));
            } else {
                scoreTextView.setText("\u8d25\u4e86!");
            }
            if (history != 0 && score >= history || state != Constants.GAME_OVER_NORMAL) {
                historyTextView.setText(MyString.timeFormatToString(MyNumber.millisToFormat(history)));
            } else {
                historyTextView.setText(getString(R.string.newscore));
            }
        } else if (mode.equals(Constants.BEST_CLASSIC_NORMAL_FEW) ||
                mode.equals(Constants.BEST_CLASSIC_NORMAL_MUCH)) {
            if (state == Constants.GAME_OVER_NORMAL) {
                scoreTextView.setText(MyString.timeFormatToString(MyNumber.millisToFormat(score)));
            } else {
                scoreTextView.setText("\u8d25\u4e86!");
            }
            if (history != 0 && score >= history || state != Constants.GAME_OVER_NORMAL) {
                historyTextView.setText(MyString.timeFormatToString(MyNumber.millisToFormat(history)));
            } else {
                historyTextView.setText(getString(R.string.newscore));
            }
        } else if (mode.equals(Constants.BEST_CLASSIC_HARD_FEW) ||
                mode.equals(Constants.BEST_CLASSIC_HARD_MUCH)) {
            if (state == Constants.GAME_OVER_NORMAL) {
                scoreTextView.setText(MyString.timeFormatToString(MyNumber.millisToFormat(score)));
            } else {
                scoreTextView.setText("\u8d25\u4e86!");
            }
            if (history != 0 && score >= history || state != Constants.GAME_OVER_NORMAL) {
                historyTextView.setText(MyString.timeFormatToString(MyNumber.millisToFormat(history)));
            } else {
                historyTextView.setText(getString(R.string.newscore));
            }
        } else if (mode.equals(Constants.BEST_ARCADE_EASY)) {
            scoreTextView.setText(String.valueOf(score));
            // Arcade scores are counts, so only a strictly higher score is a new record; a tie
            // shows the stored value.
            if (score > history) {
                historyTextView.setText(getString(R.string.newscore));
            } else {
                historyTextView.setText(history + "");
            }
        } else if (mode.equals(Constants.BEST_ARCADE_NORMAL)) {
            // Only this arcade variant turns the score text white, and only after a normal game
            // end.
            if (state == Constants.GAME_OVER_NORMAL) {
                scoreTextView.setTextColor(Color.WHITE);
            }
            scoreTextView.setText(String.valueOf(score));
            if (score > history) {
                historyTextView.setText(getString(R.string.newscore));
            } else {
                historyTextView.setText(history + "");
            }
        } else if (mode.equals(Constants.BEST_ARCADE_HARD)) {
            scoreTextView.setText(String.valueOf(score));
            if (score > history) {
                historyTextView.setText(getString(R.string.newscore));
            } else {
                historyTextView.setText(history + "");
            }
        }
        backButton.setOnTouchListener(onTouchListener);
        resetButton.setOnTouchListener(onTouchListener);
        //ad
        AdView adView = this.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(request);
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((Button) v).setTextSize(22);
                    break;
                case MotionEvent.ACTION_UP:
                    ((Button) v).setTextSize(22);
                    // The result is chosen by comparing the touched view with the two button
                    // fields, so only those buttons finish the screen.
                    if (v == backButton) {
                        ResultActivity.this.setResult(RESULT_MAIN);
                        ResultActivity.this.finish();
                    } else if (v == resetButton) {
                        ResultActivity.this.setResult(RESULT_RESTART);
                        ResultActivity.this.finish();
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // The back key reports RESULT_MAIN, the same code as the back button.
        setResult(RESULT_MAIN);
        finish();
    }
}
