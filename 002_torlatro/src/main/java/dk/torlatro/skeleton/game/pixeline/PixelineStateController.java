/*
 * Drives the player character each frame. update first advances a small queue of events, then lets
 * the active state object update. While the character is on a ground surface, update moves it
 * along the current surface segment by its horizontal velocity, then pushes it back out of tiles
 * and world bounds. Last, it starts the death sequence once the character falls below the world.
 * All state objects are built once, share the same data and view, and are swapped by
 * requestStateChange, which calls exit on the old state and enter on the new one.
 */
package dk.torlatro.skeleton.game.pixeline;

import dk.torlatro.skeleton.GameState;
import dk.torlatro.skeleton.SoundBuffer;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.game.ScriptHelper;
import dk.torlatro.skeleton.game.Surface;
import dk.torlatro.skeleton.game.SurfaceIntersectionResult;
import dk.torlatro.skeleton.game.World;
import dk.torlatro.skeleton.math.AABB;
import dk.torlatro.skeleton.math.Vector2;

public class PixelineStateController
{
	private PixelineData mData;
	private PixelineViewController mView;

	/**
	 * State IDs passed to requestStateChange. STATE_VOID is held only between its assignment in
	 * the constructor and setInitialState. STATE_RUNNING maps to either the running or the
	 * slippery state object.
	 */
	public static final int STATE_VOID						= -1;
	public static final int STATE_IDLE						= 0;
	public static final int STATE_RUNNING					= 1;
	public static final int STATE_BRAKING					= 2;
	public static final int STATE_JUMPING					= 3;
	public static final int STATE_DYING						= 4;
	public static final int STATE_WINNING					= 5;
	private int				mActiveStateID;

	/**
	 * Set by setInitialState before the constructor returns, so update and requestStateChange can
	 * call it without a null check.
	 */
	private PixelineState	mActiveState;
	private PixelineStateIdle		mStateIdle;
	private PixelineStateRunning		mStateRunning;
	private PixelineStateSlippery	mStateSlippery;
	private PixelineStateBraking		mStateBraking;
	private PixelineStateJumping		mStateJumping;
	private PixelineStateDying		mStateDying;
	private PixelineStateWinning	mStateWinning;
	
	/**
	 * Scratch box reused by every world.collisionTest call; after a hit it holds the tile bounds
	 * that the push-out distances are measured against.
	 */
	private AABB					mTileAABB;
	
	/**
	 * Capacity of the pending event arrays; pushEvent writes at index mNumEvents, so this many
	 * events can wait at once.
	 */
	private static final int EVENT_QUEUE_SIZE 				= 32;
	private static final int EVENT_VOID 					= -1;
	public static final int EVENT_CHANGE_TOTEM				= 0;
	public static final int EVENT_TIMER						= 1;
	public static final int EVENT_WAIT_ANIM					= 2;
	public static final int EVENT_WAIT_ANIM_RESET_STATE		= 3;
	public static final int EVENT_ENABLE_INVULNERABILITY	= 4;
	public static final int EVENT_DISABLE_INVULNERABILITY	= 5;
	public static final int EVENT_ENABLE_BLINK				= 6;
	public static final int EVENT_DISABLE_BLINK				= 7;

	/**
	 * mEventQueue and mEventParams are parallel arrays with the head at index 0; mNumEvents counts
	 * the pending entries.
	 */
	private int					mNumEvents;
	private int[]				mEventQueue;
	private int[]				mEventParams;

	// active command state
	private int					mEventType;
	/**
	 * For a timer event this holds the remaining time, counted down each frame. For the animation
	 * waits it is overwritten with the view's anim tick.
	 */
	private int					mEventParam;
	
	public PixelineStateController( PixelineData _data, PixelineViewController _view, Vector2 _initialPosition )
	{
		mData = _data;
		mView = _view;
		
		mData.setPosition( _initialPosition );
		// Previous position starts equal to the current one, so the first frame has no jump
		// between the two.
		mData.setPositionPrev( _initialPosition );

		mStateIdle = new PixelineStateIdle( mData, mView, this );
		mStateRunning = new PixelineStateRunning( mData, mView, this );
		mStateSlippery = new PixelineStateSlippery( mData, mView, this );
		mStateBraking = new PixelineStateBraking( mData, mView, this );
		mStateJumping = new PixelineStateJumping( mData, mView, this );
		mStateDying = new PixelineStateDying( mData, mView, this );
		mStateWinning = new PixelineStateWinning( mData, mView, this );
		
		mTileAABB = new AABB();
		
		mActiveStateID = STATE_VOID;
		
		mNumEvents = 0;
		mEventQueue = new int[ EVENT_QUEUE_SIZE ];
		mEventParams = new int[ EVENT_QUEUE_SIZE ];
		for( int i = 0; i < EVENT_QUEUE_SIZE; ++i )
		{
			mEventQueue[ i ] = EVENT_VOID;
			mEventParams[ i ] = 0;
		}
		
		mEventType = EVENT_VOID;
		mEventParam = 0;
		
		// Must run last: it needs the state objects built and the start position set.
		setInitialState();
	}
	
	public void update()
	{
		Vector2 position = mData.getPositionRef();
		Vector2 velocity = mData.getVelocityRef();
		Vector2 dimension = mData.getDimensionRef();

		World world = mData.getWorldRef();

		// backup position
		mData.setPositionPrev( position );

		int halfPlayerDimensionX = ( dimension.mX >> 1 );

		{
			// Events run before the state update, so a finished wait that re-enters the state
			// takes effect in the same frame.
			updateEvent();
		
			// The state may change state here, for example idle to jumping clears the on-ground
			// flag, so the surface-walking block below is skipped this frame.
			mActiveState.update();
			
			// check if we are anchored onto something
			if( mData.isOnGround() )
			{
				// handle horizontal movement on surfaces

				// current position on the surface
				Surface surface = mData.getSurfaceRef();
				// A non-solid surface can't hold the character, so it switches to the airborne
				// jumping state.
				if( !surface.getSolidity() )
				{
					// surface is not solid, fall through
					requestStateChange( STATE_JUMPING );
				}
				else
				{
					int segment = mData.getSurfaceIndex();
					int segmentOffset = mData.getSurfaceOffset();

					// half width of current surface
					int halfSurfaceDimensionX = ( dimension.mX >> 1 ) ;

					// projected position along surface
					int projectedOffset = segmentOffset + velocity.mX;

					// padded diff
					int diffHalfDimension = ( halfPlayerDimensionX - halfSurfaceDimensionX );

					// The first segment spans only 0 to halfSurfaceDimensionX. Example: with a
					// half width of 8, offset 6 and velocity 4, the offset becomes 10, which is
					// above 8, so the character moves to segment 1 at offset 2. Going below 0
					// walks off the left end.
					if( segment == 0 )
					{
						// first segment
						// special case for first segment (1st segment is half width of the others)
						// reverse offset
						projectedOffset -= diffHalfDimension;
						if( projectedOffset < 0 )
						{
							requestStateChange( STATE_JUMPING );
						}
						else if( projectedOffset > halfSurfaceDimensionX )
						{
							++segment;
							projectedOffset -= halfSurfaceDimensionX;
							mData.setSurfacePosition( segment, projectedOffset );
						}
						else
						{
							mData.setSurfacePosition( segment, projectedOffset );
						}
					}
					else if( segment == ( surface.getNumSegments() - 1 ) )
					{
						// last segment
						projectedOffset += diffHalfDimension;
						if( projectedOffset < 0 )
						{
							--segment;
							projectedOffset += surface.getSegmentLength( segment );
							mData.setSurfacePosition( segment, projectedOffset );
						}
						else if( projectedOffset > halfSurfaceDimensionX )
						{
							requestStateChange( STATE_JUMPING );
						}
						else
						{
							mData.setSurfacePosition( segment, projectedOffset );
						}
					}
					else 
					{
						// "regular" segment
						if( projectedOffset < 0 )
						{
							--segment;
							// Segment 0 is half width, so its length here is halfSurfaceDimensionX
							// instead of getSegmentLength. Example: segment 1, offset 2, velocity
							// -5 gives -3, which becomes segment 0 at offset half-3.
							if( segment == 0 )
							{
								projectedOffset += halfSurfaceDimensionX;
							}
							else
							{
								projectedOffset += surface.getSegmentLength( segment );
							}
							mData.setSurfacePosition( segment, projectedOffset );
						}
						else if( projectedOffset > surface.getSegmentLength( segment ) )
						{
							++segment;
							// The excess past the old segment's length carries over as the offset
							// into the next segment.
							projectedOffset -= surface.getSegmentLength( segment - 1 );
							mData.setSurfacePosition( segment, projectedOffset );
						}
						else
						{
							mData.setSurfacePosition( segment, projectedOffset );
						}
					}

					// mark the new position
					surface.getSurfacePosition( segment, projectedOffset, ( dimension.mX >> 1 ), position );

					{
						// check side collisions
						boolean horizontalRightCollision = false;
						boolean horizontalLeftCollision = false;

						int x = position.mX - ( dimension.mX >> 1 );
						int y = position.mY - ( dimension.mY >> 1 );
						
						// Example: left edge x=100 and tile maxX=104 give an overlap of 4, so the
						// offset grows by 4 and the character moves right.
						if( world.collisionTest( x, y, mTileAABB ) )
						{
							// left test
							projectedOffset += ( mTileAABB.mMaxX - x );
							
							mData.setSurfacePosition( segment, projectedOffset );
							surface.getSurfacePosition( segment, projectedOffset, ( dimension.mX >> 1 ), position );
							
							velocity.mX = 0;
							
							horizontalLeftCollision = true;
						}
						
						if( !horizontalLeftCollision )
						{
							x = position.mX - ( dimension.mX >> 1 );
							y = position.mY - dimension.mY;
							
							if( world.collisionTest( x, y, mTileAABB ) )
							{
								// left test
								projectedOffset += ( mTileAABB.mMaxX - x );
								
								mData.setSurfacePosition( segment, projectedOffset );
								surface.getSurfacePosition( segment, projectedOffset, ( dimension.mX >> 1 ), position );
								
								velocity.mX = 0;
								
								horizontalLeftCollision = true;
							}
						}
						
						x = position.mX + ( dimension.mX >> 1 );
						y = position.mY - ( dimension.mY >> 1 );
						
						if( world.collisionTest( x, y, mTileAABB ) )
						{
							// right test
							projectedOffset -= ( x - mTileAABB.mMinX );
							
							mData.setSurfacePosition( segment, projectedOffset );
							surface.getSurfacePosition( segment, projectedOffset, ( dimension.mX >> 1 ), position );
							
							velocity.mX = 0;
							
							horizontalRightCollision = true;
						}
						
						if( !horizontalRightCollision )
						{
							x = position.mX + ( dimension.mX >> 1 );
							y = position.mY - dimension.mY;

							if( world.collisionTest( x, y, mTileAABB ) )
							{
								// right test
								projectedOffset -= ( x - mTileAABB.mMinX );
								
								mData.setSurfacePosition( segment, projectedOffset );
								surface.getSurfacePosition( segment, projectedOffset, ( dimension.mX >> 1 ), position );
								
								velocity.mX = 0;
								
								horizontalRightCollision = true;
							}
						}

						// world limits
						int worldLeft = world.getWorldMinX();
						int worldRight = world.getWorldMaxX();
						
						x = position.mX - ( dimension.mX >> 1 );
						
						// Clamp to the world's horizontal limits with the same offset correction
						// as the tile push-out.
						if( x < worldLeft )
						{
							projectedOffset += ( worldLeft - x );
							mData.setSurfacePosition( segment, projectedOffset );
							surface.getSurfacePosition( segment, projectedOffset, ( dimension.mX >> 1 ), position );

							velocity.mX = 0;
						}
						
						x = position.mX + ( dimension.mX >> 1 );
						
						if( x > worldRight )
						{
							projectedOffset -= ( x - worldRight );
							mData.setSurfacePosition( segment, projectedOffset );
							surface.getSurfacePosition( segment, projectedOffset, ( dimension.mX >> 1 ), position );

							velocity.mX = 0;
						}
							
					}
				}
			
			}
		}
		
		// death by leaving the world
		if( mActiveStateID != STATE_DYING )
		{
			// Fires when the top of the character, position.mY minus its height, is below the
			// world's max Y, so the whole sprite has left the world.
			if( ( position.mY - dimension.mY ) > world.getWorldMaxY() )
			{
				// The state changes to dying first, so any later requestStateChange calls are
				// ignored.
				requestStateChange( STATE_DYING );
				mData.setHealth( 0 );
				
				SoundBuffer.play( 5, 1000 );
				GameState.mLives -= 1;
				
				world.handleEvent( ScriptHelper.EVENT_LOSE_LIFE );
			}
		}
	}
	
	/**
	 * Dying is final: every later request is ignored. Asking for the current state again still
	 * runs exit and enter, restarting it. The running-or-slippery choice reads the current surface
	 * at request time, so a surface must be set.
	 */
	public void requestStateChange( int _stateID )
	{
		if( mActiveStateID == STATE_DYING )
			return;
		
		mActiveState.exit();
		
		mActiveStateID = _stateID;
		
		switch( mActiveStateID )
		{
		case STATE_IDLE:
			mActiveState = mStateIdle;
			mData.setOnGround( true );
			break;
			
		case STATE_RUNNING:
			if( !mData.getSurfaceRef().getSlippery() )
				mActiveState = mStateRunning;
			else
				mActiveState = mStateSlippery;
			
			mData.setOnGround( true );
			break;
			
		case STATE_BRAKING:
			mActiveState = mStateBraking;
			mData.setOnGround( true );
			break;
			
		case STATE_JUMPING:
			mActiveState = mStateJumping;
			mData.setOnGround( false );
			break;
			
		case STATE_DYING:
			mActiveState = mStateDying;
			mData.setOnGround( false );
			break;
			
		case STATE_WINNING:
			mActiveState = mStateWinning;
			mData.setOnGround( true );
			break;
		};
		
		mActiveState.enter();
	}

	/**
	 * Dropped unless the queue is empty and no event is active, so only one totem change can be in
	 * flight.
	 */
	public void requestTotemTransition( int newTotem )
	{
		if( !eventsDone() )
			return;
		
		pushEvent( EVENT_CHANGE_TOTEM, newTotem );
	}

	/**
	 * Assigns the state directly without requestStateChange, because there is no previous state to
	 * exit. A surface found by the world's intersection test snaps the character onto it in idle;
	 * otherwise it starts airborne.
	 */
	private void setInitialState()
	{
		Vector2 position = mData.getPositionRef();
		Vector2 dimensions = mData.getDimensionRef();
		
		// check state
		SurfaceIntersectionResult result = new SurfaceIntersectionResult();
		mData.getWorldRef().intersectionTest( position.mX, position.mY, 0, 0x100000, dimensions.mX >> 1, result );
		if( result.mSurface != null ) 
		{
			// set the initial state
			mData.setSurface( result.mSurface, result.mSegmentIndex, result.mLengthOffset );
			result.mSurface.getSurfacePosition( result.mSegmentIndex, result.mLengthOffset, dimensions.mX >> 1, position );
			mActiveStateID = STATE_IDLE;
			mActiveState = mStateIdle;
			mActiveState.enter();
			mData.setOnGround( true );
		}
		else
		{
			// in air
			mActiveStateID = STATE_JUMPING;
			mActiveState = mStateJumping;
			mActiveState.enter();
			mData.setOnGround( false );
		}
	}
	
	/**
	 * Appends to the tail; nothing happens until updateEvent consumes it on a later frame.
	 */
	public void pushEvent( int type, int param )
	{
		mEventQueue[ mNumEvents ] = type;
		mEventParams[ mNumEvents ] = param;
		++mNumEvents;
	}
	
	/**
	 * Drops both the pending events and the active one; old array contents stay but are ignored
	 * because mNumEvents is zero.
	 */
	public void clearEvents()
	{
		mEventType = EVENT_VOID;
		mNumEvents = 0;
	}

	/**
	 * With no active event, pops new ones. Otherwise advances the blocking one. Example: a timer
	 * of 500 with mDt 40 reaches 20 after 12 frames and ends on the 13th at -20.
	 */
	private void updateEvent()
	{
		if( mEventType == EVENT_VOID )
		{
			eatEvent();
		}
		else
		{
			switch( mEventType )
			{
			case EVENT_TIMER:
				mEventParam -= Timer.mDt;
				if( mEventParam <= 0 )
					mEventType = EVENT_VOID;
				break;
				
			case EVENT_WAIT_ANIM:
				if( mView.isAnimDone( mEventParam ) )
					mEventType = EVENT_VOID;
				break;

			case EVENT_WAIT_ANIM_RESET_STATE:
				if( mView.isAnimDone( mEventParam ) )
				{
					// The reset variant re-enters the current state once its animation has
					// finished.
					mActiveState.enter();
					mEventType = EVENT_VOID;
				}
				break;
			}
		}
	}
	
	/**
	 * Pops events one by one. Instant ones (totem change, invulnerability, blink) finish at once
	 * and the loop continues. A timer or animation wait stops the loop and stays active. Each pop
	 * shifts the whole array left by one slot.
	 */
	private void eatEvent()
	{
		boolean runEvent = true;
		
		while( ( mNumEvents > 0 ) && ( runEvent ) )
		{
			mEventType = mEventQueue[ 0 ];
			mEventParam = mEventParams[ 0 ];
			--mNumEvents;
			for( int i = 0; i < ( EVENT_QUEUE_SIZE - 1 ); ++i )
			{
				mEventQueue[ i ] = mEventQueue[ i + 1 ];
				mEventParams[ i ] = mEventParams[ i + 1 ];
			}
			
			switch( mEventType )
			{
			case EVENT_CHANGE_TOTEM:
				{
					Vector2 position = mData.getPositionRef();
					mData.getDimensionRef();
					
					World world = mData.getWorldRef();
					
					int testOffset = 0;
					
					// The probe height above the position depends on the target totem; any other
					// value leaves it 0, so the probe is at the position itself.
					switch( mEventParam )
					{
					case PixelineData.STATE_TOTEM_PIXELINE:
						testOffset = 31 << 16;
						break;
						
					case PixelineData.STATE_TOTEM_1:
						testOffset = 15 << 16;
						break;
						
					case PixelineData.STATE_TOTEM_2:
						testOffset = 31 << 16;
						break;
						
					case PixelineData.STATE_TOTEM_3:
						testOffset = 31 << 16;
						break;
					}

					// check for tile collision before allowing transition to the new totem
					if( world.collisionTest( position.mX, position.mY - testOffset, mTileAABB ) )
					{
						SoundBuffer.play( 44, 200 );
					}
					else
					{
						mData.totemTransition( mEventParam );
						mView.totemTransition( mEventParam, true );
						
						SoundBuffer.play( 14, 200 );
					}
					
					// Runs whether or not the change happened, so the state re-applies its entry
					// setup with the current totem.
					mActiveState.enter();
					mEventType = EVENT_VOID;
				}
				break;
				
			case EVENT_TIMER:
				// The duration is already in mEventParam; updateEvent counts it down from the next
				// frame.
				runEvent = false;
				break;
				
			case EVENT_WAIT_ANIM:
				mView.setAnimState( mEventParam, true );
				// Keeps the view's anim tick so isAnimDone can later tell when this animation has
				// played out.
				mEventParam = mView.getAnimTick();
				runEvent = false;
				break;

			case EVENT_WAIT_ANIM_RESET_STATE:
				mView.setAnimState( mEventParam, true );
				mEventParam = mView.getAnimTick();
				runEvent = false;
				break;

			case EVENT_ENABLE_INVULNERABILITY:
				mData.setInvulnerability( true );
				mEventType = EVENT_VOID;
				break;
				
			case EVENT_DISABLE_INVULNERABILITY:
				mData.setInvulnerability( false );
				mEventType = EVENT_VOID;
				break;
				
			case EVENT_ENABLE_BLINK:
				mView.setBlinkActive( true, mEventParam );
				mEventType = EVENT_VOID;
				break;
				
			case EVENT_DISABLE_BLINK:
				mView.setBlinkActive( false, 0 );
				mEventType = EVENT_VOID;
				break;
				
			}
		}
	}
	
	/**
	 * True only when nothing is queued and no event is active.
	 */
	public boolean eventsDone()
	{
		return mNumEvents <= 0 && mEventType == EVENT_VOID;
	}
	
	public int getState() { return mActiveStateID; }

}
