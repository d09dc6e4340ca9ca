/*
 * Plain stand-in for net.rim.device.api.system.KeyListener, a BlackBerry device API that no
 * registry serves. Only the methods SDKCanvas implements are here.
 */
package net.rim.device.api.system;

/**
 * Native key events. Each method returns true when the event was consumed.
 */
public interface KeyListener
{
    boolean keyChar(char key, int status, int time);

    boolean keyDown(int keycode, int time);

    boolean keyRepeat(int keycode, int time);

    boolean keyStatus(int keycode, int time);

    boolean keyUp(int keycode, int time);
}
