package com.zalbelix.games.missilealert.gameobjects;

import java.util.ArrayList;

/**
 * Keeps freed objects for reuse, so play allocates nothing once the pools are primed.
 */
public class GameObjectPool<T> {
	public interface PoolObjectFactory<T> {
		public T createObject();
	}

	private final ArrayList<T> freeObjects;
	private final PoolObjectFactory<T> factory;
	private final int maxSize;

	public GameObjectPool(PoolObjectFactory<T> factory, int maxSize) {
		this.factory = factory;
		this.maxSize = maxSize;
		this.freeObjects = new ArrayList<T>(maxSize);
	}

	/**
	 * Hands back a freed object if there is one, else makes a new one with the factory.
	 */
	public T newObject() {
		if (freeObjects.isEmpty()) {
			return factory.createObject();
		}
		return freeObjects.remove(freeObjects.size() - 1);
	}

	/**
	 * Keeps the object while fewer than maxSize are kept; past that it is dropped.
	 */
	public void free(T object) {
		if (freeObjects.size() < maxSize) {
			freeObjects.add(object);
		}
	}
}
