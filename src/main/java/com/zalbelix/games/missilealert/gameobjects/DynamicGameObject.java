/*
 * Base for moving objects: it holds velocity, heading angle and target, and turns an origin and
 * target into a velocity along the line between them, scaled by the speed given to setSpeed.
 * Subclasses call setSpeed before setOriginAndTarget and implement update() to move.
 */
package com.zalbelix.games.missilealert.gameobjects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public abstract class DynamicGameObject extends GameObject {
	public final Vector3 velocity;
	public final Vector2 accel;
	public float angle;
	public float targetAngle;
	public Vector3 target;
	private float objectSpeed;

	public DynamicGameObject() {
		velocity = new Vector3();
		accel = new Vector2();
		target = new Vector3(0, 0, 0);
	}

	@Override
	public void recycle() {
		super.recycle();
		this.velocity.set(0, 0, 0);
		this.accel.set(0, 0);
		this.target.set(0, 0, 0);
		angle = 0;
		objectSpeed = 0;
	}

	public void setOriginAndTarget(Vector3 origin, Vector3 target,
			float initialAngle, Vector3 speed) {
		this.position.set(origin);
		this.target.set(target);
		this.velocity.x = speed.x;
		this.velocity.y = speed.y;
		this.angle = initialAngle;
	}

	public void setOriginAndTarget(Vector3 origin, Vector3 target) {
		this.position.set(origin);
		this.target.set(target);
		float x = this.position.x;
		float y = this.position.y;

		float deltax = target.x - x;
		float deltay = target.y - y;
		angle = calcAngle(this.position, target);
		targetAngle = angle;
		// The offset is normalised and scaled by objectSpeed: an offset of (3,4) has mag 5, so
		// speed 1.875 gives velocity (1.125, 1.5); an origin equal to the target gives mag 0 and
		// NaN components.
		float mag = (float) Math.sqrt(deltax * deltax + deltay * deltay);
		velocity.set((deltax / mag) * objectSpeed, (deltay / mag)
				* objectSpeed, 0);

	}

	/**
	 * atan2 of position minus target gives the angle in degrees, from -180 to 180, of the
	 * direction from the target back to the object.
	 */
	public float calcAngle(Vector3 position, Vector3 target) {
		return (float) Math.toDegrees(Math.atan2(position.y - target.y,
				position.x - target.x));
	}

	/**
	 * Writes the unit vector for the angle, times speed, into temp's x and y and returns temp; z
	 * is left as it was.
	 */
	public static Vector3 getVelocity(float angle, float speed, Vector3 temp) {
		temp.x = (float) Math.cos(Math.toRadians(angle));
		temp.y = (float) Math.sin(Math.toRadians(angle));
		temp.x *= speed;
		temp.y *= speed;

		return temp;
	}

	public void setSpeed(float targetSpeed) {
		this.objectSpeed = targetSpeed;
	}

	public abstract void update(float deltaTime);

}
