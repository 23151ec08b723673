/*
 * Tracks one city's condition: it starts ALIVE, nuke() moves it to EXPLODING with a sound and
 * optional vibration, and update() then advances the nuclear explosion particle effect, which sits
 * at the city's world position converted to pixels.
 */
package com.zalbelix.games.missilealert.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.Assets;

public class City extends GameObject {
	public static enum CityState {
		ALIVE, EXPLODING, NUKED
	}

	public CityState citystate;
	public float stateTime;
	public ParticleEffect exp;

	public City(Vector3 position) {
		super();
		this.position.set(position);
		this.citystate = CityState.ALIVE;

		exp = new ParticleEffect(Assets.nuclearExplosionEffect);

		exp.setPosition(this.position.x * Assets.PIXELS_PER_METER,
				this.position.y * Assets.PIXELS_PER_METER);
	}

	public void update(float deltaTime) {
		stateTime += deltaTime;
		if (citystate == CityState.EXPLODING) {
			exp.update(deltaTime);
		}
	}

	public void nuke() {
		// Repeated hits while already EXPLODING are ignored, so the sound, the vibration and the
		// stateTime reset happen only on the first.
		if (citystate != CityState.EXPLODING) {
			this.citystate = CityState.EXPLODING;
			Assets.playSound(Assets.nukeSound);

			if(Assets.vibrationOn)
				Gdx.input.vibrate(new long[]{0,150,50,50,50},-1);

			stateTime = 0;
		}
	}
}
