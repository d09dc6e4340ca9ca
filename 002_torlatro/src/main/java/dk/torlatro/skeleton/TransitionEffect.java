/*
 * Runs a screen transition from static state: three Transition objects for alpha, stencil scale
 * and music volume, each TRANSITION_LENGTH long. init chooses the direction and must run before
 * update or draw, since the transitions are null until then. update advances all three, pushes the
 * volume to MusicBuffer and reports completion from alpha alone. draw frames a centred opening,
 * whose size follows the scale transition, with four edge images.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.util.PMMath;

public class TransitionEffect
{
    private static final int TRANSITION_LENGTH = 50;
    private static final int ALPHA_OPAQUE = 0xff;
    private static final int STENCIL_SCALE = (1 << 19);
    private static Transition alpha, scale;
    private static Transition musicVolume;
    private static boolean bToBlack = true, bFadeMusic = true;

    public static void init(boolean in)
    {
        bToBlack = in;

        // When in is true the transitions start at alpha 0, full stencil scale and the current
        // music volume, with 0xff, 0 and 0 passed to Value. When false they start at 0xff, 0 and
        // silence, with 0, STENCIL_SCALE and the default volume passed to Value.
        if (in)
        {
            alpha = new Transition(0x00, TRANSITION_LENGTH);
            alpha.Value(ALPHA_OPAQUE);
            scale = new Transition(STENCIL_SCALE, TRANSITION_LENGTH);
            scale.Value(0);
            musicVolume = new Transition(MusicBuffer.getVolume(), TRANSITION_LENGTH);
            musicVolume.Value(0);
        }
        else
        {
            alpha = new Transition(ALPHA_OPAQUE, TRANSITION_LENGTH);
            alpha.Value(0);
            scale = new Transition(0, TRANSITION_LENGTH);
            scale.Value(STENCIL_SCALE);
            musicVolume = new Transition(0, TRANSITION_LENGTH);
            musicVolume.Value(MusicBuffer.DEFAULT_MUSIC_VOLUMEN);
        }
    }
    

    public static boolean update()
    {
        alpha.update();
        scale.update();
        musicVolume.update();

        if (bFadeMusic)
        {
            MusicBuffer.setVolume(musicVolume.Value());
        }

        return alpha.Value() == alpha.actualValue();
    }    

    public static void draw()
    {
        final int x2mid = 170;
        final int x3mid = 128;
        int width, height, left, top, right, bottom;

        int a = ALPHA_OPAQUE;

        // When scale.Value() is STENCIL_SCALE (8 in 16.16), the opening is 1360 by 1024 with left
        // -360 and top -332, so it is wider than the 640x360 screen. At 0 it shrinks to a point at
        // (320, 180).
        width = (x2mid * scale.Value()) >> 16;
        height = (x3mid * scale.Value()) >> 16;
        left = ((640 >> 1) - (width >> 1));
        top = ((360 >> 1) - (height >> 1));
        right = left + width;
        bottom = top + height;

        final int UP = 31;
        final int RIGHT = 32;
        final int DOWN = 33;
        final int LEFT = 34;

        // Texture size (64) in 16.16 fixed point
        final int uv = (64 << 16);
        final int scalefactorbottomleft = (PMMath.DIV((640 - right) << 16, uv)) + 65536;
        final int scalefactortopleft = (PMMath.DIV(left << 16, uv) + 65536);
        final int scalefactortopright = (PMMath.DIV(top << 16, uv) + 65536);
        
        final int scaleHL = (PMMath.DIV(width << 16, uv));
        final int scaleVL = (PMMath.DIV((360 - bottom) << 16, uv - (uv >> 4)));
        
        final int scaleHR = (PMMath.DIV(width << 16, uv));
        
        // Up
        PMImageManager.draw(UP, left, 0, false, 0, a, scalefactortopleft, 6291456);
        // Down
        PMImageManager.draw(DOWN, right, 0, false, 0, a, scalefactorbottomleft, 6291456);
        // Right
        PMImageManager.draw(RIGHT, left, top, false, 0, a, scaleHL, scalefactortopright);
        // Left
        PMImageManager.draw(LEFT, left, bottom, false, 0, a, scaleHR, scaleVL);
    }

    public static void setFadeMusic(boolean flag)
    {
        // When false, update still advances the volume transition but stops writing it to
        // MusicBuffer.
        bFadeMusic = flag;
    }
}
