package com.ea.sdk;

/**
 * Supplies resource bytes by id, e.g. sound data for SDKSoundManager.
 * @see SDKSoundManager#setLoader
 */
public interface ResourceLoader
{
    /**
     * @return the resource's bytes, or null when it cannot be found
     */
    byte[] loadResource(int id);
}
