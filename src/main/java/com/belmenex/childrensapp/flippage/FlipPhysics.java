package com.belmenex.childrensapp.flippage;

import android.graphics.Canvas;

/**
 * Movement rule of a page flip: update() gives the next flip position from the current one.
 */
public interface FlipPhysics
{
	boolean draw(Canvas canvas);

	float update(float flipHeight, float pageHeight);

	void reset();

	float getDistance();
}
