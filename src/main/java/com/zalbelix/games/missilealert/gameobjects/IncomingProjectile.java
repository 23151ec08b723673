/*
 * Queries a projectile answers about arriving, exploding and its target point.
 */
package com.zalbelix.games.missilealert.gameobjects;

import com.badlogic.gdx.math.Vector3;

public interface IncomingProjectile {

	public abstract boolean atTarget();
	public abstract boolean isExploding();
	public abstract Vector3 getTarget();
}
