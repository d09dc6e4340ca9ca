/*
 * Runnable whose start, stop and run bodies are empty, so calling them does nothing.
 */
package dk.torlatro.rflib.util;

public class PMLoading implements Runnable{

	public static void start() {
	}

	public static void stop() {
	}

	public void run() {
	}
}
