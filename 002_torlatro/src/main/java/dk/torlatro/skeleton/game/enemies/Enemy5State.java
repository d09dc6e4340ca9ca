/*
 * Base for flying-enemy states: subclasses override the no-op hooks and fill the references in
 * their constructors.
 */
package dk.torlatro.skeleton.game.enemies;

public class Enemy5State
{
	 protected Enemy5StateController mController;
	 protected Enemy5Data            mData;
	 protected Enemy5View            mView;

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
