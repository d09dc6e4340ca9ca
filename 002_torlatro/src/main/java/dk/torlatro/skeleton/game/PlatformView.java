package dk.torlatro.skeleton.game;

import dk.torlatro.skeleton.math.Vector2;

/**
 * Base of the platform views that Platform.generateView() chooses: holds the platform's data,
 * animates in update() and draws relative to the camera position in draw().
 */
public abstract class PlatformView
{
	/**
	 * This base never assigns it, so it stays null unless a subclass sets it.
	 */
	protected PlatformData mData;

	/**
	 * Views without animations keep this empty update.
	 */
	public void update()
	{
	}

	public abstract void draw(Vector2 pos);
}
