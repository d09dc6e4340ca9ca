/*
 * Plays one frame animation at a time. It holds the animation id, the current frame, the time
 * spent on that frame and play/loop/reverse bit flags, while frame counts, durations, drawing and
 * fire points come from AnimationManager. startAnim picks the animation and sets the flags,
 * updateAnim is called each tick with the elapsed time and steps through nextFrame or prevFrame,
 * and drawAnim renders the current frame. At the end the animation either wraps, if looping, or
 * stops on the end frame and clears the play bit.
 */
package dk.torlatro.skeleton;

public class AnimPlayer {

    private final static int ANIM_NOACTION = 0;
    /**
     * ANIM_RESETDIR is only read from the startAnim argument and is never stored in m_flags.
     */
    private final static int ANIM_RESETDIR = 16;
    private final static int ANIM_PLAY = 2;
    private final static int ANIM_LOOP = 4;
    private final static int ANIM_REV = 8;
    

    /**
     * -1 means no animation: drawAnim draws nothing and getNumAnimFrames returns 0.
     */
    private int m_animID = -1;
    private int m_currentFrame;
    /**
     * Time spent on the current frame, in the same units as dt and the frame durations.
     */
    private int m_currentFrameTime;
    private int m_flags;

    public AnimPlayer() {
        m_animID = -1;
        m_currentFrame = 0;
        m_currentFrameTime = 0;
        m_flags = ANIM_NOACTION;
    }

    public final boolean updateAnim( int dt) {
        if ((m_flags & ANIM_PLAY) == 0)//Not playing
        { 
        	return false;
        }

        m_currentFrameTime += dt;
        
        // Moves at most one frame per call, and only once the time is strictly greater than the
        // duration; the extra time carries over. Example: duration 100, time 90 and dt 30 give
        // 120, one step, and 20 left over.
        if (m_currentFrameTime > AnimationManager.getAnimFrameDuration( m_animID, m_currentFrame)) {//Frame duration elapsed
        	if ((m_flags & ANIM_REV) != 0) {//Is playing in reverse
        		prevFrame();
        		return true;
            } else {
            	nextFrame();
                return true;
            }

        }
        return false;
    }

    public final void nextFrame() {//Updates to the next frame
        m_currentFrameTime -= AnimationManager.getAnimFrameDuration( m_animID, m_currentFrame);//Current frame not displayed more than it should
        // Clamping at 0 stops a negative leftover when the method is called directly before the
        // duration has passed.
        if (m_currentFrameTime < 0) m_currentFrameTime = 0;
        m_currentFrame++;
        if (m_currentFrame < AnimationManager.getAnimFrameCount( m_animID)) return;//Still within the animation
        // Past the last frame: looping wraps to 0; otherwise it holds the last frame and clears
        // the play bit, so isAnimating turns false.
        if ((m_flags & ANIM_LOOP) != 0) { //Is looping
            m_currentFrame = 0;
        } else {
            m_currentFrame = AnimationManager.getAnimFrameCount( m_animID) - 1;
            m_flags &= ~ANIM_PLAY;//Stops the animation
        }
    }

    public final void prevFrame() {//Updates to the previous frame
        m_currentFrameTime -= AnimationManager.getAnimFrameDuration( m_animID, m_currentFrame);//Current frame not displayed more than it should
        if (m_currentFrameTime < 0) m_currentFrameTime = 0;
        m_currentFrame--;
        // In reverse, reaching frame 0 counts as the end: looping jumps to the last frame,
        // otherwise it stays on 0 and stops.
        if (m_currentFrame > 0) return;//Still within the animation
        if ((m_flags & ANIM_LOOP) != 0)//Is looping in reverse
        {
            m_currentFrame = AnimationManager.getAnimFrameCount( m_animID) - 1;
        } else {
            m_currentFrame = 0;
            m_flags &= ~ANIM_PLAY;//Stops the animation
        }
    }

    public void startAnim( int pAnimID, int flags) {
        // A new id or ANIM_RESETDIR restarts from the first frame (or the last if the reverse bit
        // is already set) with zero time. The same id keeps its frame and time, so calling this
        // every tick does not restart the animation.
        if (((flags & ANIM_RESETDIR) != 0) || (this.m_animID != pAnimID)) {
            m_animID = pAnimID;
            if ((m_flags & ANIM_REV) != 0) {
            	m_currentFrame = AnimationManager.getAnimFrameCount( m_animID) - 1;
            } else {
            	m_currentFrame = 0;
            }
            m_currentFrameTime = 0;
        } else {
            // Same id: only pulls an out-of-range frame back into range.
            if (m_currentFrame >= AnimationManager.getAnimFrameCount( m_animID)) {
                m_currentFrame = 0;
            } else if (m_currentFrame < 0) {
                m_currentFrame = AnimationManager.getAnimFrameCount( m_animID) - 1;
            }
        }
        // Flags are rebuilt from scratch: the play bit plus the loop bit from the argument; any
        // other earlier bits are dropped.
        m_flags = 1 | ANIM_PLAY | (flags & ANIM_LOOP);
    }

    public final void drawAnim( int x, int y) {
        if (m_animID >= 0) {
        	AnimationManager.drawAnimFrame( m_animID, m_currentFrame, x, y);
        }
    }

    public final int getAnimID() {
        return m_animID;
    }

    public final int getCurrAnimFrame() {
        return m_currentFrame;
    }

    public final int getNumAnimFrames() {
        if (m_animID == -1) return 0;
        return AnimationManager.getAnimFrameCount( m_animID);
    }

    public final int getNumFirePointsCurrFrame() {
        return AnimationManager.getAnimFrameFirePointCount( m_animID, m_currentFrame);
    }

    public final boolean getFirePointCurrFrame( int[] dest, int firePointID) {
        return AnimationManager.getAnimFrameFirePoint( dest, m_animID, m_currentFrame, firePointID);
    }

    public final boolean isAnimating() {
        return (m_flags & ANIM_PLAY) != 0;
    }

    public final boolean isLooping() {
        return (m_flags & ANIM_LOOP) != 0;
    }

    public final void setAnimating( boolean newVal) {
        if (newVal) {
            m_flags |= ANIM_PLAY;
        } else {
            m_flags &= ~ANIM_PLAY;
        }
    }

    /**
     * Wraps by one cycle only; frame equal to the count wraps to frame 0.
     */
    public final void setFrame( int frame) {
        // Example with 5 frames: -1 becomes 4 and 7 becomes 2, but -6 stays -1 because only one
        // cycle is added.
        if (frame < 0) {
            frame += getNumAnimFrames();
        } else if (frame >= getNumAnimFrames()) {
            frame -= getNumAnimFrames();
        }
        m_currentFrame = frame;
    }

    public final void setLastFrame() {
        // With no animation the count is 0, and max keeps the frame at 0.
        m_currentFrame = Math.max( 0, getNumAnimFrames() - 1);
        if (!isLooping()) {
            setAnimating( false);
        }
    }

    public final String toString() {
        return "" + ("animID: " + m_animID) + ", frame=" + m_currentFrame + ", time=" + m_currentFrameTime + ", animating=" + ((m_flags & ANIM_PLAY) != 0) + ", loop=" + ((m_flags & ANIM_LOOP) != 0) + ", reverse=" + ((m_flags & ANIM_REV) != 0);
    }
}
