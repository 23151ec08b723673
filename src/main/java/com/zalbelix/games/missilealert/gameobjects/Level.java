/*
 * Holds one level's settings: counts of cities, enemy and defence missiles, the cluster warhead
 * options, whether bombers appear, enemy speeds and the launch interval range.
 */
package com.zalbelix.games.missilealert.gameobjects;

public class Level {
	public final int levelNumber;
	public final int numCities;	
	public final int numICBMs;	
	public final int numDefenseMissles;
	public final boolean clusterWarheads;
	public final int warheadsPerCluster;
	/**
	 * The only non-final field, so the cluster warhead count can change after construction.
	 */
	public int numClusterWarheads;
	public final boolean bombers;
	// The speed of the launched ICBMs
	public final int icbmSpeed;
	public final int clusterSpeed;
	// The length between launches
	public final float timeBetweenMisslesMin;
	public final float timeBetweenMisslesMax;

	/**
	 * Arguments are stored as given, with no checks; numWarheadsInCluster goes into
	 * warheadsPerCluster.
	 */
	public Level(int levelNumber, int numCities, int numICBMs, int numDefenseMissles, boolean clusterWarheads, int numWarheadsInCluster, int numClusterWarheads, boolean bombers, int icbmSpeed, int clusterSpeed, float timeBetweenMisslesMin, float timeBetweenMisslesMax) {
		this.levelNumber = levelNumber;
		this.numCities = numCities;
		this.numICBMs = numICBMs;
		this.numDefenseMissles = numDefenseMissles;
		this.clusterWarheads = clusterWarheads;
		this.warheadsPerCluster = numWarheadsInCluster;
		this.numClusterWarheads = numClusterWarheads;
		this.bombers = bombers;
		this.icbmSpeed = icbmSpeed;
		this.clusterSpeed = clusterSpeed;
		this.timeBetweenMisslesMin = timeBetweenMisslesMin;
		this.timeBetweenMisslesMax = timeBetweenMisslesMax;
	}
	
	
}
