/*
 * Runs a tap-the-black-tile round on a GLSurfaceView. gameInit fills a rows-by-columns Block grid
 * in GL coordinates, and touches on the UI thread mark tiles as tapped or wrong. execute, called
 * with the tag "GameBoardRender", scrolls the grid and recycles rows that have left the bottom.
 * Classic mode scrolls one block height per correct tap and times the run until maxCount taps;
 * arcade mode scrolls all the time, counts taps and speeds up every 20 taps. A round ends in
 * gameOver, which either opens ResultActivity at once or starts a blink animation on a worker
 * thread that posts GAME_OVER to show the score dialog; the result activity's reply restarts the
 * round or closes the activity.
 */
package com.game.piano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.piano.R;
import com.game.piano.bean.Block;
import com.game.piano.render.GameBoardRender;
import com.game.piano.tool.Constants;
import com.game.piano.tool.MyCallBack;
import com.game.piano.tool.MyNumber;
import com.game.piano.tool.MyString;
import com.game.piano.view.CustomDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;
import java.util.Random;

public class GameControllerActivity extends AppCompatActivity implements MyCallBack, Runnable {

	private static final String TAG = "GameControllerActivity";
	/**
	 * Message codes for handler: TEXT_UPDATE refreshes the score text and GAME_OVER opens the
	 * result dialog.
	 */
	public static final int TEXT_UPDATE = 0;
	public static final int GAME_OVER = 1;
	/**
	 * Passed to gameOver and sent as the "state" extra. NORMAL covers a classic run that reached
	 * maxCount and an arcade black tile that scrolled away; WRONG covers a tapped white tile.
	 */
	private static final int GAME_END_NORMAL = 0;
	private static final int GAME_END_WRONG = 1;
	/**
	 * Intent extra; only the value 1 makes gameBegin create and start the looping background
	 * track.
	 */
	private int music;
	private MediaPlayer mp;
	private Block[][] blockArray = null;
	private GLSurfaceView glSurfaceView;
	/**
	 * Index of the row the player must tap next in classic mode; it starts at the start-tile row
	 * and steps upward with wrap-around, since a lower index is higher on screen.
	 */
	private int currentRow;
	private RelativeLayout gameBoard;
	private GameBoardRender render;
	private int mode;
	private int difficulty;
	private TextView textView, tapstart;
	private long beginTime, endTime;
	private boolean isGameBegin, isGameOver;
	private Block lastBlock;
	/**
	 * Sizes are in GL units, where the board spans -1 to 1 on both axes; speed is the scroll per
	 * execute call and moveDistance is the scroll still owed in classic mode.
	 */
	private float blockWidth, blockHeight, speed, moveDistance;
	/**
	 * Taps needed to finish a classic run, read from the "count" extra with -1 as default.
	 */
	private int maxCount;
	private int tapCount;
	/**
	 * Rows that have held a black tile so far; check stops recycling rows once this reaches
	 * maxCount, unless the count is GAME_COUNT_UNLIMITED.
	 */
	private int loadedCount;
	private MediaPlayer fail;
	/**
	 * 1 while the back button must be ignored, 0 otherwise.
	 */
	private int backLocked;
	private InterstitialAd interstitial;
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages run there;
	 * execute and the blink thread reach views and dialogs through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case TEXT_UPDATE:
				switch (mode) {
				case Constants.GAME_MODE_CLASSIC:
					// endTime is refreshed on every update, and gameOver computes the classic
					// score from it, so the recorded time is that of the latest posted update.
					endTime = System.currentTimeMillis();
					textView.setText(MyString.timeFormatToString(MyNumber.millisToFormat(endTime - beginTime)));
					break;
				case Constants.GAME_MODE_ARCADE:
					if (mp != null) {
						mp.start();
					}
					textView.setText(String.valueOf(tapCount));
					// This message is only sent after a correct tap, so tapCount is at least 1;
					// every 20th tap adds 0.001 to the per-call scroll, e.g. 0.025 becomes 0.026
					// at tap 20.
					if (tapCount % 20 == 0) {
						speed += 0.001;
					}
					break;
				}
				break;
			case GAME_OVER:
				showDialog();
				break;
			}
		}
	};
	
	// Block states: 0 = black block to tap, 1 = white block (wrong tap), 2 = not tappable
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Classic mode looks only at currentRow through getColumnIndex, while arcade mode
		// hit-tests every row in GL coordinates; returning false once the game is over leaves
		// touches unhandled.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isGameOver) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (mode) {
				case Constants.GAME_MODE_CLASSIC:
					float x = event.getX();
					float y = event.getY();
					int index = getColumnIndex(x, y);
					// -1 means the touch is outside the band around the current row, so it counts
					// as neither a hit nor a miss.
					if (index == -1) {
						return false;
					}
					lastBlock = blockArray[currentRow][index];
					if (lastBlock.state == Block.CLICKABLE_RIGHT) {
						Log.i(TAG, "可点击：黑色");
						tapCount++;
						// The first correct tap goes to gameBegin, which grays the start tile and
						// enables the rows above it, instead of to disableRow and enableRow.
						if (isGameBegin) {
							disableRow(currentRow, lastBlock);
							currentRow = (currentRow - 1 + blockArray.length) % blockArray.length;
							// Each correct tap adds one block height of pending scroll; execute()
							// consumes it at most speed per frame until it reaches zero, on the GL thread,
							// so both sides hold the activity's lock.
							synchronized (GameControllerActivity.this) {
								moveDistance += blockHeight;
							}
							enableRow(currentRow);
							// tapCount includes the start tile, so with maxCount 20 the run ends
							// on the 20th correct tap counting the first one.
							if (tapCount == maxCount) {
								gameOver(GAME_END_NORMAL);
							}
						} else {
							gameBegin();
							synchronized (GameControllerActivity.this) {
								moveDistance += blockHeight;
							}
							currentRow = (currentRow - 1 + blockArray.length) % blockArray.length;
						}
					} else if (lastBlock.state == Block.CLICKABLE_WRONG) {
						Log.i(TAG, "可点击：白色");
						gameOver(GAME_END_WRONG);
					} else if (lastBlock.state == Block.CLICKABLE_NOT) {
						Log.i(TAG, "不能点击");
					}
					break;
				case Constants.GAME_MODE_ARCADE:
					// Maps pixels to normalized device coordinates with y pointing up; a touch at
					// the exact center gives (0, 0) and the top-left corner gives (-1, 1).
					float x2 = event.getX() / glSurfaceView.getWidth() * 2.0f - 1.0f;
					float y2 = -event.getY() / glSurfaceView.getHeight() * 2.0f + 1.0f;
					int row = 0, col;
					// inLine is checked on column 0 only, since all blocks of a row share their
					// vertical span; the first matching row and column win.
					for (row = 0; row < blockArray.length; row++) {
						if (blockArray[row][0].inLine(y2)) {
							for (col = 0; col < blockArray[row].length; col++) {
								if (blockArray[row][col].contains(x2, y2)) {
									lastBlock = blockArray[row][col];
									break;
								}
							}
							break;
						}
					}
					if (lastBlock.state == Block.CLICKABLE_RIGHT) {
						Log.i(TAG, "可点击：黑色");
						tapCount++;
						if (isGameBegin) {
							disableRow(row, lastBlock);
							// Enables the row just above the tapped one, which has the next lower
							// index and wraps from 0 to the last row.
							enableRow((row - 1 + blockArray.length) % blockArray.length);
						} else {
							gameBegin();
							moveDistance += blockHeight;
							currentRow = (currentRow - 1 + blockArray.length) % blockArray.length;
						}
						handler.sendEmptyMessage(TEXT_UPDATE);
					} else if (lastBlock.state == Block.CLICKABLE_WRONG) {
						Log.i(TAG, "可点击：白色");
						gameOver(GAME_END_WRONG);
					} else if (lastBlock.state == Block.CLICKABLE_NOT) {
						Log.i(TAG, "不能点击");
					}
					break;
				}
			}
			return true;
		}
	};

	/**
	 * setContentView and the view lookups must come before gameInit, which writes to textView, and
	 * gameInit must come before the renderer, since it allocates the blockArray passed to
	 * GameBoardRender.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fail = MediaPlayer.create(GameControllerActivity.this, R.raw.donk);

		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 0);
		difficulty = intent.getIntExtra("difficulty", 0);
		maxCount = intent.getIntExtra("count", -1);
		music=intent.getIntExtra("music", 0);
		setContentView(R.layout.activity_game_controller);
		gameBoard = findViewById(R.id.game_controller_board);
		textView = findViewById(R.id.game_controller_text);
		tapstart = findViewById(R.id.game_controller_start);
		gameInit();
		
		glSurfaceView = new GLSurfaceView(this);
		glSurfaceView.setEGLContextClientVersion(2);
		render = new GameBoardRender(blockArray, this);
		glSurfaceView.setRenderer(render);
		gameBoard.addView(glSurfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		glSurfaceView.setOnTouchListener(onTouchListener);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
		loadInterstitial();

		// Each closed interstitial starts a new load, so one can be ready for the next showDialog.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				loadInterstitial();
			}
		});
	}

	private void loadInterstitial() {
		// Load the ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}
	
	private void showInterstitialAd() {
		// Show the ad if it's ready.
		if (!interstitial.isLoaded()) {
			return;
		}
		interstitial.show();
	}
	
	// Initialize the game. Check the mode and difficulty and create the game board. 
	private void gameInit() {
		// The array is allocated only once, so a restart refills the same array object that was
		// handed to GameBoardRender.
		if (blockArray == null) {
			switch (difficulty) {
				case Constants.GAME_DIFFICULTY_EASY:
					blockArray = new Block[5][4];
					break;
				case Constants.GAME_DIFFICULTY_NORMAL:
					blockArray = new Block[6][5];
					break;
				case Constants.GAME_DIFFICULTY_HARD:
					blockArray = new Block[7][6];
					break;
			}
		}
		resetAll(blockArray);
		backLocked = 0;

		switch (mode) {
			case Constants.GAME_MODE_CLASSIC:
				speed = 0.05f;
				moveDistance = 0.0f;
				beginTime = -1;
				tapCount = 0;
				textView.setText("0.000''");
				isGameBegin = false;
				isGameOver = false;
				break;
			case Constants.GAME_MODE_ARCADE:
				speed = 0.025f;
				tapCount = 0;
				textView.setText("0");
				isGameBegin = false;
				isGameOver = false;
				break;
		}
	}
	
	/**
	 * Rebuilds every block in place. Row 0 sits just above the visible area and rows 1 to n-1 fill
	 * it, so blockHeight is 2 divided by n-1, and a higher index is lower on screen. Rows below
	 * half turn green, each row up to half gets one random black tile, and only row half's black
	 * tile is tappable, as the start tile. For the 5x4 grid: blockHeight 0.5, half 3, row 4 green,
	 * currentRow 3.
	 */
	private void resetAll(Block[][] blockArray) {
		blockWidth = 2.0f / blockArray[0].length;
		blockHeight = 2.0f / (blockArray.length - 1);
		// On the 6x5 grid half is 4, leaving one green row below it; on the 7x6 grid half is also
		// 4, leaving two.
		int half = blockArray.length - (blockArray.length - 1) / 3 - 1;
		Random random = new Random();
		for (int row = 0, col; row < blockArray.length; row++) {
			for (col = 0; col < blockArray[row].length; col++) {
				blockArray[row][col] = new Block(blockWidth * col - 1.0f, -blockHeight * (row - 1) + 1.0f, 
						blockWidth * (col + 1) - 1.0f, -blockHeight * row + 1.0f,
						Constants.BLOCK_WHITE, Block.CLICKABLE_NOT);
				if (row > half) {
					blockArray[row][col].color = Constants.BLOCK_GREEN;
				}
			}
			if (row <= half) {
				col = random.nextInt(blockArray[row].length);
				blockArray[row][col].color = Constants.BLOCK_BLACK;
				if (row == half) {
					blockArray[row][col].state = Block.CLICKABLE_RIGHT;
				}
			}
		}
		// Rows 0 to half already carry a black tile, so half + 1 rows count as loaded.
		loadedCount = half + 1;
		currentRow = half;
	}
	
	/**
	 * Recycles a row that has scrolled off the bottom. Its blocks get moveTo with the top of the
	 * cyclically next row (the last index wraps to row 0), turn white and untappable, and one
	 * random block turns black. That tile stays untappable until enableRow reaches this row.
	 */
	private void resetRow(int row) {
		Block[] array = blockArray[row];
		Block[] next = blockArray[(row + 1) % blockArray.length];
		for (int col = 0; col < array.length; col++) {
			// In arcade, a black tile still tappable when its row leaves the screen is a miss; it
			// ends the run as GAME_END_NORMAL, so run scrolls back and blinks it.
			if (mode == Constants.GAME_MODE_ARCADE && array[col].state == Block.CLICKABLE_RIGHT) {
				lastBlock = array[col];
				gameOver(GAME_END_NORMAL);
				return;
			}
			if (mode != Constants.GAME_MODE_ARCADE || array[col].state != Block.CLICKABLE_WRONG) {
				array[col].moveTo(array[col].left, next[0].top);
				array[col].color = Constants.BLOCK_WHITE;
				array[col].state = Block.CLICKABLE_NOT;
			}
		}
		Random random = new Random();
		int i = random.nextInt(array.length);
		array[i].color = Constants.BLOCK_BLACK;
	}
	
	/**
	 * Called from execute under the activity's lock. It recycles at most one row per call: the
	 * first whose top is at or below -1, meaning it has left the visible area.
	 */
	private void check() {
		for (int row = 0; row < blockArray.length; row++) {
			if (blockArray[row][0].top <= -1.0f && (maxCount == Constants.GAME_COUNT_UNLIMITED || loadedCount < maxCount)) {
				resetRow(row);
				loadedCount++;
				break;
			}
		}
	}
	
	/**
	 * Makes a row live: white tiles become wrong taps, and any other color, such as the black
	 * tile, becomes a right tap.
	 */
	private void enableRow(int row) {
		for (int col = 0; col < blockArray[row].length; col++) {
			if (blockArray[row][col].color == Constants.BLOCK_WHITE) {
				blockArray[row][col].state = Block.CLICKABLE_WRONG;
			} else {
				blockArray[row][col].state = Block.CLICKABLE_RIGHT;
			}
		}
	}
	
	/**
	 * Locks the whole row against further taps and shows the tapped tile gray.
	 */
	private void disableRow(int row, Block block) {
		for (int col = 0; col < blockArray[row].length; col++) {
			blockArray[row][col].state = Block.CLICKABLE_NOT;
		}
		block.color = Constants.BLOCK_GRAY;
	}
	
	/**
	 * Converts a pixel touch to a column of currentRow, relying on the column count equaling the
	 * visible row count, which holds for all three grids. halfRow is the start row's slot counted
	 * from the bottom. Example: 5x4 grid, 800 px tall view, height 200, halfRow 2, slot 400..600,
	 * band 300..700. A black tile counts anywhere in the band, a white one only inside the slot,
	 * so near misses in the margin are ignored.
	 */
	private int getColumnIndex(float x, float y) {
		int blockCount = blockArray.length - 1;
		int width = glSurfaceView.getWidth() / blockCount;
		int height = glSurfaceView.getHeight() / blockCount;
		int halfRow = blockCount / 3 + 1;
		int top = (int) (glSurfaceView.getHeight() - (halfRow + 0.5) * height);
		int bottom = (int) (glSurfaceView.getHeight() - height * (halfRow - 1.5));
		int top2 = glSurfaceView.getHeight() - height * halfRow;
		int bottom2 = glSurfaceView.getHeight() - height * (halfRow - 1);

		if (y < top || y > bottom) {
			return -1;
		}

		for (int i = 0; i < blockArray[currentRow].length; i++) {
			if (x >= i * width && x <= (i + 1) * width) {
				if (blockArray[currentRow][i].state == Block.CLICKABLE_RIGHT) {
					return i;
				} else if (y > top2 && y < bottom2) {
					return i;
				} else {
					return -1;
				}
			}
		}

		// Reached only when x lies beyond the last column's right edge.
		return -1;
	}

	/**
	 * Starts a round on the first correct tap. It may start looping music, hides the tap prompt,
	 * makes every row above the start row live and grays the start tile; the break stops at that
	 * tile.
	 */
	private void gameBegin() {
		if (music == 1) {
			if (mp != null) {
				mp.release();
			}
			mp = MediaPlayer.create(GameControllerActivity.this, R.raw.m1);
			mp.start();
		}
		tapstart.setVisibility(View.INVISIBLE);
		if (mp != null) {
			mp.setLooping(true);
		}
		// The same start-row index that resetAll computed.
		int half = blockArray.length - (blockArray.length - 1) / 3 - 1;
		for (int row = 0, col; row <= half; row++) {
			for (col = 0; col < blockArray[row].length; col++) {
				if (row != half) {
					if (blockArray[row][col].color == Constants.BLOCK_WHITE) {
						blockArray[row][col].state = Block.CLICKABLE_WRONG;
					} else {
						blockArray[row][col].state = Block.CLICKABLE_RIGHT;
					}
				} else {
					if (blockArray[row][col].state == Block.CLICKABLE_RIGHT) {
						blockArray[row][col].state = Block.CLICKABLE_NOT;
						blockArray[row][col].color = Constants.BLOCK_GRAY;
						break;
					}
				}
			}
		}
		beginTime = System.currentTimeMillis();
		isGameBegin = true;
	}
	
	/**
	 * Stops play and decides the ending. A classic run that reached maxCount stores its time as
	 * the best when none is stored (0) or when it is shorter, e.g. 10500 ms beats 12000 ms, and
	 * then opens ResultActivity at once. A wrong tap turns the tile red; that case and an arcade
	 * miss start run on a new thread.
	 */
	private void gameOver(final int end) {
		if (mp != null) {
			mp.stop();
		}
		 // While backLocked is 1 the back button is ignored until the result dialog appears or a new game starts.
		 backLocked=1;
		fail.start();
		// Stops execute from scrolling and the touch listener from accepting taps.
		isGameOver = true;
		switch (end) {
		case GAME_END_NORMAL:
			Intent i;
			long max, score;
			String name;
			switch (mode) {
			case Constants.GAME_MODE_CLASSIC:
				switch (difficulty) {
				case Constants.GAME_DIFFICULTY_EASY:
					if (maxCount == Constants.GAME_COUNT_FEW) {
						name = Constants.BEST_CLASSIC_EASY_FEW;
					} else {
						name = Constants.BEST_CLASSIC_EASY_MUCH;
					}
					break;
				case Constants.GAME_DIFFICULTY_NORMAL:
					if (maxCount == Constants.GAME_COUNT_FEW) {
						name = Constants.BEST_CLASSIC_NORMAL_FEW;
					} else {
						name = Constants.BEST_CLASSIC_NORMAL_MUCH;
					}
					break;
				case Constants.GAME_DIFFICULTY_HARD:
					if (maxCount == Constants.GAME_COUNT_FEW) {
						name = Constants.BEST_CLASSIC_HARD_FEW;
					} else {
						name = Constants.BEST_CLASSIC_HARD_MUCH;
					}
					break;
				default:
					name = Constants.BEST_CLASSIC_EASY_FEW;
					break;
				}
				max = Constants.getLong(name, 0);
				score = endTime - beginTime;
				if (max == 0 || score < max) {
					Constants.put(name, score);
				}
				i = new Intent(GameControllerActivity.this, ResultActivity.class);
				i.putExtra("mode", name);
				i.putExtra("history", max);
				i.putExtra("score", score);
				i.putExtra("state", GAME_END_NORMAL);
				startActivityForResult(i, 0);
				break;
			case Constants.GAME_MODE_ARCADE:
				new Thread(this).start();
				break;
			}
			break;
		case GAME_END_WRONG:
			lastBlock.color = Constants.BLOCK_RED;
			new Thread(this).start();
			break;
		}
	}
	
	/**
	 * Applies the same vertical move to every block; execute passes negative amounts while
	 * scrolling and run passes positive ones when backing up.
	 */
	private void moveAll(float y) {
		for (int row = 0; row < blockArray.length; row++) {
			for (int col = 0; col < blockArray[row].length; col++) {
				blockArray[row][col].move(0, y);
			}
		}
	}

	/**
	 * The no-argument form of the callback does nothing in this activity.
	 */
	@Override
	public void execute() {
	}

	/**
	 * With 0.5 owed and speed 0.05, one row takes ten calls in classic mode; a remainder no larger
	 * than speed is moved exactly and zeroed, so the board never overshoots. Arcade mode moves by
	 * speed on every call, whatever the taps.
	 */
	@Override
	public synchronized void execute(String str, Map<String, Object> map) {
		if (str.equals("GameBoardRender")) {
			if (!isGameBegin || isGameOver) {
				return;
			}
			switch (mode) {
			case Constants.GAME_MODE_CLASSIC:
				if (Math.abs(moveDistance) <= speed) {
					moveAll(-moveDistance);
					moveDistance = 0.0f;
				} else {
					moveAll(-speed);
					moveDistance -= speed;
				}
				check();
				// Posting keeps the timer text, which must change on the UI thread, current on
				// every scroll step.
				handler.sendEmptyMessage(TEXT_UPDATE);
				break;
			case Constants.GAME_MODE_ARCADE:
				moveAll(-speed);
				check();
				break;
			}
		}
	}
	
	/**
	 * Frees both players; mp is null when no music was started.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
			mp = null;
		}
		fail.release();
	}

	/**
	 * While locked, back does nothing; otherwise the activity finishes and any playing music is
	 * stopped.
	 */
	@Override
	public void onBackPressed() {
		if (backLocked != 1) {
			super.onBackPressed();
			if(mp != null && mp.isPlaying()) {
				mp.stop();
			}
		}
	}

	/**
	 * Animates the end on a worker thread, waiting 150 ms between color changes, then posts
	 * GAME_OVER. A red tile, from a wrong tap, blinks twice. For an arcade miss, the board first
	 * moves back up by halfRow block heights in 20 steps of 10 ms, then the missed tile blinks
	 * white and black.
	 */
	@Override
	public void run() {
		try {
			if (lastBlock.color == Constants.BLOCK_RED) {
				Thread.sleep(150);
				lastBlock.color = Constants.BLOCK_WHITE;
				Thread.sleep(150);
				lastBlock.color = Constants.BLOCK_RED;
				Thread.sleep(150);
				lastBlock.color = Constants.BLOCK_WHITE;
				Thread.sleep(150);
				lastBlock.color = Constants.BLOCK_RED;
				handler.sendEmptyMessage(GAME_OVER);
			} else {
				// On the 5x4 grid: (4 / 3 + 1) * 0.5 = 1.0 GL units, moved as twenty steps of
				// 0.05.
				float distance = ((blockArray.length - 1) / 3 + 1) * blockHeight;
				distance = distance / 20;
				for (int i = 0; i < 20; i++) {
					Thread.sleep(10);
					moveAll(distance);
				}
				Thread.sleep(150);
				lastBlock.color = Constants.BLOCK_WHITE;
				Thread.sleep(150);
				lastBlock.color = Constants.BLOCK_BLACK;
				Thread.sleep(150);
				lastBlock.color = Constants.BLOCK_WHITE;
				Thread.sleep(150);
				lastBlock.color = Constants.BLOCK_BLACK;
				handler.sendEmptyMessage(GAME_OVER);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread from GAME_OVER. In classic it follows only a wrong tap, since a
	 * finished run opens ResultActivity from gameOver, so the score is 0 and the message shows the
	 * best time. In arcade the tap count replaces the stored best only when strictly higher, e.g.
	 * 51 over 50; state is WRONG for a red tile and NORMAL for a missed one.
	 */
	private void showDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		final Intent i = new Intent(GameControllerActivity.this, ResultActivity.class);
		String title = null, message = null, name = Constants.BEST_CLASSIC_EASY_FEW;
		long max, score;
		// The round has ended and the dialog is about to show, so back works again.
		backLocked=0;
		switch (mode) {
		case Constants.GAME_MODE_CLASSIC:
			switch (difficulty) {
				case Constants.GAME_DIFFICULTY_EASY:
					if (maxCount == Constants.GAME_COUNT_FEW) {
						name = Constants.BEST_CLASSIC_EASY_FEW;
					} else {
						name = Constants.BEST_CLASSIC_EASY_MUCH;
					}
					break;
				case Constants.GAME_DIFFICULTY_NORMAL:
					if (maxCount == Constants.GAME_COUNT_FEW) {
						name = Constants.BEST_CLASSIC_NORMAL_FEW;
					} else {
						name = Constants.BEST_CLASSIC_NORMAL_MUCH;
					}
					break;
				case Constants.GAME_DIFFICULTY_HARD:
					if (maxCount == Constants.GAME_COUNT_FEW) {
						name = Constants.BEST_CLASSIC_HARD_FEW;
					} else {
						name = Constants.BEST_CLASSIC_HARD_MUCH;
					}
					break;
				}
			max = Constants.getLong(name, 0);
			title = "\u8d25\u4e86";
			message = getString(R.string.highscore) + MyString.timeFormatToString(MyNumber.millisToFormat(max));
			i.putExtra("mode", name);
			i.putExtra("history", max);
			i.putExtra("score", 0L);
			i.putExtra("state", GAME_END_WRONG);
			break;
		case Constants.GAME_MODE_ARCADE:
			switch (difficulty) {
			case Constants.GAME_DIFFICULTY_EASY:
				name = Constants.BEST_ARCADE_EASY;
				break;
			case Constants.GAME_DIFFICULTY_NORMAL:
				name = Constants.BEST_ARCADE_NORMAL;
				break;
			case Constants.GAME_DIFFICULTY_HARD:
				name = Constants.BEST_ARCADE_HARD;
				break;
			}
			max = Constants.getLong(name, 0);
			score = tapCount;
			if (score > max) {
				Constants.put(name, score);
				message = getString(R.string.newscore);
			} else {
				message = getString(R.string.highscore) + " " + max;
			}
			title = String.valueOf(score);
			i.putExtra("mode", name);
			i.putExtra("history", max);
			i.putExtra("score", score);
			if (lastBlock.color == Constants.BLOCK_RED) {
				i.putExtra("state", GAME_END_WRONG);
			} else {
				i.putExtra("state", GAME_END_NORMAL);
			}
			break;
		}
		
		builder.setTitle(title);
		builder.setMessage(message);
		// The button and a cancel by back both open ResultActivity and try to show an
		// interstitial; touches outside the dialog do not cancel it.
		builder.setPositiveButton(getString(R.string.finish), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivityForResult(i, 0);
				showInterstitialAd();
			}
		});

		CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				startActivityForResult(i, 0);
				showInterstitialAd();
			}
		});
		dialog.show();
	}
	
	/**
	 * RESULT_RESTART refills the same grid and shows the tap prompt, so the next correct tap
	 * starts a new round; RESULT_MAIN closes this activity; other codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case ResultActivity.RESULT_RESTART:
			gameInit();
			tapstart.setVisibility(View.VISIBLE);
			break;
		case ResultActivity.RESULT_MAIN:
			finish();
			break;
		}
	}

}
