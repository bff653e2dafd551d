/*
 * Turns each accelerometer reading into a rotation angle in degrees, 0 to 359, and posts it to the
 * handler as message 888 with the angle in arg1, or -1 when the device lies too flat.
 */
package com.belmenex.childrensapp.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * @ClassName: 监听方向
 */
public final class OrientationListener implements SensorEventListener {

	private Handler handler;

	public OrientationListener(Handler handler) {
		this.handler = handler;
	}

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        int orientation = -1;
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        float magnitude = x * x + y * y;
        // Requires x²+y² ≥ z²/4, so gravity in the screen plane is at least half the z part; a
        // phone flat on a table fails this and sends -1.
        if (magnitude * 4 >= z * z) {//水平面已超过旋转面
            // Upright example: values[1] = 9.8 and x = 0 give atan2(9.8, 0) = 90°, so the angle is
            // 0.
            orientation = (90 - Math.round(
                    (float) Math.atan2(-y, x) * 57.29578f)) ;

            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        if (handler != null)
            handler.obtainMessage(888, orientation, 0).sendToTarget();
    }
}
