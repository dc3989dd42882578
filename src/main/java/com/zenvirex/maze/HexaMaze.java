/*
 * Runs a hexagonal sliding-maze game as one activity: each level's grid comes from MazeGenerator
 * and is drawn as overlapping hex ImageViews in a RelativeLayout, and a swipe slides the token in
 * one of six directions until no neighbour is returned. The handlers share the maze grid,
 * cellViews and visitedCells (both keyed as "row.col"), currentCell and the busy flag. busy blocks
 * new swipes until delayed Handler callbacks have painted the cells and checked for a win (every
 * cell visited) or a loss (no move left). startLevel ties together buildLevel, interstitial
 * timing, the level 1 hand tutorial, the online rank fetch and replay of a bought hint.
 */
package com.zenvirex.maze;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.games.common.GamesActivity;
import com.games.common.activity.DataProvider;
import com.games.common.ads.DialogCallback;
import com.games.common.device.VibrationController;
import com.games.common.dialog.ErrorDialogs;
import com.games.common.sound.SoundEffects;
import com.games.common.sound.SoundId;
import com.games.common.scores.PlayerProgress;
import com.games.common.tracking.Tracker;
import com.games.common.tracking.TrackingSetup;
import com.games.common.ui.AutoResizeTextViewNew;
import com.games.common.util.NetworkCheckTask;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zenvirex.maze.generator.Maze;
import com.zenvirex.maze.generator.MazeGenerator;
import com.zenvirex.maze.generator.Position;
import com.zenvirex.maze.levels.LevelFetchThread;
import com.zenvirex.maze.levels.LevelFetcher;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Extends GamesActivity, which supplies preferences, adManager, displayMetrics, rewardedAd,
 * resumed and the rewarded and interstitial helpers used below.
 */
public class HexaMaze extends GamesActivity
{
    /**
     * When true, buildLevel adds NEXT and RESET buttons for jumping between levels, and the
     * rewarded-ad callbacks show toasts of their state.
     */
    public static boolean debugMode = false;

    /**
     * Data fields
     */
    Maze maze;

    /**
     * Root container; buildLevel empties and refills it each level, and overlays such as the
     * tutorial hand and result banners are added to it as well.
     */
    RelativeLayout mainLayout;

    /**
     * Cell the token stands on; it is updated as soon as a move starts, before the move animation
     * ends.
     */
    Position currentCell;
    /**
     * One view per grid value 1, keyed "row.col"; its size is the number of cells the player must
     * visit, and entries stay even after their view has fallen away.
     */
    HashMap<String, ImageView> cellViews = new HashMap<String, ImageView>();
    /**
     * Keys of cells painted as visited; the level is won when its size reaches the size of
     * cellViews.
     */
    Vector<String> visitedCells = new Vector<String>();

    ImageView playerView;
    int visitedCount = 0;
    /**
     * Point a swipe is measured from; it is overwritten on every touch event that arrives while
     * busy is set.
     */
    float touchStartX = 0;
    float touchStartY = 0;
    /**
     * True while a move, a hint replay or a level transition runs; the touch listener starts no
     * move while it is set, and the move methods clear it again when they find no path.
     */
    boolean busy = false;
    View blackScreen;
    /**
     * Shared fade used by fadeThen; each call replaces its listener.
     */
    AlphaAnimation fadeIn;
    /**
     * Angle in degrees used by the hex sizing formulas in computeCellSize, computeSpacing and
     * computeHalfCellHeight.
     */
    static int baseAngle = 35;
    /**
     * Pixel sizes derived from the column count and a width; they are -1 until buildLevel first
     * computes them and are reassigned whenever a sizing method runs.
     */
    int cellSize = -1;
    int stepX = -1;
    int spacing = -1;
    int halfCellHeight = -1;
    ImageView hintButton;
    /**
     * Level 1 swipe tutorial image; null when none is shown, which is how pending tutorial
     * callbacks know to stop.
     */
    ImageView handView = null;
    RelativeLayout trackerLayout;
    /**
     * Moves made on level 1; showHandHint uses it to pick which direction the tutorial hand shows
     * next.
     */
    int moveCount = 0;

    AnimationDrawable backgroundAnimation;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back restarts the current level behind a fade instead of leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Tracker.getInstance().sendEvent("BackPressed", "" + getLevel(), "", 1);
            fadeThen(new Runnable() {
                @Override
                public void run() {
                    startLevel(false);
                    adManager.onLevelRestart();
                }
            });
        }
        // Returning true for Back consumes it, so the default finish never runs; other keys go to
        // the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi") @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Mobile Ads SDK before any ad is loaded.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        setContentView(R.layout.main);

        initServices();

        mainLayout = (RelativeLayout) findViewById(R.id.main);

        mainLayout.setGravity(Gravity.FILL_VERTICAL);

        blackScreen = findViewById(R.id.blackscreen);
        // Fades the black screen in over 500 ms, then the single reverse repeat fades it out
        // again, so a full fadeThen transition lasts about 1 s.
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        fadeIn.setRepeatMode(Animation.REVERSE);
        fadeIn.setRepeatCount(1);

        // Animated gradient background; BackgroundPalette recolours it from level 2 on.
        backgroundAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.gradient_animation_list);
        mainLayout.setBackgroundDrawable(backgroundAnimation);
        backgroundAnimation.setEnterFadeDuration(2500);
        backgroundAnimation.setExitFadeDuration(5000);
        backgroundAnimation.start();

        // The banner is attached only on screens at least 320 px tall.
        if (displayMetrics.heightPixels >= 320) {
            RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
            adManager.attachBanner(adLayout);
            adLayout.bringToFront();
        }

        final LinearLayout container = (LinearLayout) findViewById(R.id.l2);
        final LinearLayout splash = (LinearLayout) findViewById(R.id.splash);
        splash.setBackgroundDrawable(getResources().getDrawable(R.drawable.label));

        // Ad loading is deferred by 100 ms so it starts after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adManager.loadAds();
                loadRewardAd();
            }
        }, 100);

        // After 1.5 s the splash is removed and the first level is built with dim true, so no
        // interstitial is shown at launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(splash);
                startLevel(true);
                isInterstitialReady();

                if (!preferences.isInitialized()) {
                    preferences.setInitialized(true);
                }
            }
        }, 1500);
    }

    @Override
    public void startLevel(boolean dim)
    {
        // Resets the tutorial move count so the hand starts again from its first direction.
        moveCount = 0;
        buildLevel(mainLayout);
        // Interstitial schedule, skipped when dim is true: every multiple of 3 from level 3 to 19,
        // every even level from 20 to 99, and every level from 100 on. For example, levels 6 and
        // 22 show one and levels 7 and 21 do not.
        if ((getLevel() > 2) && (((getLevel() < 20) && (getLevel() % 3) == 0) || (((getLevel() >= 20) && (getLevel() < 100) && (getLevel() % 2) == 0)) || (getLevel() >= 100)) && !dim) {
            showAdIfReady();
        }
        if (getLevel() == 1) {
            showHandHint();
        }

        // The ranking for this level is requested every time a level starts.
        fetchLevelOnline();

        // A hint bought for this level is replayed on every rebuild; busy stays set until
        // revealHint finishes.
        if (preferences.getBoolean("hint" + getLevel(), false))
        {
            busy = true;
            revealHint();
        }
    }

    private void initServices()
    {
        // Services are set up in this order so that preferences exists before TrackingSetup.init
        // receives it and before getLevel is first called.
        SoundEffects.getInstance().setHostAndReload(this);
        VibrationController.getInstance().init(this);
        DataProvider.initInstance(this, "hexamaze");

        preferences = new PlayerProgress(this, "hexamaze", false);
        adManager = new DialogCallback(this, "ca-app-pub-0000000000000000/1111111111", "ca-app-pub-0000000000000000/2222222222");
        adManager.addAdUnit("ca-app-pub-0000000000000000/3333333333");

        TrackingSetup.init(preferences);
    }

    /**
     * Current level as stored in preferences; 1 when never set.
     */
    public int getLevel() {
        return preferences.getInt("LEVEL_KEY", 1);
    }

    /**
     * Advances the stored level by one; the caller must then call startLevel to build the new
     * level.
     */
    public void nextLevel()
    {
        preferences.putInt("LEVEL_KEY", (preferences.getInt("LEVEL_KEY", 1) + 1));
    }

    /**
     * Rebuilds the whole screen for the current level: it clears state and views, generates the
     * maze, sizes the cells to fit, adds the header controls, draws every cell with value 1 and
     * places the token on the start cell, and it finishes by clearing busy.
     */
    @SuppressWarnings("deprecation")
    private void buildLevel(RelativeLayout container)
    {
        // Clearing these first keeps the win count in checkLevelState tied to the new level only.
        cellViews.clear();
        visitedCells.clear();
        visitedCount = 0;
        // Removes every child, including the old token, the buttons and any message banner still
        // showing.
        container.removeAllViews();

        maze = MazeGenerator.generate(getLevel());

        if (getLevel() > 1) {
            BackgroundPalette.apply(backgroundAnimation, getLevel());
        }

        int[][] grid = maze.getGrid();
        // The first sizing pass uses the full screen width and serves only to measure the maze's
        // natural size.
        computeCellSize(grid[0].length, displayMetrics.widthPixels);
        computeHalfCellHeight(grid[0].length, displayMetrics.widthPixels);
        int tt = getAdaptiveValue();
        // Height left for the maze: the screen height minus getAdaptiveValue and a header band of
        // width/5.
        int screenHeight = displayMetrics.heightPixels - tt - displayMetrics.widthPixels / 5;
        double columnSize = maze.getGrid()[0].length - 1;
        // Columns overlap by cellSize/4.7, so each extra column adds cellSize - cellSize/4.7; for
        // example, 8 columns of 164 px give about 7 * 129.1 + 164 ≈ 1067 px.
        int orgWidth = (int) (columnSize * ((double) cellSize - (double) cellSize / 4.7)) + cellSize;
        // Each row is two half heights tall and odd columns sit one half height lower, which gives
        // (rows - 1) * 2h + h + cellSize in total.
        int orgHeight = (maze.getGrid().length - 1) * 2 * halfCellHeight + halfCellHeight + cellSize;
        float scale = 1;
        // Only height can force a shrink. A maze 1200 px tall in 1000 px gives scale 1.2, so a
        // maze 900 px wide is redrawn 750 px wide.
        if (orgHeight > screenHeight) {
            scale = (float) orgHeight / screenHeight;
        }
        int newWidth = (int) (orgWidth / scale);
        int newHeight = (int) (orgHeight / scale);

        // Centres the maze horizontally, and vertically within the space below the header band.
        int paddingLeft = (displayMetrics.widthPixels - newWidth) / 2;
        int paddingTop = (displayMetrics.widthPixels / 5) + (screenHeight - newHeight) / 2;

        // Second sizing pass from the shrunk width; all drawing below uses these values.
        computeCellSize(grid[0].length, newWidth);
        computeHalfCellHeight(grid[0].length, newWidth);

        // Count leading and trailing columns that hold only removed cells (value 2)
        boolean stop = false;
        // stop is not reset between columns, so the count ends at the first column that holds any
        // value other than 2.
        int shiftLeft = 0;
        for (int j = 0; j < maze.getGrid()[0].length; j++) {
            for (int i = 0; i < maze.getGrid().length; i++) {
                if (!stop) {
                    if (maze.getGrid()[i][j] != 2) stop = true;
                }
            }
            if (!stop) {
                shiftLeft++;
            }
        }
        stop = false;
        int shiftRight = 0;
        for (int j = maze.getGrid()[0].length - 1; j >= 0; j--) {
            for (int i = 0; i < maze.getGrid().length; i++) {
                if (!stop) {
                    if (maze.getGrid()[i][j] != 2) stop = true;
                }
            }
            if (!stop) {
                shiftRight++;
            }
        }

        // An empty leading column shifts the maze left and an empty trailing column shifts it
        // right, each by half a column step whatever the count; when both exist, the shifts
        // cancel.
        if (shiftLeft > 0) {
            paddingLeft -= (cellSize - (double) cellSize / 4.7) / 2;
        }
        if (shiftRight > 0) {
            paddingLeft += (cellSize - (double) cellSize / 4.7) / 2;
        }

        // Swipe length needed, about 98 px on a screen 1080 px wide; a diagonal needs half of it
        // vertically and a quarter of it horizontally.
        final int swipeThreshold = displayMetrics.widthPixels / 11;

        container.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A down event, or any event while busy, only records the start point, so the next
                // swipe is measured from where the finger was when the last move ended.
                if(event.getAction() == MotionEvent.ACTION_DOWN || busy)
                {
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    return true;
                }

                // busy is set before the swipe is classified, so later move events of the same
                // gesture cannot start a second slide.
                if ((event.getAction() == MotionEvent.ACTION_MOVE) && (!busy))
                {
                    busy = true;
                    // Straight moves are tested first, so a steep swipe counts as vertical once
                    // its vertical part reaches the threshold. With threshold 98, dy 60 and dx 30
                    // is down-right, while dy 100 and dx 60 is down.
                    if (event.getY() - touchStartY >= swipeThreshold) {
                        moveDown();
                    } else if (touchStartY - event.getY() >= swipeThreshold) {
                        moveUp();
                    } else if (event.getY() - touchStartY >= swipeThreshold/2 && event.getX() - touchStartX >= swipeThreshold/4) {
                        moveDownRight();
                    } else if (touchStartY - event.getY() >= swipeThreshold/2 && event.getX() - touchStartX >= swipeThreshold/4) {
                        moveUpRight();
                    } else if (event.getY() - touchStartY >= swipeThreshold/2 && touchStartX - event.getX() >= swipeThreshold/4) {
                        moveDownLeft();
                    } else if (touchStartY - event.getY() >= swipeThreshold/2 && touchStartX - event.getX() >= swipeThreshold/4) {
                        moveUpLeft();
                    } else {
                        // Too short or mostly horizontal: busy is released and the same gesture
                        // keeps being watched.
                        busy = false;
                    }
                }
                return false;
            }
        });

        // Debug-only controls: NEXT advances one level and reloads the rewarded ad, and RESET goes
        // back to level 1.
        if (debugMode)
        {
            AutoResizeTextViewNew next = new AutoResizeTextViewNew(this);
            next.setText("NEXT");
            next.setTextSize(100);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 12);
            lp1.topMargin = displayMetrics.widthPixels * 2 / 6;

            container.addView(next, lp1);
            next.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadRewardAd();
                        }
                    });
                    nextLevel();
                    startLevel(false);
                }
            });

            AutoResizeTextViewNew reset = new AutoResizeTextViewNew(this);
            reset.setText("RESET");
            reset.setTextSize(100);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 6, displayMetrics.widthPixels / 12);
            lp2.topMargin = displayMetrics.widthPixels * 3 / 6;

            container.addView(reset, lp2);
            reset.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    preferences.putInt("LEVEL_KEY", 1);
                    startLevel(false);
                }
            });
       }

        // Rank box in the top-left corner; initTracker fills it from stored values, and
        // fetchLevelOnline updates it later.
        trackerLayout = new RelativeLayout(this);

        initTracker();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 5, displayMetrics.widthPixels / 9);
        lp.leftMargin = displayMetrics.widthPixels / 60;
        lp.topMargin = displayMetrics.widthPixels / 24;
        container.addView(trackerLayout, lp);

        // Hint button below the rank box; it is hidden on level 1, and otherwise its image and
        // visibility follow updateHintButton.
        hintButton = new ImageView(this);
        hintButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hint));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 7, displayMetrics.widthPixels / 7);
        lp2.leftMargin = displayMetrics.widthPixels / 30;
        lp2.topMargin = displayMetrics.widthPixels / 30 + displayMetrics.widthPixels / 6;

        if (getLevel() == 1) {
            hintButton.setVisibility(View.INVISIBLE);
        }
        container.addView(hintButton, lp2);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.getInstance().sendEvent("Header", "VideoHint", "" + getLevel(), 1);
                fadeThen(new Runnable() {
                    @Override
                    public void run() {
                        // The rewarded video is shown only if one has loaded; busy then stays set
                        // until the ad's close callback decides what happens next.
                        if ((getRewardedAd() != null) && (getRewardedAd().isLoaded())) {
                            busy = true;
                            resumeRewarded();
                        }
                    }
                });
            }
        });
        updateHintButton();

        // Restart button in the top-right corner; like Back, it rebuilds the level behind a fade
        // and notifies adManager.
        final ImageView restartButton = new ImageView(this);
        restartButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.restart));
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 7, displayMetrics.widthPixels / 7);
        lp3.leftMargin = displayMetrics.widthPixels - displayMetrics.widthPixels / 7 - displayMetrics.widthPixels / 30;
        lp3.topMargin = displayMetrics.widthPixels / 30;
        container.addView(restartButton, lp3);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.getInstance().sendEvent("Header", "Restart", "" + getLevel(), 1);
                fadeThen(new Runnable() {
                    @Override
                    public void run() {
                        startLevel(false);
                        adManager.onLevelRestart();
                    }
                });
            }
        });

        if (getLevel() == 1) {
            restartButton.setVisibility(View.INVISIBLE);
        }


        final AutoResizeTextViewNew levelText = new AutoResizeTextViewNew(this);
        levelText.setText(getResources().getString(R.string.stage) + " " + getLevel());
        levelText.setTextSize(100);
        levelText.setTextColor(Color.WHITE);
        levelText.setGravity(Gravity.CENTER);
        levelText.setTypeface(Typeface.DEFAULT_BOLD);
        // The label is width/2.8 wide and its left margin is width/2 - width/5.6, half of that
        // width, which centres it.
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams((int)((double)displayMetrics.widthPixels / 2.8), displayMetrics.widthPixels / 5);
        lp4.leftMargin = (int)((double) (displayMetrics.widthPixels / 2) - ((double) displayMetrics.widthPixels / 5.6));
        container.addView(levelText, lp4);

        // In each row, even columns are added before odd ones, each pass going right to left;
        // because each view is brought to the front, later views overlap earlier ones where the
        // hexes touch.
        for (int i = 0; i < grid.length; i++) {
            for (int j = grid[i].length - 1; j >= 0; j--) {
                if (j % 2 == 0) {
                    if (grid[i][j] == 1) {
                        ImageView hexa = new ImageView(this);
                        hexa.setBackgroundDrawable(getResources().getDrawable(R.drawable.hex_field));
                        RelativeLayout.LayoutParams cellLp = new RelativeLayout.LayoutParams(cellSize, cellSize);
                        // The left edge is j * (cellSize - cellSize/4.7) plus padding, the same
                        // step as stepX; cellSize 100 gives 78.7 px per column.
                        cellLp.leftMargin = (int) ((double) (j * cellSize) - ((double)(j * cellSize) / 4.7)) + paddingLeft;
                        // Even columns sit at i * 2h and odd columns half a cell lower; with h 40,
                        // cell (2,3) lies 200 px below paddingTop.
                        int t = ((j + 1) % 2 != 0) ? (i * halfCellHeight * 2) : (i * halfCellHeight * 2 + halfCellHeight);
                        cellLp.topMargin = paddingTop + t;
                        container.addView(hexa, cellLp);
                        cellViews.put(i + "." + j, hexa);
                        hexa.bringToFront();
                    }
                }
            }
            // The second pass draws the odd columns with the same geometry.
            for (int j = grid[i].length - 1; j >= 0; j--) {
                if (j % 2 != 0) {
                    if (grid[i][j] == 1) {
                        ImageView hexa = new ImageView(this);
                        hexa.setBackgroundDrawable(getResources().getDrawable(R.drawable.hex_field));
                        RelativeLayout.LayoutParams cellLp = new RelativeLayout.LayoutParams(cellSize, cellSize);
                        cellLp.leftMargin = (int) ((double) (j * cellSize) - ((double)(j * cellSize) / 4.7)) + paddingLeft;
                        int t = ((j + 1) % 2 != 0) ? (i * halfCellHeight * 2) : (i * halfCellHeight * 2 + halfCellHeight);
                        cellLp.topMargin = paddingTop + t;
                        container.addView(hexa, cellLp);
                        cellViews.put(i + "." + j, hexa);
                        hexa.bringToFront();
                    }
                }
            }
        }

        // The start cell counts as visited and gets the level's tile.
        currentCell = maze.getStart();
        visitedCells.add(currentCell.row + "." + currentCell.col);
        cellViews.get(currentCell.row + "." + currentCell.col).setBackgroundDrawable(getResources().getDrawable(maze.getTileId()));
        // Animated token drawable, started at once.
        playerView = new ImageView(this);
        playerView.setBackgroundResource(R.drawable.fishka_anim);
        ((AnimationDrawable) playerView.getBackground()).start();

        RelativeLayout.LayoutParams playerLp = new RelativeLayout.LayoutParams(cellSize, cellSize);
        playerLp.leftMargin = paddingLeft + (int) ((double) (currentCell.col * cellSize) - ((double)(currentCell.col * cellSize) / 4.7));
        final int t = ((currentCell.col + 1) % 2 != 0) ? (currentCell.row * halfCellHeight * 2 ) : (currentCell.row * halfCellHeight * 2 + halfCellHeight);
        // The token is raised by h/1.85 above its cell, and the move offsets added later keep that
        // lift.
        playerLp.topMargin = paddingTop + (int)((double)t - (double)halfCellHeight / 1.85);

        container.addView(playerView, playerLp);
        playerView.bringToFront();

        // Input opens only once the level is fully built.
        busy = false;
    }

    /**
     * Collects successive downward neighbours from currentCell until none is returned, so the
     * token slides to the last reachable cell. Each step moves 2h pixels, so 3 cells with h 40 is
     * 240 px. An empty path releases busy without animating.
     */
    protected void moveDown()
    {
        Vector<Position> path = new Vector<Position>();
        Position step;
        Position step2;
        step = currentCell;
        do
        {
            step2 = MazeGenerator.downNeighbor(step, maze.getGrid(), false);
            if (step2 != null)
            {
                path.add(step2);
                step = step2;
            }
        } while(step2 != null);
        if (path.size() > 0)
        {
            animateMove(path, 0, path.size() * halfCellHeight * 2);
        } else busy = false;
    }

    /**
     * Same slide as moveDown but upward, with a negative vertical offset.
     */
    protected void moveUp()
    {
        Vector<Position> path = new Vector<Position>();
        Position step;
        Position step2;
        step = currentCell;
        do
        {
            step2 = MazeGenerator.upNeighbor(step, maze.getGrid(), false);
            if (step2 != null)
            {
                path.add(step2);
                step = step2;
            }
        } while(step2 != null);
        if (path.size() > 0)
        {
            animateMove(path, 0, -path.size() * halfCellHeight * 2);
        } else busy = false;
    }

    /**
     * Diagonal slides move stepX sideways and one half height vertically per cell; 2 cells
     * down-left with stepX 78 and h 40 give dx -156 and dy 80.
     */
    protected void moveDownLeft()
    {
        Vector<Position> path = new Vector<Position>();
        Position step;
        Position step2;
        step = currentCell;
        do
        {
            step2 = MazeGenerator.leftDownNeighbor(step, maze.getGrid(), false);
            if (step2 != null)
            {
                path.add(step2);
                step = step2;
            }
        } while(step2 != null);
        if (path.size() > 0)
        {
            animateMove(path, -path.size() * stepX, path.size() * halfCellHeight);
        } else busy = false;
    }

    /**
     * Up-left slide: both offsets are negative.
     */
    protected void moveUpLeft()
    {
        Vector<Position> path = new Vector<Position>();
        Position step;
        Position step2;
        step = currentCell;
        do
        {
            step2 = MazeGenerator.leftUpNeighbor(step, maze.getGrid(), false);
            if (step2 != null)
            {
                path.add(step2);
                step = step2;
            }
        } while(step2 != null);
        if (path.size() > 0)
        {
            animateMove(path, -path.size() * stepX, -path.size() * halfCellHeight);
        } else busy = false;
    }

    /**
     * Down-right slide: dx and dy are both positive.
     */
    protected void moveDownRight()
    {
        Vector<Position> path = new Vector<Position>();
        Position step;
        Position step2;
        step = currentCell;
        do
        {
            step2 = MazeGenerator.rightDownNeighbor(step, maze.getGrid(), false);
            if (step2 != null)
            {
                path.add(step2);
                step = step2;
            }
        } while(step2 != null);
        if (path.size() > 0)
        {
            animateMove(path, path.size() * stepX, path.size() * halfCellHeight);
        } else busy = false;
    }

    /**
     * Up-right slide: dx is positive and dy negative.
     */
    protected void moveUpRight()
    {
        Vector<Position> path = new Vector<Position>();
        Position step;
        Position step2;
        step = currentCell;
        do
        {
            step2 = MazeGenerator.rightUpNeighbor(step, maze.getGrid(), false);
            if (step2 != null)
            {
                path.add(step2);
                step = step2;
            }
        } while(step2 != null);
        if (path.size() > 0)
        {
            animateMove(path, path.size() * stepX, -path.size() * halfCellHeight);
        } else busy = false;
    }

    /**
     * Runs one slide. markPath paints the cells, the token is translated over 150 ms per cell, and
     * after the same delay busy is cleared and the level is checked.
     */
    private void animateMove(Vector<Position> path, final int dx, final int dy)
    {
        VibrationController.getInstance().vibrate();
        // On level 1 the tutorial hand is removed during the move, and moveCount selects its next
        // direction.
        if (getLevel() == 1) {
            moveCount++;
            hideHandHint();
        }
        // markPath must run before currentCell changes, because it captures the cell the slide
        // starts from.
        markPath(path);
        final TranslateAnimation playerMove = new TranslateAnimation(0, dx, 0, dy);
        playerMove.setDuration(path.size() * 150);
        playerView.setAnimation(playerMove);
        playerView.startAnimation(playerMove);
        playerMove.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation)
            {
            }

            @Override public void onAnimationEnd(Animation animation)
            {
                // The offset is written into the margins in a later loop pass, after the animation
                // is cleared, so the token stays where the animation ended instead of snapping
                // back.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        playerView.clearAnimation();
                        ((RelativeLayout.LayoutParams) playerView.getLayoutParams()).leftMargin = ((RelativeLayout.LayoutParams) playerView.getLayoutParams()).leftMargin + dx;
                        ((RelativeLayout.LayoutParams) playerView.getLayoutParams()).topMargin = ((RelativeLayout.LayoutParams) playerView.getLayoutParams()).topMargin + dy;
                        playerView.requestLayout();
                    }
                });
            }

            @Override public void onAnimationRepeat(Animation animation)
            {
            }
        });

        // currentCell jumps to the end of the path now, so hasMovesLeft later checks from the
        // destination.
        currentCell = path.get(path.size() - 1);

        // This is posted after markPath's last callback with the same delay, so the final cell is
        // counted before checkLevelState runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                busy = false;
                checkLevelState();
                if (getLevel() == 1) {
                    // The hand reappears only if the check did not end the level, since ending it
                    // sets busy.
                    if (!busy) showHandHint();
                }
            }
        }, path.size() * 150);
    }

    /**
     * A win moves to the next level after 700 ms. Otherwise, if no neighbour exists in any
     * direction, the level fails and is rebuilt after 700 ms with dim true, which skips the
     * interstitial.
     */
    private void checkLevelState()
    {
        // Compares counts only; cells keep their key after falling away, so they still count
        // toward the total.
        if (visitedCells.size() == cellViews.keySet().size()) {
            busy = true;
            showLevelResult(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextLevel();
                    startLevel(false);
                }
            }, 700);
        }
        else if (!hasMovesLeft())
        {
            busy = true;
            showLevelResult(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLevel(true);
                }
            }, 700);
        }
    }

    /**
     * Paints each cell of path 150 ms apart, the first at 150 ms, and records each one as visited
     * at most once.
     */
    private void markPath(final Vector<Position> path)
    {
        // Captured before animateMove reassigns currentCell; it is the cell the first step leaves.
        final Position c = currentCell;
        Handler h = new Handler();
        for (int i = 0; i < path.size(); i++)
        {
            final int j = i;
            h.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!visitedCells.contains(path.get(j).row + "." + path.get(j).col))
                    {
                        visitedCells.add(path.get(j).row + "." + path.get(j).col);
                    }

                    cellViews.get(path.get(j).row + "." + path.get(j).col).setBackgroundDrawable(getResources().getDrawable(maze.getTileId()));

                    // When maze.isComplete() is true, the cell just left (c for the first step,
                    // otherwise the previous path cell) is set to 2 in the grid, falls by the
                    // screen height over 1 s, and then its view is removed.
                    if (maze.isComplete()) {
                        final ImageView burnImg = cellViews.get(((j==0)? c.row : path.get(j-1).row) + "." + ((j==0)? c.col : path.get(j-1).col));
                        TranslateAnimation move = new TranslateAnimation(0, 0, 0, displayMetrics.heightPixels);
                        move.setInterpolator(new AccelerateInterpolator());
                        if (j==0) {
                            maze.getGrid()[c.row][c.col] = 2;
                        } else {
                            maze.getGrid()[path.get(j-1).row][path.get(j-1).col] = 2;
                        }
                        move.setDuration(1000);
                        burnImg.setAnimation(move);
                        burnImg.startAnimation(move);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainLayout.removeView(burnImg);
                            }
                        }, 1000);
                    }
                }
            }, (i + 1) * 150);
        }
    }

    /**
     * Called with a column count and a pixel width. 1 + 2 * sin 30° is about 2, so cellSize is
     * close to twice the spacing; spacing 82 gives about 164, and truncation can drop it by one.
     */
    private int computeCellSize(int width, int height) {
        cellSize = (int) (((double) computeSpacing(height, width)) * (1 + 2 * Math.sin(degreesToRadians(baseAngle - 5))));
        stepX = (int) ((double) computeHalfCellHeight(width, height) / Math.tan(degreesToRadians(baseAngle + 2)) + (double) (computeSpacing(height, width)/2));
        // stepX is the same column step used for the cell margins, cellSize - cellSize/4.7; 164
        // gives 129.
        stepX = (int)((double) cellSize - (double) cellSize / 4.7);
        return cellSize;
    }

    /**
     * The first argument is a pixel width and the second a column count; the width is split into
     * the columns plus (count + 1) gaps weighted by sin 35°. For example, 1080 / (8 + 9 * 0.574) ≈
     * 82 px.
     */
    private int computeSpacing(int width, int height) {
        spacing = (int) (width / (height + (height + 1) * Math.sin(degreesToRadians(baseAngle))));
        return spacing;
    }

    /**
     * Also called with a column count and then a pixel width; the half height is spacing * cos
     * 35°, so 82 * 0.819 gives about 67 px.
     */
    private int computeHalfCellHeight(int rows, int cols) {
        halfCellHeight = (int) ((double) computeSpacing(cols, rows) * Math.cos(degreesToRadians(baseAngle)));
        return halfCellHeight;
    }

    private double degreesToRadians(int angle) {
        return Math.toRadians(angle);
    }

    /**
     * Plays a win or a fail sound, logs the level's outcome, and shows a banner for 900 ms on a
     * win or 700 ms on a failure.
     */
    public void showLevelResult(boolean fail)
    {
        String message = "";

        if (!fail)
        {
            SoundEffects.getInstance().playSound(3);
            Tracker.getInstance().sendEvent("LevelComplete", "" + getLevel(), "", 1);
        }
        else
        {
            SoundEffects.getInstance().playSound(4);
            Tracker.getInstance().sendEvent("LevelFailed", "" + getLevel(), "", 1);
        }

        message = fail? "\n" + getResources().getString(R.string.level_failure) + "\n" : "\n" + String.format(getResources().getString(R.string.level_done), getLevel());

        showMessage(message, fail? 700 : 900);
    }

    /**
     * Returns true as soon as any of the six neighbour lookups from currentCell returns a cell.
     */
    private boolean hasMovesLeft()
    {
        if (MazeGenerator.upNeighbor(currentCell, maze.getGrid(), false) != null) {
            return true;
        }
        if (MazeGenerator.downNeighbor(currentCell, maze.getGrid(), false) != null) {
            return true;
        }
        if (MazeGenerator.rightDownNeighbor(currentCell, maze.getGrid(), false) != null) {
            return true;
        }
        if (MazeGenerator.rightUpNeighbor(currentCell, maze.getGrid(), false) != null) {
            return true;
        }
        if (MazeGenerator.leftDownNeighbor(currentCell, maze.getGrid(), false) != null) {
            return true;
        }
        if (MazeGenerator.leftUpNeighbor(currentCell, maze.getGrid(), false) != null) {
            return true;
        }
        return false;
    }

    @Override
    protected int getSoundResource() {
        return -1;
    }

    /**
     * Releases sounds, drops the keep-screen-on flag and pauses ads; resumed is cleared here and
     * set again in onResume.
     */
    @Override protected void onPause() {
        super.onPause();
        SoundEffects.getInstance().release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        resumed = false;
        if (adManager != null) {
            adManager.pause();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Sound resumes only when the keyguard is not showing.
        if (!km.inKeyguardRestrictedInputMode()) {
            SoundEffects.getInstance().resume(this);
        }
        resumed = true;
        if (adManager != null) {
            adManager.resume();
        }
    }

    /**
     * Maps sound ids to raw resources; any id not listed gives 0.
     */
    @Override public int resolveSound(SoundId id) {
        switch (id) {
            case SOUND_STARTUP:
                return R.raw.blow;
            case SOUND_BLOW_ELEM:
                return R.raw.blow;
            case SOUND_APPEAR_NEW:
                return R.raw.fall_down;
            case SOUND_GAME_OVER:
                return R.raw.level_bad;
            case SOUND_WIN:
                return R.raw.level_ok;
        }
        return 0;
    }

    /**
     * Runs action behind the black screen. The fade starts on the next loop pass, action runs 500
     * ms after it begins, when the screen is fully black, and the reverse half then fades back
     * before the screen is hidden.
     */
    public void fadeThen(final Runnable action)
    {
        // Setting the listener on the shared animation replaces any earlier one, so overlapping
        // calls keep only the latest listener.
        fadeIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(final Animation animation)
            {
                adManager.onScreenTransition();
                new Handler().postDelayed(action, 500);

            }

            @Override
            public void onAnimationRepeat(final Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                blackScreen.setVisibility(ImageView.GONE);
            }
        });
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if ((blackScreen==null) || (fadeIn==null)) return;
                blackScreen.startAnimation(fadeIn);
                blackScreen.setVisibility(ImageView.VISIBLE);
            }
        }, 0);
    }

    /**
     * Level 1 tutorial: a hand shrinks from double size over 300 ms, then travels a quarter of the
     * width sideways and a sixth vertically over 1 s, repeating with a 400 ms pause until
     * hideHandHint clears handView.
     */
    public void showHandHint() {
        if (getLevel() != 1) return;
        hideHandHint();
        handView = new ImageView(this);
        handView.setImageDrawable(getResources().getDrawable(R.drawable.hand));
        RelativeLayout.LayoutParams handViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        handViewLayoutParams.width = displayMetrics.widthPixels / 3;
        handViewLayoutParams.height = displayMetrics.widthPixels / 3;
        handViewLayoutParams.leftMargin = displayMetrics.widthPixels/2 - displayMetrics.widthPixels / 6 - displayMetrics.widthPixels / 8;
        handViewLayoutParams.topMargin = (int) ((double) displayMetrics.heightPixels / 1.5);
        final AnimationSet set = new AnimationSet(true);
        int dx = displayMetrics.widthPixels / 4;
        int dy = -displayMetrics.widthPixels/6;
        // moveCount selects the gesture. At 0 the hand starts left and moves right and up; at 1 it
        // starts right and moves left and up; at 2 it starts right and a sixth of the width higher
        // and moves left and down. Any other count uses the first gesture.
        if (moveCount == 1) {
            handViewLayoutParams.leftMargin = displayMetrics.widthPixels / 2 - displayMetrics.widthPixels / 6 + displayMetrics.widthPixels / 8;
            dx = -dx;
        } else if (moveCount == 2) {
            handViewLayoutParams.leftMargin = displayMetrics.widthPixels / 2 - displayMetrics.widthPixels / 6 + displayMetrics.widthPixels / 8;
            dx = -dx;
            dy = -dy;
            handViewLayoutParams.topMargin = (int) ((double) displayMetrics.heightPixels / 1.5 - dy);
        }
        Animation move = new TranslateAnimation(0, dx, 0, dy);
        move.setDuration(1000);
        move.setStartOffset(300);
        Animation hand_circle = new ScaleAnimation(2f, 1f, 2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hand_circle.setDuration(300);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // At each end the hand hides, and after 400 ms the same set restarts with the open
            // hand, switching to the circle image 300 ms later; each step checks handView, so
            // removing the hint stops the loop.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (handView != null) {
                    handView.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (handView != null) {
                                handView.setImageDrawable(getResources().getDrawable(R.drawable.hand));
                                handView.startAnimation(set);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (handView != null) {
                                            handView.setImageDrawable(getResources().getDrawable(R.drawable.hand_circle));
                                        }
                                    }
                                }, 300);
                            }
                        }
                    }, 400);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        set.addAnimation(hand_circle);
        set.addAnimation(move);

        handView.setAnimation(set);
        set.start();
        handView.setLayoutParams(handViewLayoutParams);
        mainLayout.addView(handView);

        // Switches to the circle image when the first 300 ms shrink finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handView != null) {
                    handView.setImageDrawable(getResources().getDrawable(R.drawable.hand_circle));
                }
            }
        }, 300);

    }

    /**
     * Nulling handView is what makes the pending tutorial callbacks stop.
     */
    private void hideHandHint() {
        if (handView != null) {
            if (handView.getAnimation() != null) {
                handView.clearAnimation();
            }
            if (handView.getParent() != null)
                ((ViewGroup) handView.getParent()).removeView(handView);
            handView = null;
        }
    }

    /**
     * Paints the last third of maze.getPath(), from its end backwards and 150 ms apart, then
     * removes those entries from the path and checks the level. For example, a 12-cell path paints
     * indices 11 to 8 and leaves 8 entries.
     */
    private void revealHint() {
        final Vector <Position> path = maze.getPath();
        int order = 0;
        for (int i = path.size() - 1; i >= path.size() - (path.size() / 3); i--) {
            final int j = i;
            order++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    visitedCells.add(path.get(j).row + "." + path.get(j).col);
                cellViews.get(path.get(j).row + "." + path.get(j).col).setBackgroundDrawable(getResources().getDrawable(maze.getTileId()));

                    // Same fall-away as in markPath, but applied to the hinted cell itself.
                    if (maze.isComplete()) {
                        final ImageView burnImg = cellViews.get(path.get(j).row + "." + path.get(j).col);
                        TranslateAnimation move = new TranslateAnimation(0, 0, 0, displayMetrics.heightPixels);
                        move.setInterpolator(new AccelerateInterpolator());
                        maze.getGrid()[path.get(j).row][path.get(j).col] = 2;
                        move.setDuration(1000);
                        burnImg.setAnimation(move);
                        burnImg.startAnimation(move);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainLayout.removeView(burnImg);
                            }
                        }, 1000);
                    }
                }
            }, order * 150);
        }

        // The delay equals the last paint delay; a path shorter than 3 paints nothing and is
        // checked at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // end is fixed before anything is removed, so exactly path.size()/3 entries go,
                // namely the ones just painted.
                for (int i = path.size() - 1, end = path.size() - (path.size() / 3); i >= end; i--) {
                    path.remove(i);
                }
                busy = false;
                checkLevelState();
            }
        }, path.size() / 3 * 150);
    }

    /**
     * A used hint shows the used image without changing visibility. Otherwise the button is
     * visible only when a rewarded ad has loaded and the level is not 1.
     */
    public void updateHintButton()
    {
        if (hintButton != null) {
            if (preferences.getBoolean("hint" + getLevel(), false)) {
                hintButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hint_used));
            } else if (getRewardedAd() != null && getRewardedAd().isLoaded()) {

                if (debugMode) Toast.makeText(this, "REW VISIBLE", Toast.LENGTH_LONG).show();

                if (getLevel() != 1)
                hintButton.setVisibility(View.VISIBLE);
            } else {
                if (debugMode) Toast.makeText(this, "REW INVISIBLE " + getRewardedAd() + " " + (preferences.getBoolean("hint" + getLevel(), false)), Toast.LENGTH_LONG).show();
                hintButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rewarded video callbacks: most of them refresh the hint button, and a closed or failed ad is
     * destroyed and loaded again, after 30 s when loading failed.
     */
    RewardedVideoAdListener rewardListener = new RewardedVideoAdListener()
    {
        @Override
        public void onRewardedVideoAdLoaded() {
            if (debugMode) Toast.makeText(HexaMaze.this, "REW AdLoaded", Toast.LENGTH_LONG).show();
            updateHintButton();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (debugMode) Toast.makeText(HexaMaze.this, "REW AdClosed", Toast.LENGTH_LONG).show();
            updateHintButton();
            rewardedAd.destroy(HexaMaze.this);
            loadRewardAd();

            // A reward for this level rebuilds the level with dim true, which makes startLevel
            // replay the hint; a cancelled video only releases input.
            if (preferences.getBoolean("hint" + getLevel(), false)) {
                startLevel(true);
                busy = true;
            } else
            {
                Tracker.getInstance().sendEvent("Video", "RewardedCancel", ""+getLevel(), 1);
                busy = false;
            }
        }

        @Override
        public void onRewarded(RewardItem reward) {
            if (debugMode) Toast.makeText(HexaMaze.this, "REW AdRewarded", Toast.LENGTH_LONG).show();
            // The hint is stored per level, so it is replayed on every rebuild of that level.
            preferences.putBoolean("hint" + getLevel(), true);

            Tracker.getInstance().sendEvent("Video", "RewardedOk", ""+getLevel(), 1);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            updateHintButton();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            if (debugMode) Toast.makeText(HexaMaze.this, "REW AdFailedToLoad", Toast.LENGTH_LONG).show();
            updateHintButton();
            rewardedAd.destroy(HexaMaze.this);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewardAd();
                }
            }, 30000);
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    /**
     * Gets the rewarded video instance, attaches rewardListener and starts loading; the listener
     * then keeps the hint button up to date.
     */
    public void loadRewardAd() {
        if (debugMode) Toast.makeText(this, "REW prepare", Toast.LENGTH_LONG).show();
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(rewardListener);
        loadRewardedAd("ca-app-pub-0000000000000000/4444444444");
    }

    /**
     * Shows a text banner the full width of the screen and width/3 tall, centred vertically, and
     * removes it after duration ms.
     */
    public void showMessage(String msg, int duration)
    {
        final AutoResizeTextViewNew alertMessage = new AutoResizeTextViewNew(this, false);
        alertMessage.setGravity(Gravity.CENTER);
        alertMessage.setTextSize(200);
        alertMessage.setText(msg.trim());
        alertMessage.setTextColor(Color.WHITE);
        alertMessage.setTypeface(Typeface.DEFAULT_BOLD);
        alertMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans_back_dark));
        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fl.width = displayMetrics.widthPixels;
        fl.height = displayMetrics.widthPixels / 3;
        fl.topMargin = displayMetrics.heightPixels / 2 - displayMetrics.widthPixels / 6;

        mainLayout.addView(alertMessage, fl);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (alertMessage != null) {
                    mainLayout.removeView(alertMessage);
                }
            }
        }, duration);
    }

    /**
     * Fetches this level's ranking. A network check runs first, and only when the device is online
     * does a LevelFetchThread fetch the ranking and post the reply to a main-thread Handler. A
     * non-null reply goes to storeProgress, while a null reply or no network shows the offline
     * icon. An out-of-memory error ends the attempt after a gc request.
     */
    private void fetchLevelOnline() {
        final LevelFetcher fetcher = new LevelFetcher(preferences.getDeviceId(), "hexamaze", getLevel() + "");
        NetworkCheckTask checkTask = new NetworkCheckTask(this)
        {
            @Override
            public void onResult(boolean isOnline)
            {
                try {
                    if (isOnline)
                    {
                        new LevelFetchThread(new Handler() {
                            @Override
                            public void handleMessage(Message msgP)
                            {
                                if (msgP.obj != null)
                                {
                                    storeProgress((String) msgP.obj);
                                }
                                else
                                {
                                    showOfflineIcon();
                                }
                            }
                        }, fetcher).start();
                    }
                    else
                    {
                        showOfflineIcon();
                    }
                } catch(OutOfMemoryError e) {
                    System.gc();
                    return;
                }
                }
        };
        try {
            checkTask.execute("");
        } catch(OutOfMemoryError e) {
            System.gc();
            return;
        }
    }

    /**
     * Builds, but does not show, a translucent untitled dialog sized 10/13 by 8/21 of the screen
     * width, holding one text area and cancelled by a touch outside it.
     */
    public Dialog createMessageDialog(String message, int gravity) {
        Dialog progressDialog = new Dialog(getDialogContext(), android.R.style.Theme_Translucent);
        int minSize = displayMetrics.widthPixels;
        progressDialog.setCanceledOnTouchOutside(true);
        final Window window = progressDialog.getWindow();
        int windowWidth = minSize * 10 / 13;
        window.setLayout(windowWidth, minSize * 8 / 21);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.showprogress);
        AutoResizeTextViewNew progressText = (AutoResizeTextViewNew) progressDialog.findViewById(R.id.progress_text);
        progressText.setSingleLine(false);
        progressText.setTextSize(200);
        progressText.setShadowLayer(0.0f, 0.0f, 0.0f, 0x00000000);
        progressText.setTypeface(getDefaultTypeface());
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(windowWidth, minSize / 3);
        int indent = minSize / 25;
        progressText.setPadding(indent,  minSize / 30, indent, 0);
        progressText.setLayoutParams(lps);
        progressText.setGravity(gravity);
        progressText.setText(message);
        progressText.setShadowLayer(1.0f, -1.0f, 1.0f, 0xFF000000);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // From API 19 the dialog copies the activity's system UI visibility flags, so its bar
        // settings match the activity's.
        if (Build.VERSION.SDK_INT >= 19) {
            progressDialog.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility());
        }

        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return progressDialog;
    }

    /**
     * Replaces the rank number with a no-connection icon; a tap on the rank box then opens the
     * no-connection dialog.
     */
    private void showOfflineIcon()
    {
        if (playersAheadText != null)
        {
            trackerLayout.removeView(playersAheadText);
        }

        ImageView wifiDisconnectIcon = new ImageView(this);
        wifiDisconnectIcon.setBackgroundResource(R.drawable.wifi_disconect_icon);
        RelativeLayout.LayoutParams wifiLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 6 / 4, displayMetrics.widthPixels / 48 * 2);
        wifiLp.topMargin = displayMetrics.widthPixels / 24;
        wifiLp.leftMargin = (int) ((double)(displayMetrics.widthPixels / 3 - displayMetrics.widthPixels / 6) / 1.35);

        trackerLayout.addView(wifiDisconnectIcon, wifiLp);
        trackerLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ErrorDialogs.showNoConnectionDialog();
            }
        });
    }

    /**
     * Parses a reply of the form "players,ahead"; with no comma after the first character, both
     * values stay 1 and progress becomes 10000. A non-numeric part, or a player count of zero,
     * throws inside the try block and the reply is ignored.
     */
    private void storeProgress(String text)
    {
        try
        {
            int players = 1;
            int ahead = 1;
            if (text.indexOf(",") > 0)
            {
                players = Integer.parseInt(text.substring(0, text.indexOf(",")));
                ahead = Integer.parseInt(text.substring(text.indexOf(",") + 1, text.length()));
            }

            // Share of players at or behind this one, in hundredths of a percent; "200,50" gives
            // 151 * 10000 / 200 = 7550.
            final int progress = (players - ahead + 1) * 10000 / players;
            final int ahead2 = ahead;

            // Preferences and views are updated in a later main-loop pass, and the stats dialog is
            // prepared there.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (progress != 0)
                    {
                        preferences.getInt("lastStoredProgress", 0);
                    }
                    preferences.putInt("lastStoredProgress", progress);

                    preferences.putInt("players_ahead", ahead2);

                    showStats(progress);
                }
            });
        }
        catch (Exception e) {}
    }

    /**
     * Fills the rank box from stored values only; a stored 0 means no ranking yet and is shown as
     * "-|-".
     */
    private void initTracker()
    {
        trackerLayout.removeAllViews();
        trackerLayout.setBackgroundResource(R.drawable.tracker_back);

        ImageView ratingIcon = new ImageView(this);
        ratingIcon.setImageDrawable(getResources().getDrawable(R.drawable.rating));
        RelativeLayout.LayoutParams ratingLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 10 - displayMetrics.widthPixels / 32, displayMetrics.widthPixels / 8 - displayMetrics.widthPixels / 48);
        ratingLp.leftMargin = displayMetrics.widthPixels / 64;
        ratingLp.topMargin = displayMetrics.widthPixels / 64;

        trackerLayout.addView(ratingIcon, ratingLp);

        int playersAhead = preferences.getInt("players_ahead", 0);
        String ahead = "" + (playersAhead == 0? "-|-" : playersAhead);

        playersAheadText = new AutoResizeTextViewNew(this);
        playersAheadText.setGravity(Gravity.CENTER);
        playersAheadText.setTypeface(boldTypeface);
        playersAheadText.setTextColor(Color.WHITE);
        playersAheadText.setText(ahead);
        RelativeLayout.LayoutParams aheadTvLp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 6 - displayMetrics.widthPixels / 32, displayMetrics.widthPixels / 8 - displayMetrics.widthPixels / 48);
        aheadTvLp.topMargin = displayMetrics.widthPixels / 128;
        aheadTvLp.leftMargin = displayMetrics.widthPixels / 10;

        trackerLayout.addView(playersAheadText, aheadTvLp);

        playersAheadText.setTextSize(100);
    }

    /**
     * Rank text view; null until initTracker first runs, and removed from the box by
     * showOfflineIcon.
     */
    AutoResizeTextViewNew playersAheadText = null;

    /**
     * Refreshes the rank number and builds the stats dialog that a touch on the rank box opens.
     */
    private void showStats(int percentWorse)
    {
        int playersAhead = preferences.getInt("players_ahead", 0);

        String ahead = "" + (playersAhead == 0? "-|-" : playersAhead);
        playersAheadText.setText(ahead);

        String percentString;
        // Converts hundredths back to a percent: 7550 becomes 75.5, so the text shows top 24.50%,
        // while 3000 reads as 30.00% outperformed.
        double worseVal = (double) (getLevel() == 0? 0 : percentWorse) / 100;
        if (worseVal < 50)
        {
            percentString = String.format(getString(R.string.players_outperformed), new DecimalFormat("#0.00").format(worseVal) + "%") + "\n\n";
        }
        else
        {
            percentString = String.format(getString(R.string.top_players), new DecimalFormat("#0.00").format(100 - worseVal) + "%") + "\n\n";
        }

        String message = percentString + String.format(getString(R.string.players_ahead), preferences.getInt("players_ahead", 0));
        final Dialog statsDialog = createMessageDialog(message, Gravity.CENTER);

        trackerLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // An event is sent for every touch event that reaches the box, but only a down
                // event opens the dialog.
                Tracker.getInstance().sendEvent("Stats", "Click", "" + getLevel(), 0);
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    statsDialog.show();

                    return true;
                }
                return false;
            }
        });
    }
}
