/*
 * Reachability always reports true, and openBrowser only logs the given URL through PMDebug.
 */
package dk.torlatro.rflib.system;

import dk.torlatro.rflib.debug.PMDebug;

public class PMNetwork
{
	public static boolean isInternetReachable()
	{
		return true;
	}
	
	public static void openBrowser( String url )
	{
		PMDebug.println( "PMNetwork::openBrowser( " + url + " ) called." );
	}
}
