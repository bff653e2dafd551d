package com.belmenex.childrensapp.page.utils;

import com.belmenex.childrensapp.page.flip.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureUtils {
	public static boolean isValidTexture(Texture texture) {
		return texture != null && !texture.isDestroyed();
	}

	/**
	 * Trasfer degrees to radian.
	 * @param d
	 *            the given degrees.
	 * @return transfered radian.
	 */
	public static float d2r(float d) {
		// Degrees to radians: 90 gives about 1.5708 and 180 gives about 3.1416.
		return (float) Math.PI * d / 180;
	}

	/**
	 * Transfer float array to FloatBuffer
	 * @param f the given float array.
	 * @return FloatBuffer object.
	 */
	public static FloatBuffer toFloatBuffer(float[] f) {
		// Direct buffer of 4 bytes per float, in native byte order, as OpenGL buffer calls expect.
		ByteBuffer buffer = ByteBuffer.allocateDirect(f.length * 4);
		buffer.order(ByteOrder.nativeOrder());

		FloatBuffer fb = buffer.asFloatBuffer();
		fb.put(f);
		// put() advanced the position to the end, so rewind it or readers would see no data.
		fb.position(0);

		return fb;
	}

	/**
	 * Transfer short array to ShortBuffer
	 * @param s the given short array.
	 * @return ShortBuffer object.
	 */
	public static ShortBuffer toShortBuffer(short[] s) {
		// Direct buffer of 2 bytes per short, in native byte order.
		ByteBuffer buffer = ByteBuffer.allocateDirect(s.length * 2);
		buffer.order(ByteOrder.nativeOrder());

		ShortBuffer sb = buffer.asShortBuffer();
		sb.put(s);
		// Rewind so readers start at the first index.
		sb.position(0);

		return sb;
	}
}
