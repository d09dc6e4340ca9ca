/*
 * Holds HUD element coordinates as public, non-final statics, so any code can read them or
 * reposition elements at run time without an instance. Each value is a single x or y offset, and
 * some elements share an axis value, such as the two buttons at x 588.
 */
package dk.torlatro.skeleton;

public class VarProxy {
    //******************************** HUD ********************************
    public static int HUD_livesX		= 23;
    public static int HUD_livesY		= 23;

    public static int HUD_health1X		= 132;
    public static int HUD_health1Y		= 28;

    public static int HUD_health2X		= 145;
    public static int HUD_health2Y		= 20;

    public static int HUD_health3X		= 156;
    public static int HUD_health3Y		= 10;

    public static int HUD_totemBarButtonX	= 508;
    public static int HUD_totemBarButtonY	= 320;

    public static int HUD_silverCoinsY	= 20;
    public static int HUD_silverCoinBoxX = 295;
    
    public static int HUD_goldcoinX 	= 430;
    public static int HUD_goldcoinY 	= 47;
    
    public static int HUD_chestX 		= 243;
    public static int HUD_chestY 		= 47;
    
    public static int HUD_keyBoxX 		= 482;
    
    public static int HUD_bottomButtonX	= 588;
    public static int HUD_bottomButtonY	= 320;
    public static int HUD_topButtonX	= 588;
    public static int HUD_topButtonY 	= 36;
    
    public static int HUD_screenPadding 	= 0;
    
}
