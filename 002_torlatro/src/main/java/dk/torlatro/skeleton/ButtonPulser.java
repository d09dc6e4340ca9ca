/*
 * Drives a pulsing button scale: each update advances a fixed-point angle by the elapsed time,
 * keeps it at most 359 * PMMath.ONE, and adds PULSE_SCALE_SIZE plus its sine scaled by
 * PULSE_SCALE_SIZE to PMMath.ONE.
 */
package dk.torlatro.skeleton;

import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.rflib.util.PMTrigonometry;

public class ButtonPulser
{
	private static final int PULSE_SCALE_SIZE = 3092;
	private static final int PULSE_SCALE_SPEED = 880000;
	private int mPulseScale;
	private int mPulseAngle;
	
	public ButtonPulser()
	{
		reset();
	}
	
	public void reset()
	{
		mPulseScale = PMMath.ONE;
		mPulseAngle = 0;
	}
	
	public void update( int dt )
	{
		// With dt of 16, the angle grows by (1706666 * 16) >> 6 = 426666 per call.
		mPulseAngle += ( 1706666 * dt ) >> 6;
		while( mPulseAngle > 359 * PMMath.ONE ) mPulseAngle -= 359 * PMMath.ONE;
		
		mPulseScale = PMMath.ONE + PMMath.MUL( PMTrigonometry.sin( mPulseAngle >> 16 ), PULSE_SCALE_SIZE ) + PULSE_SCALE_SIZE;
	}

	public int getScale()
	{
		return mPulseScale;
	}
}
