/*
 * Base state with no-op enter, exit and update hooks; subclasses assign the three shared
 * references.
 */
package dk.torlatro.skeleton.game.pixeline;

public class PixelineState
{
	protected PixelineStateController mController;
	protected PixelineData mData;
	protected PixelineViewController mView;

	public PixelineState()
	{
	}

	public void enter()
	{
	}

	public void exit()
	{
	}

	public void update()
	{
	}
}
