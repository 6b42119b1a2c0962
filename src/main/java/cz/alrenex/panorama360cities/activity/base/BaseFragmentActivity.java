package cz.alrenex.panorama360cities.activity.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tortelio.PLICamera;
import com.tortelio.PLIPanorama;
import com.tortelio.PLView;
import com.tortelio.PLViewListener;

import cz.alrenex.panorama360cities.fragment.base.BaseFragment;

/**
 * An activity that hosts the panorama view. The view is made in onCreate and handed to
 * {@link #onContentViewCreated(View)}, whose result becomes the content view. The camera turns by
 * drags passed to {@link #onTouchEvent(MotionEvent)} (with inertia after the finger lifts) and,
 * while sensorial rotation runs, by the device's rotation sensors.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    /** The fragment shown on top. */
    protected BaseFragment topFragment;
    /** True once the activity is destroyed. */
    protected boolean isDestroyed;

    private PLView panoramaView;

    private boolean scrollingEnabled = true;
    private boolean inertiaEnabled;
    /** Seconds the camera keeps turning, slowing down, after a drag. */
    private float inertiaInterval = 1f;
    private float lastTouchX;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private ValueAnimator inertiaAnimator;

    private SensorManager sensorManager;
    private boolean sensorialRotationRunning;
    /** Sensorial rotation was running when the activity paused, so it starts again on resume. */
    private boolean resumeSensorialRotation;
    /** False until the first reading after (re)starting, which becomes the reference. */
    private boolean hasSensorReference;
    private float lastSensorYaw;
    private float lastSensorPitch;
    private final float[] rotationMatrix = new float[9];
    private final float[] remappedMatrix = new float[9];
    private final float[] orientation = new float[3];
    private float[] gravity;
    private float[] geomagnetic;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            onSensorReading(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panoramaView = new PLView(this);
        setContentView(onContentViewCreated(panoramaView));
    }

    /**
     * Gets the panorama view and returns the view to show as content; by default the panorama view
     * itself.
     */
    protected View onContentViewCreated(View contentView) {
        return contentView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeSensorialRotation) {
            resumeSensorialRotation = false;
            startSensorialRotation();
        }
    }

    @Override
    protected void onPause() {
        if (sensorialRotationRunning) {
            stopSensorialRotation();
            resumeSensorialRotation = true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopSensorialRotation();
        stopInertia();
        isDestroyed = true;
        super.onDestroy();
    }

    public BaseFragment getTopFragment() {
        return topFragment;
    }

    /** Shows a panorama in the panorama view. */
    public void setPanorama(PLIPanorama panorama) {
        stopInertia();
        panoramaView.setPanorama(panorama);
    }

    public void setListener(PLViewListener listener) {
        panoramaView.setListener(listener);
    }

    /** Whether drags turn the camera. */
    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    /** Whether the camera keeps turning, slowing down, after a drag. */
    public void setInertiaEnabled(boolean enabled) {
        inertiaEnabled = enabled;
    }

    /** Seconds the camera keeps turning after a drag. */
    public void setInertiaInterval(float seconds) {
        inertiaInterval = seconds;
    }

    /**
     * Overlays the content under the action bar. Nothing here; activities with an action bar
     * override it.
     */
    public void overlayActionBar(boolean overlay, boolean overlayStatusBar, boolean statusBarTransparent,
                                 boolean previousStatusBarTransparent) {
    }

    /**
     * Drags turn the camera while scrolling is enabled: the panorama follows the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollingEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopInertia();
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float degreesPerPixel = getDegreesPerPixel();
                turnCamera((event.getY() - lastTouchY) * degreesPerPixel, (lastTouchX - event.getX()) * degreesPerPixel);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    if (inertiaEnabled && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        float degrees = getDegreesPerPixel();
                        startInertia(velocityTracker.getYVelocity() * degrees, -velocityTracker.getXVelocity() * degrees);
                    }
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Starts turning the camera with the device's rotation sensors (the rotation vector sensor, or
     * the accelerometer with the magnetometer). The current camera direction matches the device's
     * current position.
     *
     * @return false when it already runs or the device has no such sensors
     */
    public boolean startSensorialRotation() {
        if (sensorialRotationRunning) {
            return false;
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return false;
            }
        }
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotation != null) {
            sensorialRotationRunning = sensorManager.registerListener(sensorListener, rotation, SensorManager.SENSOR_DELAY_GAME);
        } else {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accelerometer != null && magnetometer != null) {
                gravity = null;
                geomagnetic = null;
                sensorialRotationRunning = sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME)
                        && sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }
        if (!sensorialRotationRunning) {
            sensorManager.unregisterListener(sensorListener);
            return false;
        }
        updateInitialSensorialRotation();
        return true;
    }

    /**
     * Makes the device's current position match the current camera direction, so the camera does
     * not jump.
     */
    public void updateInitialSensorialRotation() {
        hasSensorReference = false;
    }

    /** Stops turning the camera with the device's rotation sensors. */
    public void stopSensorialRotation() {
        resumeSensorialRotation = false;
        if (sensorialRotationRunning) {
            sensorManager.unregisterListener(sensorListener);
            sensorialRotationRunning = false;
        }
    }

    /**
     * Turns the camera by the change of the device's direction since the previous reading: the
     * heading of the screen's normal turns the yaw, its tilt the pitch.
     */
    private void onSensorReading(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                gravity = event.values.clone();
                if (geomagnetic == null || !SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
                    return;
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values.clone();
                if (gravity == null || !SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
                    return;
                }
                break;
            default:
                return;
        }
        // The device's Z axis (the screen's normal) becomes Y, so the pitch is 0 for an upright
        // device and grows when its back looks up.
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
        SensorManager.getOrientation(remappedMatrix, orientation);
        float yaw = (float) Math.toDegrees(orientation[0]);
        float pitch = (float) Math.toDegrees(orientation[1]);
        if (hasSensorReference) {
            float yawChange = yaw - lastSensorYaw;
            if (yawChange > 180f) {
                yawChange -= 360f;
            } else if (yawChange < -180f) {
                yawChange += 360f;
            }
            turnCamera(pitch - lastSensorPitch, yawChange);
        }
        hasSensorReference = true;
        lastSensorYaw = yaw;
        lastSensorPitch = pitch;
    }

    /** Turns the camera of the shown panorama by the given degrees and redraws it. */
    private void turnCamera(float pitchChange, float yawChange) {
        PLICamera camera = panoramaView.getCamera();
        if (camera != null && (pitchChange != 0f || yawChange != 0f)) {
            camera.lookAt(camera.getPitch() + pitchChange, camera.getYaw() + yawChange);
            panoramaView.invalidate();
        }
    }

    /** How far a drag of one pixel turns the camera: the field of view across the view's width. */
    private float getDegreesPerPixel() {
        PLICamera camera = panoramaView.getCamera();
        float fov = camera != null ? camera.getFov() : 90f;
        return fov / Math.max(1, panoramaView.getWidth());
    }

    /**
     * Keeps turning the camera at the given speeds (degrees a second), slowing down evenly to a
     * stop after the inertia interval.
     */
    private void startInertia(final float pitchSpeed, final float yawSpeed) {
        stopInertia();
        if (inertiaInterval <= 0f || (pitchSpeed == 0f && yawSpeed == 0f)) {
            return;
        }
        final float seconds = inertiaInterval;
        inertiaAnimator = ValueAnimator.ofFloat(0f, 1f);
        inertiaAnimator.setDuration((long) (seconds * 1000));
        inertiaAnimator.setInterpolator(new LinearInterpolator());
        inertiaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            /** Seconds-at-full-speed covered so far. */
            private float covered;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // The speed falls linearly from full to 0, so the distance is its integral.
                float total = seconds * (fraction - fraction * fraction / 2f);
                float step = total - covered;
                covered = total;
                turnCamera(pitchSpeed * step, yawSpeed * step);
            }
        });
        inertiaAnimator.start();
    }

    private void stopInertia() {
        if (inertiaAnimator != null) {
            inertiaAnimator.cancel();
            inertiaAnimator = null;
        }
    }
}
