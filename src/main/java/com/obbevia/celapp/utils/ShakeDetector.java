package com.obbevia.celapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obbevia.lib.utils.Utils;

/**
 * Shows a help image dialog when the device is shaken. Does nothing when
 * no help image id (0) is given.
 */

public class ShakeDetector implements SensorEventListener {
    private static final String SENSOR_SERVICE = "sensor";
    private static final int MIN_SHAKE_ACCELERATION = 5;
    private static final int MIN_MOVEMENTS = 2;
    private static final int MAX_SHAKE_DURATION = 800; // In millisec shake has to complete

    private SensorManager mSensorMgr;
    private Sensor mAccelerometer;
    private Context mContext;

    private final static int X = 0;
    private final static int Y = 1;
    private final static int Z = 2;

    // Store current sensor value, will use to calculate linear acceleration
    private float[] mGravity = {0, 0, 0};
    private float[] mLinearAcceleration = {0, 0, 0};

    private OnShakeListener mShakeListener;
    private Dialog mDialog;
    private int mBGId = 0;

    public interface OnShakeListener {
        public abstract void onShake();
    }

    /**
     * With an id of 0 no toast, sensor, dialog or listener is set up, and the detector stays
     * inert.
     */
    public ShakeDetector(Context context, int HelpBGId) {
        if (HelpBGId != 0) {
            Utils.showToast("Shake phone to get help!", Toast.LENGTH_LONG);

            mContext = context;
            mSensorMgr = (SensorManager) mContext
                    .getSystemService(SENSOR_SERVICE);
            mAccelerometer = mSensorMgr
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mBGId = HelpBGId;
            mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);

            /* Shake listener */
            mShakeListener = new OnShakeListener() {
                @Override
                public void onShake() {
                    // Repeat shakes while the help is visible leave the open dialog as it is.
                    if (!mDialog.isShowing()) {
                        mDialog.setContentView(R.layout.help);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = mDialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        lp.width = WindowManager.LayoutParams.FILL_PARENT;
                        lp.height = WindowManager.LayoutParams.FILL_PARENT;

                        ImageView image = (ImageView) mDialog.findViewById(R.id.help_img);

                        if (mBGId != 0) {
                            image.setImageResource(mBGId);
                        } else {
                            image.setImageResource(R.drawable.no_image);
                        }

                        RelativeLayout help_layout = (RelativeLayout) mDialog.findViewById(R.id.help_layout);

                        help_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });

                        /* Show the dialog */
                        mDialog.show();
                        // The full-screen size is applied only after show(). lp was copied from
                        // the window, so only width and height change.
                        window.setAttributes(lp);
                    }
                }
            };
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Take current sensor value, store it and calulate current linear acceleration
        setCurrentAcceleration(event);

        // Calculate 'force' exerted by user, right now just pick highest value
        float maxLinearAcceleration = getMaxCurrentLinearAcceleration();

        // Only positive values count: the largest signed axis value is compared, so a strong pull
        // in a negative direction alone never passes the threshold of 5.
        if (maxLinearAcceleration > MIN_SHAKE_ACCELERATION) {
            long now = System.currentTimeMillis();
            // A startTime of 0 means no window is open; the first qualifying reading opens one.
            if (startTime == 0) {
                startTime = now;
            }

            long elapsedTime = now - startTime;
            // A reading that arrives after the 800 ms window is dropped along with the count, so
            // the next qualifying reading opens a fresh window.
            if (elapsedTime > MAX_SHAKE_DURATION) {
                resetShakeDetection();
            } else {
                moveCount++;
                // A shake fires on the third qualifying reading inside one window, since the count
                // must exceed MIN_MOVEMENTS (2).
                if (moveCount > MIN_MOVEMENTS) {
                    mShakeListener.onShake();
                    resetShakeDetection();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Low pass filter to take raw values and produce smoothed acceleration values
    private void setCurrentAcceleration(SensorEvent event) {
        // Each event moves the gravity estimate 20% of the way toward the raw reading. From the
        // initial zero estimate, a steady 9.81 on Z gives gravity 1.96 and linear 7.85 on the
        // first event.
        final float alpha = 0.8f;

        // Isolate force of gravity with low-pass filter.
        mGravity[X] = alpha * mGravity[X] + (1 - alpha) * event.values[X];
        mGravity[Y] = alpha * mGravity[Y] + (1 - alpha) * event.values[Y];
        mGravity[Z] = alpha * mGravity[Z] + (1 - alpha) * event.values[Z];

        // Remove gravity contribution with high-pass filter
        mLinearAcceleration[X] = event.values[X] - mGravity[X];
        mLinearAcceleration[Y] = event.values[Y] - mGravity[Y];
        mLinearAcceleration[Z] = event.values[Z] - mGravity[Z];
    }

    // Return maximum acceleration of any one axis.
    // May want to change this implementation to approximate total acceleration for a better measure of movement?
    private float getMaxCurrentLinearAcceleration() {
        float maxLinearAcceleration = mLinearAcceleration[X];
        if (mLinearAcceleration[Y] > maxLinearAcceleration) {
            maxLinearAcceleration = mLinearAcceleration[Y];
        }
        if (mLinearAcceleration[Z] > maxLinearAcceleration) {
            maxLinearAcceleration = mLinearAcceleration[Z];
        }

        return maxLinearAcceleration;
    }

    // Reset the shake detection values
    long startTime = 0;
    int moveCount = 0;

    private void resetShakeDetection() {
        startTime = 0;
        moveCount = 0;
    }

    // Start the shake detection
    public void start() {
        // When the image id was 0 the constructor left mSensorMgr null, so this guard keeps
        // start() and stop() from touching it.
        if (mBGId != 0) {
            mSensorMgr.registerListener(this, mAccelerometer,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    // Stop the shake detection
    public void stop() {
        if (mBGId != 0) {
            mSensorMgr.unregisterListener(this);
        }
    }

    // Unregister the sensor listener on finalization
    @Override
    protected void finalize() {
        stop();
    }
}
