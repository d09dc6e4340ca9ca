/*
 * Builds 360-entry cosine and sine tables, one entry per whole degree, from shorts read through
 * PMFile and multiplied by four. Each sine entry is the cosine entry 90 degrees back, since sin(i
 * + 90) equals cos(i).
 */
package dk.torlatro.rflib.util;

import dk.torlatro.rflib.io.PMFile;

public class PMTrigonometry {
	
	private static int[] cosine;
  	private static int[] sine;
	
	public static int cos(int angle) {return cosine[angle];}
	public static int sin(int angle) {return sine[angle];}
	
	public static void init() {
    	// Repeat calls keep the loaded tables until deinit clears them.
    	if (cosine == null) {
			sine = new int[360];
			cosine = new int[360];
		
			PMFile.openFile((short)31687);
		
			for (int i=0; i<360; i++) {
				cosine[i] = (int)PMFile.readShort() << 2;
				int pos = (i + 90) % 360;
				sine[pos] = cosine[i];
			}		
		}
	}
	
	public static void deinit() {
		sine = null;
		cosine = null;
	}
	
}
