package com.ea.sdk;

/**
 * The game driven by SDKMIDlet and SDKCanvas.
 * @see SDKCanvas
 */
public interface SDKGame
{
    /**
     * Called once, after the game is created and before the first update.
     */
    void init();

    /**
     * Advances the game by one frame.
     * @param appTime the application time in ms, not counting time spent paused
     */
    void update(long appTime);

    /**
     * Draws the current frame.
     */
    void draw(SDKGraphics g);

    void pause();

    void resume();

    /**
     * Called from the game loop thread once the loop has stopped.
     */
    void exiting();

    /**
     * Key events; keyId is the translated key flag (SDKCanvas.translateKey).
     */
    void appKeyPressed(int keyId, long time);

    /**
     * Counterpart of appKeyPressed; keyId is the same translated key flag.
     */
    void appKeyReleased(int keyId, long time);

    /**
     * Letter events; keyId is the raw character.
     */
    void appLetterPressed(int keyId, long time);

    /**
     * Counterpart of appLetterPressed; keyId is the raw character.
     */
    void appLetterReleased(int keyId, long time);
}
