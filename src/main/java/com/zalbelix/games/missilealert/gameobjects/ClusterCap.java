/*
 * A detachable cap for a cluster missile: once placed with setPositionAndVelocity or detached,
 * update() fades it out over two seconds while it drifts and spins, then marks it REMOVED;
 * recycle() returns it to ATTACHED for reuse.
 */
package com.zalbelix.games.missilealert.gameobjects;

import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.Assets;

public class ClusterCap extends DynamicGameObject {
	public static enum State {
		ATTACHED, DETACHED, REMOVED
	}

	public float rotation;
	public float alpha;
	public State state;
	private final float duration = 2;

	public ClusterCap() {

	}

	public void setPositionAndVelocity(Vector3 vec, Vector3 vel, float angle) {
		this.state = State.DETACHED;
		this.position.set(vec);
		this.velocity.set(vel);
		this.angle = angle;
		// Spin rate is a random 40 to 59 degrees per second, with a random sign choosing the
		// direction.
		rotation = Assets.random.nextInt(20) + 40;
		rotation *= Assets.random.nextBoolean() ? -1 : 1;
		alpha = 1;
	}

	@Override
	public void recycle() {
		this.state = State.ATTACHED;
		rotation = 0;
		alpha = 0;
		super.recycle();
	}

	public boolean isDetached() {
		return this.state == State.DETACHED;
	}

	public void detach() {
		if (this.state != State.DETACHED) {
			this.state = State.DETACHED;
			alpha = 1;
		}
	}

	@Override
	public void update(float deltaTime) {
		if (state == State.DETACHED) {
			// Alpha drops 0.5 per second from 1, so the cap lasts two seconds, drifting at three
			// quarters of the velocity it inherited.
			if ((alpha - (deltaTime / 2)) <= 0) {
				alpha = 0;
				state = State.REMOVED;
			} else {
				alpha -= (deltaTime / 2);
				angle += rotation * deltaTime;
				position.add(velocity.x * deltaTime * 0.75f, velocity.y
						* deltaTime * 0.75f, 0);

			}

		}

	}

}
