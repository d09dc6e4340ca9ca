package dk.torlatro.skeleton.game;

import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.movieplayer.Movie;

/**
 * Movies shared by every disappearing platform of one size, one per fade stage; filled by
 * PlatformViewDisappearing while the world is built, then readied by postInit() and animated by
 * update() once a frame.
 */
public class PlatformAnimationCache
{
	/**
	 * Four fade stages per size. Stages left null are skipped by postInit() and update().
	 */
	public static Movie[] mDisappearingSmall = new Movie[4];
	public static Movie[] mDisappearingMedium = new Movie[4];
	public static Movie[] mDisappearingLarge = new Movie[4];

	public static void postInit()
	{
		postInit(mDisappearingSmall);
		postInit(mDisappearingMedium);
		postInit(mDisappearingLarge);
	}

	public static void update()
	{
		update(mDisappearingSmall);
		update(mDisappearingMedium);
		update(mDisappearingLarge);
	}

	private static void postInit(Movie[] movies)
	{
		for (int i = 0; i < movies.length; i++)
		{
			if (movies[i] != null)
			{
				movies[i].loadGfx();
				movies[i].gotoTick(0);
			}
		}
	}

	private static void update(Movie[] movies)
	{
		for (int i = 0; i < movies.length; i++)
		{
			if (movies[i] != null)
			{
				// Each shared movie advances once per frame here, not once per platform, so every
				// platform of a size shows the same frame.
				movies[i].update(Timer.mDt);
			}
		}
	}
}
