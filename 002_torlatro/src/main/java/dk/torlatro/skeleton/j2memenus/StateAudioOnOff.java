/*
 * Runs a two-button sound on/off screen. touchDown and touchUp store the touch point in screen
 * pixels, with -1 meaning no touch. update, called each frame, applies hits on the buttons,
 * redraws the whole screen and advances the frame. The choice is held in enableSound and reaches
 * PMAudio only when the back button is touched, which also switches to the splash state.
 */
package dk.torlatro.skeleton.j2memenus;

import dk.torlatro.rflib.audio.PMAudio;
import dk.torlatro.rflib.graphics.PMImageManager;
import dk.torlatro.rflib.io.PMFile;
import dk.torlatro.rflib.platform.PMCanvas;
import dk.torlatro.rflib.system.PMStateManager;
import dk.torlatro.rflib.system.PMSystem;
import dk.torlatro.rflib.util.PMMath;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.Touch;

public class StateAudioOnOff {
		
		//////////////////////////////////////////////////////////////////////////////////
		// Audio On/Off selection
		//////////////////////////////////////////////////////////////////////////////////
		
		public static int selectedItem = 0 ;		
		
		public static void init( int from ){
			
			// loadScreen is set only for the duration of this load.
			PMFile.loadScreen = true ;
			PMImageManager.load( 25 , 4 ) ;
			PMFile.loadScreen = false ;
			
		}			
		
		public static void deinit(){
			
			PMImageManager.unload( 25 , 4 ) ;	
			PMImageManager.unload( 8 , 5 ) ;
			PMImageManager.unload( 264 ) ;
			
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
			
			// Resetting to -1 makes update skip the button test and keeps the back-button
			// rectangle from matching.
			pixelX = -1 ;
			pixelY = -1 ;
		
		}
		
		
		 public static float marginX   = 160 ;
		 public static int 	 flag 	   = 0 ;
		 public static boolean enableSound = false ;
		 
		 
		public static void update() {
			
			// check for touch input

			if( ( pixelX != -1 && pixelY != -1 ) ) {
			    
				for( flag = 0 ; flag < 2 ; flag++ ) {
				        
					// Each hit box is 124 pixels square and centred on its drawn button. Flag 0
					// spans x 98–222 and flag 1 spans x 382–506, both over y 118–242.
					int buttonX = ( int ) ( marginX * ( flag + 1 ) + flag * 124 - 62.0f ) ;
					int buttonY = 118 ;
						
					if( Touch.insideRect( pixelX , pixelY , buttonX , buttonY , buttonX + 124 , buttonY + 124 ) ) {

						if( flag == 0 ) 
							enableSound = false ;
						
						if( flag == 1 )
							enableSound = true ;
						
						break ;
						
					}
				}
			}		
			
			// The hit loop uses flag as its counter and leaves it at 2 when nothing is hit, so
			// flag is rebuilt from enableSound before drawing.
			if( enableSound ) 
				flag = 1 ;
			else
				flag = 0 ;
			
			// back button
			
            int posx = 553 ;
            int posy = 285 ;
        	
            // The back button is a 71-pixel square at (553, 285), and its image is drawn at the
            // square's centre. The point stays set while the finger is down, so this test runs on
            // every frame until touchUp.
            if ( Touch.insideRect( pixelX , pixelY , posx , posy , posx + 71 , posy + 71 ) ) {
				PMAudio.setState( enableSound ) ;
				PMStateManager.set( PMStateManager.STATE_StateSplash , 0 ) ;            	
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
        	
        	// The button matching flag is drawn with image 27 + i and the other with 25 + i, at x
        	// 160 and 444.
        	for ( int i = 0 ; i < 2 ; i++ ) {
        		
        		// check for selected item
        		
            	if(( flag == i )) {
            		
            		// image selected
            		
    				PMImageManager.draw( 27 + i , ( int )( marginX * ( i + 1 ) + i * 124 ) , 180 ) ;	        			
            		
            	} else {
            		
            		// image unselected
            		
    				PMImageManager.draw( 25 + i , ( int )( marginX * ( i + 1 ) + i * 124 ) , 180 ) ;  
            		
            	}
        		
        	}
        	
			PMSystem.nextFrame();
		
	    }
		
	}
