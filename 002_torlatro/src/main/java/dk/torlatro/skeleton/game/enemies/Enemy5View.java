/*
 * Animates and draws the flying enemy: a flight movie while alive and a single still image once
 * dead, both loaded in the constructor. Update advances only the flight movie. Draw converts the
 * 16.16 world position to screen pixels at a 2.5 scale, relative to the camera.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Enemy5View
{
	 protected Enemy5Data  mData;

	 public static final int STATE_ANIM_FLIGHT        = 0;
	 public static final int STATE_ANIM_DIE            = 1;
	 private int             mAnimState;
	 private Movie           mAnimFly;

	 public Enemy5View( Enemy5Data data )
	 {
		  mData = data;

		  mAnimFly = Movie.load( ( short ) 5352 );
		  mAnimFly.loadGfx();
		  PMImageManager.load( 49 );
	 }

	 public void update()
	 {
		  switch ( mAnimState )
		  {
				case STATE_ANIM_FLIGHT:
					 mAnimFly.update( Timer.mDt );
					 break;
				case STATE_ANIM_DIE:
					 break;
		  }
	 }

	 public void draw( Vector2 cameraRef )
	 {
		  Vector2 position = mData.getPositionRef();
		  Vector2 dimension = mData.getDimensionRef();
		  long worldX = ( ( position.mX * 5L ) >> 1 );
		  long worldY = ( ( position.mY * 5L ) >> 1 );
		  long cameraX = ( ( cameraRef.mX * 5L ) >> 1 );
		  long cameraY = ( ( cameraRef.mY * 5L ) >> 1 );
		  int sx = ( int ) ( ( worldX >> 16 ) - ( cameraX >> 16 ) );
		  int sy = ( int ) ( ( worldY >> 16 ) - ( cameraY >> 16 ) );

		  int width = 40;
		  int height = 40;
		  // Culls with a 40 by 40 box centred on sx and rising from sy, the sprite's bottom-centre
		  // anchor.
		  if ( Camera.isInside( sx - ( width >> 1 ), sy - height, width, height )	)
		  {
				boolean flipH = ( mData.getDirection() == Enemy5Data.DIRECTION_LEFT );
				switch ( mAnimState )
				{
					 case STATE_ANIM_FLIGHT:
						  mAnimFly.draw( sx, sy, flipH );
						  break;
					 case STATE_ANIM_DIE:
						  // The dead image is drawn without the facing flip used for the movie.
						  PMImageManager.draw( 49, sx, sy );

						  break;
				}
		  }
	 }

	 public void setAnimState( int state )
	 {
		  mAnimState = state;

		  // Rewinding on every change makes a later return to flight start from the first tick.
		  mAnimFly.gotoTick( 0 );
	 }
}
