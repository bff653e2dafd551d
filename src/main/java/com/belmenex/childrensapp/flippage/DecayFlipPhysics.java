/*
 * Computes page flip offsets frame by frame: the distance to a rest edge is added up, and a capped
 * velocity that grows more slowly than that distance is derived from it. reset clears both values.
 */
package com.belmenex.childrensapp.flippage;

import android.graphics.Canvas;

/**
 * A {@link FlipPhysics} implementation that applies a decay calculation to the movement.
 */
public final class DecayFlipPhysics implements FlipPhysics
{
	private static final float DECAY_MULTIPLIER = 0.85f;

	private static final float MAX_VELOCITY = 70.0f;

	private float velocity;

	private float distance;

	@Override
	public boolean draw(Canvas canvas)
	{
		return false;
	}

	@Override
	public float update(float flipHeight, float pageHeight)
	{
		float frameDistance = 0.0f;
		if (flipHeight < 0)
		{
			// The rest edge is 0 for negative flip heights and pageHeight otherwise, and the
			// previous velocity is subtracted from the gap.
			frameDistance = flipHeight - 0.0f - velocity;
		}
		else
		{
			frameDistance = flipHeight - pageHeight - velocity;
		}
		distance += frameDistance;
		// Raising the distance to the power 0.85 keeps its sign but damps its size; for example, a
		// distance of 100 gives a velocity of about 50.1.
		velocity = Math.signum(distance) * (float) Math.pow(Math.abs(distance), DECAY_MULTIPLIER);
		if (velocity < 0)
		{
			velocity = Math.max(-MAX_VELOCITY, velocity);
		}
		else
		{
			velocity = Math.min(MAX_VELOCITY, velocity);
		}
		// Negative velocities are returned as they are, while non-negative ones are offset by
		// pageHeight, so the result is measured from the matching edge.
		return velocity + (velocity < 0 ? 0 : pageHeight);
	}

	@Override
	public void reset()
	{
		distance = 0;
		velocity = 0;
	}

	@Override
	public float getDistance()
	{
		return distance;
	}
}
