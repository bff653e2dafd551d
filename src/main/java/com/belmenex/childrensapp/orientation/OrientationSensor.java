/*
 * Singleton that tracks portrait versus landscape from the accelerometer and reports each switch
 * through OrientationCallback. OrientationListener posts angles to the internal handler, which
 * calls onOrientationChanged(0) when the angle enters 225–315 and onOrientationChanged(1) when it
 * returns to 315–45, flipping isPortrait so each switch is reported once. SensorListener computes
 * the same angle and, once that angle agrees with isPortrait, registers orientationListener and
 * unregisters itself. The class never registers sensorListener or unregisters orientationListener
 * itself.
 */
package com.belmenex.childrensapp.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

/**
 * @ClassName: OrientationSensor
 */
public class OrientationSensor {

	public OrientationCallback callback;

    public SensorManager sensorManager;

    public Sensor sensor;
    
	public SensorManager backupSensorManager;
	
	public Sensor backupSensor;

    public OrientationListener orientationListener;
    
    public SensorListener sensorListener;

	/**
	 * Starts true; only the handler flips it, and SensorListener reads it to decide when to hand
	 * over.
	 */
	private boolean isPortrait = true;

	private static final String TAG = OrientationSensor.class.getSimpleName();

	/**
	 * volatile plus the double check in getInstance stops other threads from seeing a half-built
	 * instance.
	 */
	private static volatile OrientationSensor instance;

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that first
	 * calls getInstance, and that thread must have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 888:
				int orientation = msg.arg1;
                // Angles from 45 to 225, the exact bounds 0, 45, 225 and 315, and -1 change
                // nothing. For example, 270 while portrait reports 0 once, and a later 10 reports
                // 1.
                if ((orientation > 45 && orientation < 135) || (orientation > 135 && orientation < 225))
					;
                else if (orientation > 225 && orientation < 315) {
                    if (isPortrait && callback != null) {
						callback.onOrientationChanged(0);
						isPortrait = false;
                    }
                } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
					if (!isPortrait && callback != null) {
						callback.onOrientationChanged(1);
						isPortrait = true;
					}
				}
				break;
			}
		}
	};

	public interface OrientationCallback {

		/**
		 * 横竖屏回调
		 */
		void onOrientationChanged(int screenOrientation);
	}

    private OrientationSensor(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		orientationListener = new OrientationListener(handler);
		
		backupSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		backupSensor = backupSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new SensorListener();
	}

	public static OrientationSensor getInstance(Context context) {
		if (instance == null) {
			synchronized (OrientationSensor.class) {
				if (instance == null) {
					// Later calls ignore their context; the first caller's context supplies the
					// sensor services.
					instance = new OrientationSensor(
							context);
				}
			}
		}
		return instance;
	}

	public final class SensorListener implements SensorEventListener {
	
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
	        if (magnitude * 4 >= z * z) {//水平面已超过旋转面
	            orientation = (90 - Math.round(
	                    (float) Math.atan2(-y, x) * 57.29578f)) ;
	
	            while (orientation >= 360) {
	                orientation -= 360;
	            }
	            while (orientation < 0) {
	                orientation += 360;
	            }
	        }
	        
	        // Hands over when the angle matches the recorded state. With isPortrait true, 10
	        // registers orientationListener and drops this listener, while 270 does nothing.
	        if (orientation > 225 && orientation < 315) {
	        	if (!isPortrait) {
	        		sensorManager.registerListener(orientationListener,
		                    sensor, SensorManager.SENSOR_DELAY_UI);
		    		backupSensorManager.unregisterListener(sensorListener);
	        	}
	        } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
	        	if (isPortrait) {
	        		sensorManager.registerListener(orientationListener,
		                    sensor, SensorManager.SENSOR_DELAY_UI);
		    		backupSensorManager.unregisterListener(sensorListener);
	        	}
	        }
		}
	}
}
