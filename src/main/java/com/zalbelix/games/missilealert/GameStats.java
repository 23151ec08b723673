/*
 * Tracks one level's score and counters: cities left, enemy ICBMs and cluster ICBMs still to
 * deploy, and defense missiles left. The Level constructor fills every counter from the level. The
 * two int constructors set only score and cities, leaving the missile counters at zero. Scoring
 * methods add to score, while calcEndLevelScore adds the city and unused-missile bonuses without
 * changing score.
 */
package com.zalbelix.games.missilealert;

import com.zalbelix.games.missilealert.gameobjects.Level;

public class GameStats
{
	private static final int WARHEAD_DESTROYED_SCORE = 100;
    private static final int CLUSTER_WARHEAD_DESTROYED_SCORE = 100;
    private static final int UNDEPLOYED_WARHEAD_DESTROYED_SCORE = 110;
    public static final int UNUSED_MISSILE_BONUS = 50;
    public static final int CITY_SAVED_SCORE = 1000;

	private int score;
	private int citiesRemaining;
    public int getCitiesRemaining() {
        return citiesRemaining;
    }

    private int enemyIcbmsRemaining;
	private int defenseMissilesRemaining;
    private int enemyClusterIcbmsRemaining;
    public void destroyCity()
    {
        citiesRemaining--;
    }
	
	public GameStats()
    {

    }

    /**
     * The only constructor that sets the missile counters, each copied from the level's totals.
     */
    public GameStats(int currentScore, Level level) {
        score = currentScore;
        citiesRemaining = level.numCities;
        enemyIcbmsRemaining = level.numICBMs;
        defenseMissilesRemaining = level.numDefenseMissles;
        enemyClusterIcbmsRemaining = level.numClusterWarheads;

    }

    public GameStats(int citiesRemaining)
	{
		// Delegates with a starting score of 0.
		this(0, citiesRemaining);
	}
	
	public GameStats(int currentScore, int citiesRemaining)
	{
		score = currentScore;
		this.citiesRemaining = citiesRemaining;
	}
	
	public int getScore()
	{
		return score;
	}

    public void setScore(int i)
    {
        score = i;
    }

	public int defenseMissilesRemaining()
	{
		return defenseMissilesRemaining;
	}
	
	public void useDefenseMissile()
	{
		// Stops at zero, so extra calls leave the count at 0 instead of going negative. The two
		// deploy counters below work the same way.
		if(defenseMissilesRemaining > 0)
			defenseMissilesRemaining--;
	}

    public void enemyMissileDeployed()
    {
        if(enemyIcbmsRemaining > 0)
            enemyIcbmsRemaining--;
    }

    public void enemyClusterMissileDeployed()
    {
        if(enemyClusterIcbmsRemaining > 0)
            enemyClusterIcbmsRemaining--;
    }

    public int enemyMissilesLeft()
    {
        return enemyIcbmsRemaining;
    }

    public int enemyClusterMissilesLeft()
    {
        return enemyClusterIcbmsRemaining;
    }

    public void addScoreWarhead()
    {
        score += WARHEAD_DESTROYED_SCORE;
    }

    public void addScoreClusterWarhead(int num)
    {
        // Each warhead still aboard is worth 110 on top of the cluster's 100. With 3 aboard: 3 *
        // 110 + 100 = 430. With none aboard: 100.
        score += num * UNDEPLOYED_WARHEAD_DESTROYED_SCORE + CLUSTER_WARHEAD_DESTROYED_SCORE;
    }

	public int calcEndLevelScore()
	{
		// Example: score 2500 with 4 cities and 6 missiles left gives 2500 + 4 * 1000 + 6 * 50 =
		// 6800.
		return score + citiesRemaining * CITY_SAVED_SCORE + defenseMissilesRemaining * UNUSED_MISSILE_BONUS;
	}
}
