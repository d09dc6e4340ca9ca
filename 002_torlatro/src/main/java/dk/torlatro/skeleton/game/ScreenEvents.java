/*
 * Plays short on-screen notices one at a time from a fixed-size FIFO queue. queueEvent stores an
 * event and two numbers in the first free slot. update starts the front entry when nothing is
 * playing, shifting the rest forward. While an event plays, update advances its animation until
 * the movie reports that it is done. draw shows the current animation at a fixed screen point,
 * with the text "param1+param2" beside it.
 */
package dk.torlatro.skeleton.game;

import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.skeleton.Timer;
import dk.torlatro.skeleton.movieplayer.Movie;

public class ScreenEvents
{
    /**
     * At most 10 events can wait. queueEvent drops any extra event without notice.
     */
    private static final int    EVENT_QUEUE_SIZE = 10;
    private static final int    EVENT_VOID = -1;
    
    public static final int    EVENT_GOLDCOIN = 0;
    public static final int    EVENT_CHEST = 1;
    private static final int    EVENT_COUNT = 2;
    
    private Movie[]  mEventAnim;
    /**
     * Index into mEventAnim for the event now playing, or EVENT_VOID when idle.
     */
    private int      mEvent;
    private int      mEventParam1;
    private int      mEventParam2;
    private int[]    mQueuedEvents;
    private int[]    mQueuedEventParam1;
    private int[]    mQueuedEventParam2;    
    
    
    public ScreenEvents()
    {
        mEventAnim = new Movie[ EVENT_COUNT ];
        
        mEventAnim[EVENT_GOLDCOIN] = Movie.load( (short)-5417 );
        mEventAnim[EVENT_CHEST] = Movie.load( (short)14684 );
        
        for( int i = 0; i < EVENT_COUNT; i++ )
        {
            mEventAnim[i].loadGfx();
            mEventAnim[i].gotoTick( 0 );
        }
        mQueuedEvents = new int[ EVENT_QUEUE_SIZE ];
        mQueuedEventParam1 = new int[ EVENT_QUEUE_SIZE ];
        mQueuedEventParam2 = new int[ EVENT_QUEUE_SIZE ];
        for( int i = 0; i < EVENT_QUEUE_SIZE; i++ )
        {
            mQueuedEvents[i] = EVENT_VOID;
            mQueuedEventParam1[i] = 0;
            mQueuedEventParam2[i] = 0;
        }
        mEvent = EVENT_VOID;
        mEventParam1 = 0;
        mEventParam2 = 0;
    }

    public void update()
    {
        if( mEvent == EVENT_VOID )
        {
            // Filled slots stay packed from index 0, so checking slot 0 is enough to find out
            // whether the queue is empty.
            if( mQueuedEvents[0] != EVENT_VOID )
            {
                // start the event
                mEvent = mQueuedEvents[0];
                mEventParam1 = mQueuedEventParam1[0];
                mEventParam2 = mQueuedEventParam2[0];
                // remove event from queue
                for( int i = 0; i < EVENT_QUEUE_SIZE-1; i++ )
                {
                    mQueuedEvents[i] = mQueuedEvents[i+1];
                    mQueuedEventParam1[i] = mQueuedEventParam1[i+1];
                    mQueuedEventParam2[i] = mQueuedEventParam2[i+1];
                }
                // After the shift, the last slot is freed. The new event is only rewound here and
                // does not start advancing until the next update.
                mQueuedEvents[EVENT_QUEUE_SIZE-1] = EVENT_VOID;
                // activate event animation
                mEventAnim[mEvent].gotoTick( 0 );
            }
        }
        else
        {
            // update the animation
            if( mEventAnim[ mEvent ].update( Timer.mDt ) )
            {
                // A true result from Movie.update ends the event, which lets the next queued event
                // start on the following call.
                mEvent = EVENT_VOID;
            }
        }
    }
    public void draw()
    {
        if (mEvent != EVENT_VOID)
        {
            // Every event is drawn at the same fixed screen point.
            int x = 141;
            int y = 118;
            mEventAnim[ mEvent ].draw( x , y );
            StringBuffer buf = new StringBuffer("");
            buf.append( mEventParam1 );
            buf.append( "+" );
            buf.append( mEventParam2 );
            // The text sits 25 pixels right of and 9 pixels above the animation point. For
            // example, params 5 and 3 are drawn as "5+3".
            PMCanvas.PMGraphics_drawString(x+25, y - 9, buf.toString(), 0);
        }
    }
    /**
     * Stores the event in the first free slot, keeping arrival order. The event value is later
     * used as an index into mEventAnim, so only EVENT_GOLDCOIN or EVENT_CHEST can be played.
     */
    public void queueEvent( int event, int param1, int param2 )
    {
        for( int i = 0; i < EVENT_QUEUE_SIZE; i++ )
        {
            if( mQueuedEvents[i] == EVENT_VOID )
            {
                mQueuedEvents[i] = event;
                mQueuedEventParam1[i] = param1;
                mQueuedEventParam2[i] = param2;
                break;
            }
        }      
    }
    
}
