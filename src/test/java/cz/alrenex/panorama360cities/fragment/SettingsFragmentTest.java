/*
 * Robolectric tests of the gyro setting. The settings switch starts on, and turning it off lasts
 * into a newly built activity. With the gyro off, rotation vector events leave the camera's yaw
 * alone; with it on, a 30 degree turn moves the yaw by about 30 degrees.
 * openPanoramaWithRotationSensor fills the static sensors and rotation fields that send reads, so
 * it must run before turnDevice.
 */
package cz.alrenex.panorama360cities.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.SwitchCompat;

import com.tortelio.PLICamera;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** Starts the app and opens Settings from the drawer; returns its gyro switch. */
    static SwitchCompat openSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openDrawer();
        activity.findViewById(R.id.item_settings).performClick();
        // The 400 ms lets the drawer close and the fragment change run before the wait checks the
        // top fragment.
        TestSupport.idle(400);
        TestSupport.waitFor(() -> activity.getTopFragment() instanceof SettingsFragment
                && activity.getTopFragment().getView() != null);
        return (SwitchCompat) activity.getTopFragment().getView().findViewById(R.id.switch_gyro);
    }

    /**
     * Set by openPanoramaWithRotationSensor and read by send; they are null until that call.
     */
    static ShadowSensorManager sensors;
    static Sensor rotation;

    /** Starts the app with a rotation vector sensor and opens the first panorama; returns its camera. */
    static PLICamera openPanoramaWithRotationSensor() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // The sensor is added before the panorama opens, so it is already there when the viewer
        // asks the sensor manager for it.
        sensors.addSensor(rotation);
        PanoramaViewFragment fragment = PanoramaViewFragmentTest.openPanorama(activity, 0);
        return PanoramaViewFragmentTest.waitForPanorama(PanoramaViewFragmentTest.activity(fragment)).getCamera();
    }

    /** The device upright, then turned about the vertical axis by 30 degrees. */
    static void turnDevice() {
        // Rotation vector values are x, y and z of a unit quaternion, then w. The first event,
        // with a = sin 45° ≈ 0.7071 on x and w, turns 90° about the x axis, so the device stands
        // upright. The second event composes a 30° turn about the world vertical onto it, using
        // half-angle 15° values s ≈ 0.2588 and c ≈ 0.9659.
        float a = (float) Math.sin(Math.PI / 4);
        float s = (float) Math.sin(Math.toRadians(15));
        float c = (float) Math.cos(Math.toRadians(15));
        send(new float[] {a, 0, 0, a});
        send(new float[] {c * a, s * a, s * a, c * a});
    }

    static void send(float[] values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, values).build());
    }

    @Test
    public void gyroSwitchIsKeptAndTurnedOffStopsTheSensors() throws Exception {
        SwitchCompat gyro = openSettings();
        assertTrue(gyro.isChecked());
        gyro.performClick();
        assertFalse(gyro.isChecked());

        // A fresh activity opens Settings with the switch still off, so the choice is kept.
        assertFalse(openSettings().isChecked());

        PLICamera camera = openPanoramaWithRotationSensor();
        float yaw = camera.getYaw();
        turnDevice();
        // With the gyro off, both sensor events must leave the yaw within 0.01 degrees of where it
        // was.
        assertEquals(yaw, camera.getYaw(), 0.01f);
    }

    @Test
    public void gyroOnTurnsTheCameraWithTheDevice() throws Exception {
        PLICamera camera = openPanoramaWithRotationSensor();
        float yaw = camera.getYaw();
        turnDevice();
        // The absolute difference accepts a turn in either direction, with 1 degree of tolerance.
        assertEquals(30f, Math.abs(camera.getYaw() - yaw), 1f);
    }
}
