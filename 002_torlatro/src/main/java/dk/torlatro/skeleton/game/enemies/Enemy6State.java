/*
 * Base for spiked-enemy states: no-op hooks, with the references filled by each subclass
 * constructor.
 */
package dk.torlatro.skeleton.game.enemies;

public class Enemy6State
{
	 protected Enemy6StateController mController;
	 protected Enemy6Data            mData;
	 protected Enemy6View            mView;

	 public void enter()
	 {
	 }

	 public void update()
	 {
	 }

	 public void exit()
	 {
	 }
}
