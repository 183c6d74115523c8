/*
 * Plugins opt in by implementing it; the base plugin has no such hook.
 */
package com.qualetra.sdk;

/** A plugin that receives the game's own user id. */
public interface IFlareSDKPlatformUserIdProviderPlugin {
    void setGameUserId(String gameUserId);
}
