package com.obbevia.lib.view.flip;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.obbevia.celapp.R;
import com.obbevia.lib.view.TimerAnimatedView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows two child tiles and flips between them on a repeating timer. The data source fills in
 * whichever tile is about to be shown.
 */
public class FlipTileView extends FrameLayout implements TimerAnimatedView {

    private int delay = 1000;   // delay is in milli seconds
    private int tile1Id = -1;
    private int tile2Id = -1;
    private int tileBGId = -1;
    private DataSource dataSource = null;
    private View tile1 = null;
    private View tile2 = null;
    private boolean isFirstTile = true;

    // flip timer state
    private boolean readyForAnimationTimer = false;
    private Timer animationTimer = null;

    public FlipTileView(Context context) {
        super(context);
    }

    public FlipTileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initOpt(context, attrs);
    }

    public FlipTileView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initOpt(context, attrs);
    }

    private void initOpt(final Context c, final AttributeSet attrs) {
        final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlipTileView);
        int attr;
        // attribute indices within the FlipTileView styleable
        for (int i = 0, N = a.getIndexCount(); i < N; ++i) {
            attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.FlipTileView_delay:
                    delay = a.getInt(attr, delay);
                    break;
                case R.styleable.FlipTileView_tile_1_id:
                    tile1Id = a.getResourceId(attr, -1);
                    break;
                case R.styleable.FlipTileView_tile_2_id:
                    tile2Id = a.getResourceId(attr, -1);
                    break;
                default:
                    break;
            }
        }
        a.recycle();
    }

    @Override
    public int getDelay() {
        return delay;
    }

    /**
     * The lookup is cached after the first call, but the background is reapplied on every call.
     * Every flip calls this, so a change made through setTileBGDrawable shows up on the next flip.
     * Until setTileBGDrawable is called, the tile keeps its own background.
     */
    public View getTile1() {
        if (tile1 == null) {
            tile1 = findViewById(tile1Id);
        }
        if (this.tileBGId != -1) {
            tile1.setBackgroundResource(this.tileBGId);
        }
        return tile1;
    }

    public View getTile2() {
        if (tile2 == null) {
            tile2 = findViewById(tile2Id);
        }
        if (this.tileBGId != -1) {
            tile2.setBackgroundResource(this.tileBGId);
        }
        return tile2;
    }

    public void setTileBGDrawable(int id) {
        this.tileBGId = id;
    }

    /**
     * Multiplies the current delay rather than replacing it, so calls compound. For example, 1000
     * ms times 3 is 3000, and times 2 again is 6000. A running timer keeps its old period until it
     * is stopped and started again.
     */
    @Override
    public void setDelay(int delayMultiplier) {
        this.delay *= delayMultiplier;
    }

    /**
     * Sets the listener on root and on every view below it. The ignore view and its whole subtree are
     * skipped, and passing null skips nothing.
     */
    private void setClickListenerOnChildren(final OnClickListener listener, final View root, final View ignore) {
        root.setOnClickListener(listener);
        if (root instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) root;
            final int cnt = vg.getChildCount();
            for (int i = 0; i < cnt; ++i) {
                View v = vg.getChildAt(i);
                if (v != ignore) {
                    setClickListenerOnChildren(listener, v, ignore);
                }
            }
        }
    }

    public void setDataSource(final DataSource ds) {
        dataSource = ds;
        // Every descendant gets the listener, so a click anywhere on either tile reaches the data
        // source.
        setClickListenerOnChildren(dataSource, getTile1(), null);
        setClickListenerOnChildren(dataSource, getTile2(), null);
        // The timer starts only from here. Before a data source exists, startAnimationTimer does
        // nothing, because SwapViews would call populateNext on null.
        readyForAnimationTimer = true;
        startAnimationTimer();
    }

    public DataSource getDataSource() {
        return this.dataSource;
    }

    public static interface DataSource extends OnClickListener {
        void populateNext(FlipTileView flipper, View v);
    }

    /**
     * Starts the first half of the flip on the currently shown tile.
     *
     * @param start the start angle at which the rotation must begin
     * @param end the end angle of the rotation
     */
    private void applyRotation(float start, float end) {
        View t1 = getTile1();
        View t2 = getTile2();
        // Find the center of the first tile
        final float centerX = t1.getWidth() / 2.0f;
        final float centerY = t1.getHeight() / 2.0f;
        // Create a new rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final FlipAnimation rotation =
                new FlipAnimation(start, end, centerX, centerY);
        // Each half lasts 500 ms, so a full flip takes 1000 ms. That equals the default delay, so
        // back-to-back flips leave no idle gap.
        rotation.setDuration(500);
        // Keeps the outgoing tile edge-on at 90 degrees until SwapViews hides it, instead of
        // snapping back to flat.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // The listener copies isFirstTile now. flip() toggles the flag only after this returns, so
        // the swap still knows which tile went out.
        rotation.setAnimationListener(new DisplayNextView(isFirstTile, t1, t2));
        if (isFirstTile) {
            t1.startAnimation(rotation);
        } else {
            t2.startAnimation(rotation);
        }
    }

    public void flip() {
        if (isFirstTile) {
            // The first tile turns to +90 and the second comes in from -90. Going back reverses
            // both signs.
            applyRotation(0, 90);
            isFirstTile = !isFirstTile;
        } else {
            applyRotation(0, -90);
            isFirstTile = !isFirstTile;
        }
    }

    /**
     * The handler is created on the constructing thread, normally the UI thread. flip() starts
     * animations, so it must run there and not on the Timer thread.
     */
    private final Handler flipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("FlipTileView", "Handler");
            FlipTileView.this.flip();
        }
    };

    @Override
    public void startAnimationTimer() {
        if (!readyForAnimationTimer) {
            return;
        }
        // Keeps a single timer. A second start call while one is running is ignored.
        if (animationTimer == null) {
            animationTimer = new Timer();
            // The initial delay of 0 makes the first flip happen at once.
            animationTimer.schedule(new TimerTask() {
                public void run() {
                    Log.d("FlipTileView", "TIMER run");
                    FlipTileView.this.flipHandler.sendEmptyMessage(2);
                }
            }, 0, getDelay());
        }
    }

    @Override
    public void stopAnimationTimer() {
        if (animationTimer != null) {
            animationTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so it is dropped here and start creates
            // a fresh one.
            animationTimer = null;
        }
    }


    /**
     * This class listens for the end of the first half of the animation.
     * It then posts a new action that effectively swaps the views when the tile
     * is rotated 90 degrees and thus invisible.
     */
    public final class DisplayNextView implements Animation.AnimationListener {
        private boolean isFirstView = false;
        View v1 = null;
        View v2 = null;
        public DisplayNextView(boolean isFirstView, View v1, View v2) {
            this.isFirstView = isFirstView;
            this.v1 = v1;
            this.v2 = v2;
        }

        public void onAnimationStart(Animation animation) {}
        public void onAnimationEnd(Animation animation) {
            // Posting lets the swap run after this animation callback has returned.
            v1.post(new SwapViews(isFirstView, v1, v2));
        }
        public void onAnimationRepeat(Animation animation) {}
    }

    /**
     * This class is responsible for swapping the views and start the second
     * half of the animation.
     */
    private final class SwapViews implements Runnable {
        private boolean mIsFirstView = false;
        View v1 = null;
        View v2 = null;

        public SwapViews(boolean isFirstView, View v1, View v2) {
            mIsFirstView = isFirstView;
            this.v1 = v1;
            this.v2 = v2;
        }

        public void run() {
            final float centerX = v1.getWidth() / 2.0f;
            final float centerY = v1.getHeight() / 2.0f;
            FlipAnimation rotation;
            if (mIsFirstView) {
                v1.setVisibility(View.GONE);
                // Runs while both tiles are hidden, so the new content is never seen being
                // changed.
                getDataSource().populateNext(FlipTileView.this, v2);
                v2.setVisibility(View.VISIBLE);
                v2.requestFocus();
                rotation = new FlipAnimation(-90, 0, centerX, centerY);
            } else {
                v2.setVisibility(View.GONE);
                getDataSource().populateNext(FlipTileView.this, v1);
                v1.setVisibility(View.VISIBLE);
                v1.requestFocus();
                rotation = new FlipAnimation(90, 0, centerX, centerY);
            }
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            if (mIsFirstView) {
                v2.startAnimation(rotation);
            } else {
                v1.startAnimation(rotation);
            }
        }
    }
}
