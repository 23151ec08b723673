/*
 * An enemy missile that flies at a target; after deploy() it slows to a stop, turns a quarter
 * circle, and spends warheads through launchWarhead() until none remain, then fades out with a
 * particle effect. update() runs the state machine from LAUNCHED through SLOWING, TURNING and
 * DEPLOYING to DESTRUCTING and DESTROYED, ending early within two pixels of the target. destroy()
 * switches to DISINTEGRATING instead, and the cap released by deploy() is updated every frame.
 */
package com.zalbelix.games.missilealert.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.zalbelix.games.missilealert.Assets;

public class EnemyClusterICBM extends DynamicGameObject {
	public static enum ClusterState {
		NEWBORN, LAUNCHED, REENTRY, SLOWING, TURNING, DEPLOYING, DESTRUCTING, DISINTEGRATING, DESTROYED
	}

	final int speed = 150;
	public ClusterCap cap;

	/**
	 * Speed factor used while SLOWING; it drops from 1 to 0 over one second.
	 */
	private float accel = 1;
	public float stateTime;
	public int warheadsRemaining;
	/**
	 * A 0.2 by 0.2 box centred on position, re-centred each frame in the flying, slowing, turning
	 * and deploying states.
	 */
	public final Rectangle bounds;
	public ClusterState clusterState;
	public float lastLaunch;
	public boolean turningCW;
	/**
	 * Zero means no turn target has been chosen yet; TURNING picks one on its first frame.
	 */
	private float targetAngle;
	public float deploytime;
	public float alpha;
	public ParticleEffect destroying;
	/**
	 * Spin rate in degrees per second used while DESTRUCTING; its sign is randomised at launch.
	 */
	private float rotation;

	public EnemyClusterICBM() {
		cap = new ClusterCap();
		stateTime = 0;
		warheadsRemaining = 0;
		bounds = new Rectangle(-0.1f, -0.1f, 0.2f, 0.2f);
		clusterState = ClusterState.NEWBORN;
		lastLaunch = 0f;
		turningCW = true;
		this.targetAngle = 0;
		this.deploytime = Assets.random.nextFloat() * 2.5f + 0.5f;
		this.alpha = 1;
		this.destroying = new ParticleEffect(Assets.warheadDestroyed);
		this.rotation = 50;
	}

	@Override
	public void recycle() {
		super.recycle();
		this.cap.recycle();
		accel = 1;
		stateTime = 0;
		warheadsRemaining = 0;
		bounds.set(-0.1f, -0.1f, 0.2f, 0.2f);
		clusterState = ClusterState.NEWBORN;
		lastLaunch = 0f;
		turningCW = true;
		this.targetAngle = 0;
		this.deploytime = Assets.random.nextFloat() * 3.0f + 1.0f;
		this.alpha = 1;
		// Resetting each emitter lets the reused particle effect play again from the start.
		Array<ParticleEmitter> pe = destroying.getEmitters();
		for (int i = 0; i < pe.size; i++) {
			pe.get(i).reset();
		}
		this.rotation = 50;

	}

	public void setNumberOfWarheads(int num) {
		this.warheadsRemaining = num;
	}

	@Override
	public void setOriginAndTarget(Vector3 origin, Vector3 target) {
		stateTime = 0;
		this.clusterState = ClusterState.LAUNCHED;
		// Converts the 150 pixels-per-second speed into world units before the base class builds
		// the velocity.
		super.setSpeed(speed / Assets.PIXELS_PER_METER);
		super.setOriginAndTarget(origin, target);
		bounds.x = position.x - 0.1f;
		bounds.y = position.y - 0.1f;
		rotation *= Assets.random.nextBoolean() ? -1 : 1;

	}

	@Override
	public void update(float deltaTime) {
		stateTime += deltaTime;
		if (clusterState == ClusterState.LAUNCHED
				|| clusterState == ClusterState.REENTRY) {
			position.add(velocity.x * deltaTime, velocity.y * deltaTime, 0);
			bounds.x = position.x - 0.1f;
			bounds.y = position.y - 0.1f;
			// Coming within two pixels of the target on both axes ends the missile.
			if ((Math.abs(position.x - target.x) < Assets.METERS_PER_PIXEL * 2f)
					&& (Math.abs(position.y - target.y) < Assets.METERS_PER_PIXEL * 2f)) {
				clusterState = ClusterState.DESTROYED;
				System.out.println("Destroying Cluster due to bounds check in 'LAUNCHED' ");
				stateTime = 0;
			}
		} else if (clusterState == ClusterState. SLOWING) {
			// accel falls by 1 per second, so the missile coasts to a stop in one second at up to
			// 80% of its velocity, and then TURNING starts.
			this.accel -= 1 * deltaTime;
			if (this.accel < 0) {
				this.accel = 0;
			}
			position.add(
					velocity.x * deltaTime * 0.80f * this.accel,
					velocity.y * deltaTime * 0.80f * this.accel,
					0);
			bounds.x = position.x - 0.1f;
			bounds.y = position.y - 0.1f;
			if ((Math.abs(position.x - target.x) < Assets.METERS_PER_PIXEL * 2f)
					&& (Math.abs(position.y - target.y) < Assets.METERS_PER_PIXEL * 2f)) {
				System.out.println("Destroying Cluster due to bounds check in 'SLOWING' ");
				clusterState = ClusterState.DESTROYED;
				stateTime = 0;
			} else if (this.accel == 0) {
				clusterState = ClusterState.TURNING;
				stateTime = 0;
			}
		} else if (clusterState == ClusterState.TURNING) {
			if (targetAngle == 0) {
				// Aims a quarter turn from the current angle and wraps it above zero: angle 45
				// gives 135, while angle -120 gives -30 and then 330.
				if (angle > 90) {
					targetAngle = angle - 90;
				} else {
					targetAngle = angle + 90;
				}

				if (targetAngle <= 0)
					targetAngle += 360;
			} else if (targetAngle > angle) {
				// anti clockwise
				turningCW = false;
				// Turns at 100 degrees per second without passing the target, so a 90-degree turn
				// takes 0.9 s; once angle equals targetAngle, the next frame switches to
				// DEPLOYING.
				if ((angle + (100 * deltaTime)) >= targetAngle) {
					angle = targetAngle;
				} else {
					angle += (100 * deltaTime);
				}

			} else if (targetAngle < angle) {
				// clockwise
				turningCW = true;
				if ((angle - (100 * deltaTime)) <= targetAngle) {
					angle = targetAngle;
				} else {
					angle -= (100 * deltaTime);
				}

			} else {
				clusterState = ClusterState.DEPLOYING;
				stateTime = 0;
			}
			bounds.x = position.x - 0.1f;
			bounds.y = position.y - 0.1f;
			if ((Math.abs(position.x - target.x) < Assets.METERS_PER_PIXEL * 2f)
					&& (Math.abs(position.y - target.y) < Assets.METERS_PER_PIXEL * 2f)) {
				System.out.println("Destroying Cluster due to bounds check in 'AFTERTURNING' ");
				clusterState = ClusterState.DESTROYED;
				stateTime = 0;
			}
		} else if (clusterState == ClusterState.DEPLOYING) {
			bounds.x = position.x - 0.1f;
			bounds.y = position.y - 0.1f;
			if ((Math.abs(position.x - target.x) < Assets.METERS_PER_PIXEL * 2f)
					&& (Math.abs(position.y - target.y) < Assets.METERS_PER_PIXEL * 2f)) {
				System.out.println("Destroying Cluster due to bounds check in 'DEPLOYING' ");
				clusterState = ClusterState.DESTROYED;
				stateTime = 0;
			} else if (warheadsRemaining <= 0) {
				clusterState = ClusterState.DESTRUCTING;
				stateTime = 0;
				destroying.setPosition(position.x * Assets.PIXELS_PER_METER, position.y * Assets.PIXELS_PER_METER);
				destroying.start();
			}

		} else if (clusterState == ClusterState.DESTRUCTING) {
			// Alpha falls by 2 per second, so the fade lasts at most half a second, and the
			// particle effect finishing first ends it sooner.
			if ((alpha - (deltaTime * 2)) <= 0) {
				alpha = 0;
				clusterState = ClusterState.DESTROYED;
			} else {
				alpha -= (deltaTime * 2);
				angle += rotation * deltaTime;
				destroying.setPosition(position.x * Assets.PIXELS_PER_METER, position.y * Assets.PIXELS_PER_METER);
				destroying.update(deltaTime);
			}

			if ((this.destroying.isComplete())) {
				clusterState = ClusterState.DESTROYED;
			}

		} else if (clusterState == ClusterState.DISINTEGRATING) {
			if ((this.destroying.isComplete())) {
				clusterState = ClusterState.DESTROYED;
			} else {
				destroying.setPosition(position.x * Assets.PIXELS_PER_METER,
						position.y * Assets.PIXELS_PER_METER);

				destroying.update(deltaTime);

			}

		}

		// The cap keeps updating in every state, including DESTROYED.
		cap.update(deltaTime);

	}

	public void destroy() {
		clusterState = ClusterState.DISINTEGRATING;
		stateTime = 0;
		destroying.start();
		if(Assets.vibrationOn)
			Gdx.input.vibrate(50);
	}

	public void deploy() {
		clusterState = ClusterState.SLOWING;
		// The cap starts from the missile's current position, velocity and angle.
		this.cap.setPositionAndVelocity(this.position, this.velocity, this.angle);
		this.cap.detach();
		stateTime = 0;
		// stateTime was just zeroed, so lastLaunch starts at 0 for the deploy phase.
		lastLaunch = stateTime;
	}

	public void launchWarhead() {
		// Calls with no warheads left do nothing; otherwise lastLaunch records the time within the
		// current state.
		if (warheadsRemaining > 0) {
			Assets.playSound(Assets.deploySound);
			warheadsRemaining--;
			lastLaunch = stateTime;
		}
	}

}
