/*
 * Models one incoming enemy missile as a state machine that update drives once per frame with the
 * elapsed seconds. A launch through setOriginAndTarget puts it in LAUNCHED and flies it straight
 * until it reaches or passes its target. If its heading differs from targetAngle, it instead
 * brakes to a halt, turns in 5-degree steps and relaunches from where it stopped. destroy switches
 * it to a particle disintegration that ends in DESTROYED, and recycle returns the fields to their
 * starting values so the object can be launched again.
 */
package com.zalbelix.games.missilealert.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.zalbelix.games.missilealert.Assets;

public class EnemyICBM extends DynamicGameObject {
	/**
	 * Speed in pixels per second; setSpeed hands it to the parent in metres.
	 */
	float speed = 100f;
	public State missileState = State.NEWBORN;
	/**
	 * A 0.2 by 0.2 box centred on position; recalcBounds keeps it centred as the missile moves.
	 */
	public final Rectangle bounds = new Rectangle(-.1f, -.1f, .2f, .2f);
	public ParticleEffect destroying = new ParticleEffect(Assets.warheadDestroyed);
	/**
	 * Last absolute x and y distances to the target; a frame where both grow means the missile has
	 * flown past it.
	 */
	private float lastDiffX = 0f;
	private float lastDiffY = 0f;
	float reverseThrustTargetAngle = 0;
	float targetAngle = 0;
	
	// How long the current state has lasted
	public float stateTime = 0f;
	
	/**
	 * Multiplier on velocity: 1 is full speed, it falls to 0 while braking, and it climbs back at
	 * 0.2 per second after the turn.
	 */
	private float acceleration = 1f;
	public boolean fromCluster = false;
	
	private boolean boosting = false;
	
	// City the missile is targeted at, or null
	public City targetCity = null;
	
	public boolean isBoosting() {
		return boosting;
	}
	
	public void setBoosting(boolean boosting) {
		this.boosting = boosting;
	}
	
	@Override
	public void recycle() {
		super.recycle();
		
		missileState = State.NEWBORN;
		bounds.set(-.1f, -.1f, .2f, .2f);
		destroying.setPosition(-20f, -20f);
		
		lastDiffX = 0f;
		lastDiffY = 0f;
		
		reverseThrustTargetAngle = 0;
		targetAngle = 0;
		stateTime = 0f;
		acceleration = 1f;
		
		fromCluster = false;
		boosting = false;
		
		targetCity = null;
		
		// Resetting each emitter, with the off-screen position set above, lets a later destroy
		// play the effect from its start.
		Array<ParticleEmitter> pe = destroying.getEmitters();
		for (int i = 0; i < pe.size; i++) {
			pe.get(i).reset();
		}
	}
	
	public enum State {
		NEWBORN, LAUNCHED, TURNING_TO_STOP, TURNING_TO_BOOST, REENTRY, AT_TARGET, EXPLODING, DISINTEGRATING, DESTROYED
	};
	
	public void setOriginAndTarget(Vector3 origin, City city) {
		this.targetCity = city;
		setOriginAndTarget(origin, city.position);
		
		lastDiffX = Math.abs(position.x - target.x);
		lastDiffY = Math.abs(position.y - target.y);
	}
	
	@Override
	public void setOriginAndTarget(Vector3 origin, Vector3 target) {
		missileState = State.LAUNCHED;
		stateTime = 0f;
		recalcBounds();
		
		// Pushes the stored pixel speed to the parent in metres before the parent's
		// setOriginAndTarget runs.
		setSpeed(speed);
		
		super.setOriginAndTarget(origin, target);
		
		// Seeds the distances that the overshoot test in update compares against.
		lastDiffX = Math.abs(position.x - target.x);
		lastDiffY = Math.abs(position.y - target.y);
		// Matching targetAngle to angle makes the next update take the straight-flight branch.
		this.targetAngle = this.angle;
	}
	
	/**
	 * Unlike the two-argument form, this does not set targetAngle or the last distances, so update
	 * picks its branch from whatever angle the parent leaves.
	 */
	public void setOriginAndTarget(Vector3 origin, City city, float initialAngle, Vector3 speed) {
		missileState = State.LAUNCHED;
		stateTime = 0f;
		recalcBounds();
		this.targetCity = city;
		super.setOriginAndTarget(origin, city.position, initialAngle, speed);
	}
	
	@Override
	public void update(float delta) {
		if (missileState == State.LAUNCHED && this.targetAngle == this.angle) {
			// After a turn, acceleration starts at 0 and climbs 0.2 per second, taking 5 seconds
			// to reach full speed; boosting stays true while it climbs.
			if (acceleration < 1f) {
				boosting = true;
				acceleration += (delta * 0.2f);
				if (acceleration > 1f) {
					acceleration = 1f;
					boosting = false;
				}
			}
			// Normal missile flight
			position.add(velocity.x * delta * acceleration, velocity.y * delta * acceleration, 0);
			recalcBounds();
			stateTime += delta;
			
			//Check if we have reached our target yet
			float curDiffX = Math.abs(position.x - target.x);
			float curDiffY = Math.abs(position.y - target.y);
			// Within 0.01 on both axes counts as arrival; otherwise both distances growing counts
			// as overshoot, e.g. x going from 0.3 to 0.4 while y goes from 0.2 to 0.25.
			if (curDiffX < 0.01 && curDiffY < 0.01) {
				missileState = State.AT_TARGET;
				stateTime = 0f;
			// if we have passed our target then we are at it..
			} else if (curDiffX > lastDiffX && curDiffY > lastDiffY) {
				missileState = State.AT_TARGET;
				stateTime = 0f;
			// No, still travelling to target.
			} else {
				lastDiffX = curDiffX;
				lastDiffY = curDiffY;
			}
		} else if (missileState == State.LAUNCHED && this.targetAngle != this.angle) {
			position.add(velocity.x * delta, velocity.y * delta, 0);
			recalcBounds();
			// Reverse heading is wrapped to at most 360: 270 becomes 450, then 90.
			reverseThrustTargetAngle = this.angle + 180;
			if (reverseThrustTargetAngle > 360) {
				reverseThrustTargetAngle = reverseThrustTargetAngle - 360;
			}
			missileState = State.TURNING_TO_STOP;
			stateTime = 0f;
		} else if (missileState == State.TURNING_TO_STOP) {
			
			// Brakes at 1 per second, clamped at 0, so from full speed the missile stops after one
			// second and then starts turning.
			if ((acceleration - (delta * 1f)) <= 0f) {
				acceleration = 0f;
			} else { 
				acceleration -= (delta * 1f);
			}
			position.add(velocity.x * delta * acceleration, velocity.y * delta * acceleration, 0);
			recalcBounds();
			stateTime += delta;
			if (acceleration == 0f) {
				missileState = State.TURNING_TO_BOOST;
				stateTime = 0f;
			}
		} else if (missileState == State.TURNING_TO_BOOST) {
			// Turn 5 degrees per update until we are back on track
			if (stateTime == 0f) {
				targetAngle = this.calcAngle(position, target);
			}
			stateTime += delta;
			// Steps 5 degrees per frame, not per second, and snaps once within 5; angles are
			// compared as plain numbers, so 10 to 22 goes 15, 20, then 22.
			if (targetAngle > angle) {
				if ((targetAngle - angle) < 5) {
					angle = targetAngle;
					// Relaunching reads targetCity.position, so this state needs a non-null
					// targetCity or it throws NullPointerException.
					this.setOriginAndTarget(position, this.targetCity);
				} else {
					angle += 5;
				}
			} else {
				if ((angle - targetAngle) < 5) {
					angle = targetAngle;
					this.setOriginAndTarget(position, this.targetCity);
				} else {
					angle -= 5;
				}
			}
		} else if (missileState == State.EXPLODING) {
			stateTime += delta;
		} else if (missileState == State.DISINTEGRATING) {
			stateTime += delta;
			
			// The effect works in pixels, so the position in metres is scaled each frame until the
			// effect completes, and then the missile becomes DESTROYED.
			if (destroying.isComplete()) {
				missileState = State.DESTROYED;
			} else {
				destroying.setPosition(	position.x * Assets.PIXELS_PER_METER, 
										position.y * Assets.PIXELS_PER_METER);
				destroying.update(delta);
			}
		}
	}
	
	@Override
	public void setSpeed(float speed) {
		this.speed = speed;
		// The stored speed is in pixels per second, and super receives it in metres, e.g. 100
		// becomes 0.625.
		super.setSpeed(this.speed * Assets.METERS_PER_PIXEL);
	}

	private void recalcBounds() {
		bounds.x = this.position.x - .1f;
		bounds.y = this.position.y - .1f;
	}
	
	public void setFromCluster(boolean fromCluster) {
		this.fromCluster = fromCluster;
	}

	/**
	 * Starts disintegration from any state, restarting the timer, and vibrates for 50 ms when
	 * vibration is on.
	 */
	public void destroy() {
		stateTime = 0f;
		missileState = State.DISINTEGRATING;
		destroying.start();
		if (Assets.vibrationOn) {
			Gdx.input.vibrate(50);
		}
	}
}
