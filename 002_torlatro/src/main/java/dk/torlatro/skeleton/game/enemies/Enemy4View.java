/*
 * Draws and animates a fourth enemy type from its shared data. Callers set an animation state,
 * call update each frame, then call draw with the camera position. Idle, anticipate and spew use
 * still images, while dying and respawning play movies loaded once in the constructor. A flag is
 * set on entering respawn and cleared when that movie finishes, and isRespawnDone reports it.
 */
package dk.torlatro.skeleton.game.enemies;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.Camera;
import dk.torlatro.skeleton.math.Vector2;
import dk.torlatro.skeleton.movieplayer.Movie;

public class Enemy4View
{
	 protected Enemy4Data  mData;

	 public static final int STATE_ANIM_IDLE           = 0;
	 public static final int STATE_ANIM_ANTICIPATE     = 1;
	 public static final int STATE_ANIM_SPEW           = 2;
	 public static final int STATE_ANIM_DIE            = 3;
	 public static final int STATE_ANIM_RESPAWN        = 4;
	 private int             mAnimState;
	 private Movie           mAnimDie;
	 private Movie           mAnimRespawn;
	 /**
	  * False until a respawn begins, so isRespawnDone reports true before any respawn has
	  * happened.
	  */
	 private boolean         mRespawning;

	 public Enemy4View( Enemy4Data data )
	 {
		  mData = data;

		  mAnimDie = Movie.load( ( short ) -18826 );
		  mAnimDie.loadGfx();
		  mAnimRespawn = Movie.load( ( short ) -25938 );
		  mAnimRespawn.loadGfx();
	 }

	 public void update()
	 {
		  switch ( mAnimState )
		  {
				case STATE_ANIM_IDLE:
					 break;
				case STATE_ANIM_ANTICIPATE:
					 break;
				case STATE_ANIM_SPEW:
					 break;
				case STATE_ANIM_DIE:
					 mAnimDie.update( Timer.mDt );
					 break;
				case STATE_ANIM_RESPAWN:
					 mAnimRespawn.update( Timer.mDt );
					 // Only the respawn movie finishing clears the flag; switching to another
					 // state leaves it as it was.
					 if ( mAnimRespawn.isDone() )
						  mRespawning = false;
					 break;
		  }
	 }

	 public void draw( Vector2 cameraRef )
	 {
		  Vector2 position = mData.getPositionRef();
		  Vector2 dimension = mData.getDimensionRef();
		  // Positions are 16.16 fixed point. Multiplying by 5 and shifting right 1 scales by 2.5,
		  // then >>16 drops the fraction, so a world x of 10.0 (655360) becomes 1638400 and then
		  // pixel 25.
		  long worldX = ( ( position.mX * 5L ) >> 1 );
		  long worldY = ( ( position.mY * 5L ) >> 1 );
		  long cameraX = ( ( cameraRef.mX * 5L ) >> 1 );
		  long cameraY = ( ( cameraRef.mY * 5L ) >> 1 );
		  int sx = ( int ) ( ( worldX >> 16 ) - ( cameraX >> 16 ) );
		  int sy = ( int ) ( ( worldY >> 16 ) - ( cameraY >> 16 ) );

		  int width = 40;
		  int height = 80;
		  // direction 0 faces left; movies and still images flip the opposite way
		  boolean flipH = ( mData.getDirection() == 0 );
		  boolean flipV = !flipH;
		  // The 40 by 80 box is centred on sx and rises from sy, so the anchor is the sprite's
		  // bottom centre; nothing is drawn when the camera rejects the box.
		  if ( Camera.isInside( sx - ( width >> 1 ), sy - height, width, height )	)
		  {
				switch ( mAnimState )
				{
					 case STATE_ANIM_IDLE:
						  PMImageManager.draw( 45, sx, sy, flipV, 0 );
						  break;
					 case STATE_ANIM_ANTICIPATE:
						  PMImageManager.draw( 46, sx, sy, flipV, 0 );
						  break;
					 case STATE_ANIM_SPEW:
						  PMImageManager.draw( 47, sx, sy, flipV, 0 );
						  break;
					 case STATE_ANIM_DIE:
						  mAnimDie.draw( sx, sy, flipH );
						  break;
					 case STATE_ANIM_RESPAWN:
						  mAnimRespawn.draw( sx, sy, flipH );
						  break;
				}
		  }
	 }

	 public void setAnimState( int state )
	 {
		  mAnimState = state;

		  // Both movies are rewound on every state change, so returning to die or respawn always
		  // plays from the start.
		  mAnimDie.gotoTick( 0 );
		  mAnimRespawn.gotoTick( 0 );

		  switch ( mAnimState )
		  {
				case STATE_ANIM_IDLE:
					 break;
				case STATE_ANIM_ANTICIPATE:
					 break;
				case STATE_ANIM_SPEW:
					 break;
				case STATE_ANIM_DIE:
					 break;
				case STATE_ANIM_RESPAWN:
					 mRespawning = true;
					 break;
		  }
	 }

	 public boolean isRespawnDone()
	 {
		  return !mRespawning;
	 }
}
