/*
 * Runs a six-button language picker laid out in two rows of three. touchDown and touchUp keep a
 * pixel touch point, with -1 for none. Each update maps a touched button to a PMLocale value, then
 * maps the current locale back to a button index so that button is highlighted, draws the screen
 * and advances the frame. The back button returns to slot selection when init received 1, and
 * otherwise goes to the audio on/off state.
 */
package dk.torlatro.skeleton.j2memenus;

import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.util.PMLocale;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.Touch;

public class StateLanguageSelect {
	
	//////////////////////////////////////////////////////////////////////////////////
	// Language selection
	//////////////////////////////////////////////////////////////////////////////////

	public static int selectedItem = 0 ;

	/**
	 * Set only by init(1) and cleared by deinit, this flag decides where the back button leads.
	 */
	public static boolean fromSlotSelect = false ;
	
	public static void init( int fromSlot ) {

		PMImageManager.load( 13 , 12 ) ;
		
		if( fromSlot == 1 ) {
			
			fromSlotSelect = true ;						
			
		}
		
		PMCanvas.PMInput_reset() ;
		
		// Clear touch helper vars
		
		pixelX = pixelY = -1 ;		
		
	}
	
	public static void deinit() {

		PMImageManager.unload( 13 , 12 ) ;	
		PMImageManager.unload( 8 , 5 ) ;
	   	PMImageManager.unload( 264 ) ;
		
		fromSlotSelect = false ;
		Main.loadingStr = null ;

		Main.counter = 0 ;
		Main.drawLoading() ;
		
	}	
	
	
	public static int pixelX = -1 ;
	public static int pixelY = -1 ;
	boolean isDown = false ;
	
	public static void touchDown( int x , int y ) {
	
        pixelX = PMMath.MUL( x , ( 320 << 17 ) ) >> 16 ;
        pixelY = PMMath.MUL( y , ( 180 << 17 ) ) >> 16 ;		
		
	}
	
	public static void touchUp( int x , int y ) {
		
		pixelX = -1 ;
		pixelY = -1 ;
	
	}	
	
	
	
	 public static float marginX   = 128 ;
	 public static float marginX_2 = 128 ;
	 public static int 	 flag 	   = 0 ;
	
	 public static void update() {
		
		// check for touch input
		 
		if( ( pixelX != -1 && pixelY != -1 ) ) {

			for( flag = 0 ; flag < 6 ; flag++ ) {
		        
				int x = 0 ;
				
				// The top-row x starts are 90, 294 and 498, from 128 × (n + 1) + 76n − 38, so each
				// 76 × 66 hit box is centred on its drawn button. The rows start at y 114 and 180.
				if( flag <= 2 )
					x = ( int ) ( marginX * ( flag + 1 ) ) + flag * 76 - 38 ;
				else
					x = ( int ) ( marginX_2 * ( flag - 3 + 1 ) ) + ( flag - 3 ) * 76 - 38 ;

				int y = 0 ;
				
				if( flag <= 2 )
					y = 0 + 114 ;
				else
					y = 0 + 180 ;
				
				if( Touch.insideRect( pixelX , pixelY , x , y , x + 76 , y + 66 ) ) {

					// Button order differs from locale numbering: buttons 1 and 2 set locales 2
					// and 1, and buttons 3 and 4 set locales 4 and 3.
					switch( flag ) {
					
					case 0 :
						PMLocale.set( 0 ) ;
						break ;
						
					case 1 :														
						PMLocale.set( 2 ) ;						
						break ;
										
					case 2 :
						PMLocale.set( 1 ) ;
						break ;
										
					case 3 :
						PMLocale.set( 4 ) ;						
						break ;
										
					case 4 :
						PMLocale.set( 3 ) ;						
						break ;
						
					case 5 :
						PMLocale.set( 5 ) ;						
						break ;
						
					}
					
				}
				
			}
		}
		
		// This switch inverts the mapping above, so the highlight follows the current locale. For
		// a locale outside 0..5, flag keeps whatever value the loop left.
		switch( PMLocale.get() ) {
		
		case 0 :
			flag = 0 ;
			break ;
		
		case 1 :
			flag = 2 ;
			break ;
			
		case 2 :
			flag = 1 ;
			break ;
			
		case 3 :
			flag = 4 ;
			break ;
			
		case 4 :
			flag = 3 ;
			break ;
			
		case 5 :
			flag = 5 ;
			break ;
			
		}
		
		// back button
		
        int posx = 553 ;
        int posy = 285 ;
    	
        if ( Touch.insideRect( pixelX , pixelY , posx , posy , posx + 71 , posy + 71 ) ) {
			
			// The target state depends on how this screen was entered, as recorded by init.
			if( fromSlotSelect ) 
				PMStateManager.set( PMStateManager.STATE_StateSlotSelection , 0 ) ;
			else
				PMStateManager.set( PMStateManager.STATE_StateAudioOnOff , 0 ) ;
			
			PMCanvas.PMInput_reset() ;
		} 
        

    	// clear screen with background color
		PMCanvas.PMGraphics_setColor( 1 , 53 , 51 ) ;		
		PMCanvas.PMGraphics_fillRect( 0 , 0 , 640 , 360 ) ;
        // draw theme deco
		PMImageManager.draw( 11 , 578 , 339 ) ;
		PMImageManager.draw( 10 , 571 , 32 ) ;
		PMImageManager.draw( 8 , 69 , 32 ) ;
		PMImageManager.draw( 9 , 61 , 339 ) ;
		//draw the back button
        PMImageManager.draw( 264 , posx + ( 71 / 2 ) , posy + ( 71 / 2 ) ) ;
    	
    	// Selected buttons use image 19 + i and unselected ones 13 + i. The y position changes
    	// with selection: 131 versus 147 on the top row, 229 versus 213 on the bottom row.
    	for ( int i = 0 ; i < 6 ; i++ ) {
    		
    		// check for selected item
    		
        	if(( flag == i )) {
        		
        		// image selected
        		
        		if( i > 2 ) 
        	    	// draw second line
        			PMImageManager.draw( 19 + i , ( int )( marginX_2 * ( ( i - 3 ) + 1 ) + ( i - 3 ) * 76 ) , 229 ) ;
        		else
    				PMImageManager.draw( 19 + i , ( int )( marginX * ( i + 1 ) + i * 76 ) , 131 ) ;	        			
        		
        	} else {
        		
        		// image unselected

        		if( i > 2 ) 
    				PMImageManager.draw( 13 + i , ( int )( marginX_2 * ( ( i - 3 ) + 1 ) + ( i - 3 ) * 76 ) , 213 ) ;
        		else
    				PMImageManager.draw( 13 + i , ( int )( marginX * ( i + 1 ) + i * 76 ) , 147 ) ;
        		
        	}
    		
    	}    	
    	
		PMSystem.nextFrame();
	
    }
	
}
