/*
 * A player's interceptor: setOriginAndTarget aims it at a point and sets it LAUNCHED, and update()
 * flies it until it reaches or passes that point. It then runs a timed blast whose radius grows,
 * holds and shrinks, and the state becomes DESTROYED once the particle effect completes.
 * blastCurrentRadius exposes the blast's current extent, and recycle() returns the object to
 * NEWBORN so it can be launched again.
 */
package com.zalbelix.games.missilealert.gameobjects;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.Assets;

import java.util.Random;

public class DefenseMissile extends DynamicGameObject {
	public static enum DefenseState {
		NEWBORN, LAUNCHED, EXPLODING, DESTROYED
	}

	private final float initialSpeed = 0;
	private final float targetSpeed = 1.875f;
	private Random random = new Random();


	public DefenseState missileState;
	public float stateTime;
	private final float blastExtent = 55 * Assets.EFFECT_SCALE_FACTOR;
	private final float blastExpandTime = 0.5f;
	private final float blastMaxTime = 0.4f;
	private final float blastShrinkTime = 0.3f;
	public float blastCurrentRadius;
	private float currentSpeed;
	public final ParticleEffect explosion;
	/**
	 * Per-axis distances to the target from the previous frame, used to detect overshoot.
	 */
	private float lastX, lastY;

	public DefenseMissile() {
		this.missileState = DefenseState.NEWBORN;
		this.stateTime = 0;
		this.blastCurrentRadius = 0;
		this.currentSpeed = 0;

		explosion = new ParticleEffect(Assets.defenseMissileExplosionEffect);
		lastX = 0;
		lastY = 0;
	}

	@Override
	public void recycle() {
		super.recycle();
		this.missileState = DefenseState.NEWBORN;
		this.stateTime = 0;
		this.blastCurrentRadius = 0;
		lastX = 0;
		lastY = 0;
		this.currentSpeed = 0;
	}

	@Override
	public void setOriginAndTarget(Vector3 origin, Vector3 target) {

		this.missileState = DefenseState.LAUNCHED;
		this.stateTime = 0;
		// The speed must be set before the base call, because that call scales the unit direction
		// by it.
		super.setSpeed(targetSpeed);
		super.setOriginAndTarget(origin, target);

		// Seeding these with the starting distances gives the first update something to compare
		// against.
		lastX = Math.abs(position.x - target.x);
		lastY = Math.abs(position.y - target.y);
		Assets.playSound(Assets.defenceLaunch);

	}

	@Override
	public void update(float deltaTime) {
		float minBlastRadius = 0.1f;
		// Both branches clamp currentSpeed to exactly 1, so launched motion uses the full
		// velocity.
		if (currentSpeed < 1) {
			currentSpeed = 1;
		} else if (currentSpeed > 1) {
			currentSpeed = 1;
		}
		if (this.missileState == DefenseState.LAUNCHED) {
			stateTime += deltaTime;
			position.add(velocity.x * deltaTime * currentSpeed, velocity.y
					* deltaTime * currentSpeed, 0);
			float curDiffX = Math.abs(position.x - target.x);
			float curDiffY = Math.abs(position.y - target.y);
			// Being within 0.01 on both axes counts as arrival.
			if ((curDiffX < 0.01) && (curDiffY < 0.01)) {
				explosion.setPosition(position.x, position.y);
				// explode
				this.missileState = DefenseState.EXPLODING;
				playExplosion();
				explosion.start();
				stateTime = 0;

			} else if ((curDiffX >= lastX) && (curDiffY >= lastY)) {
				// overshot, or flying straight up past it
				position.set(target.x, target.y, 0);
				explosion.setPosition(position.x, position.y);
				// explode
				this.missileState = DefenseState.EXPLODING;
				explosion.start();
				playExplosion();
				stateTime = 0;
			} else {
				// Both distances are still shrinking, so they are stored for the next frame's
				// comparison.
				lastX = curDiffX;
				lastY = curDiffY;
			}

		} else if (this.missileState == DefenseState.EXPLODING) {
			explosion.setPosition(position.x, position.y);

			stateTime += deltaTime;
			// Blast timeline: 0.5 s growing linearly to blastExtent, 0.4 s held, 0.3 s shrinking;
			// at stateTime 0.25 the radius is half the extent, and at 1.05 it is
			// (extent/0.3)*0.15, also half.
			if (stateTime < blastExpandTime) {
				// expanding
				blastCurrentRadius = (blastExtent / blastExpandTime) * stateTime;
			} else if (stateTime < (blastExpandTime + blastMaxTime)) {
				// steady state at max extent
				blastCurrentRadius = blastExtent;
			} else if (stateTime < (blastExpandTime + blastMaxTime + blastShrinkTime)) {
				// shrinking
				blastCurrentRadius = (blastExtent / blastShrinkTime)
						* ((blastExpandTime + blastMaxTime + blastShrinkTime) - stateTime);
				// While shrinking, the radius never drops below 0.1.
				blastCurrentRadius = blastCurrentRadius > minBlastRadius ? blastCurrentRadius
						: minBlastRadius;

			} else if (explosion.isComplete()) {
				// After 1.2 s the radius keeps its last value until the particle effect reports
				// that it is complete.
				this.missileState = DefenseState.DESTROYED;
				stateTime = 0;
			}
		}

	}

	private void playExplosion() {
		// Picks one of the three explosion sounds with equal chance.
		int i = random.nextInt(3) + 1;
		switch (i) {
		case 1:
			Assets.playSound(Assets.explosionSound1);
			break;
		case 2:
			Assets.playSound(Assets.explosionSound2);
			break;
		case 3:
			Assets.playSound(Assets.explosionSound3);
			break;
		}
	}
}
