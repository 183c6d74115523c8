// Stand-in for the Unity engine, which is not rebuilt here: only what this project reads.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unity's class is also the engine's view; here it is only this field.
 */
public class UnityPlayer {
    /** The game activity that is running, set by UnityPlayerActivity. */
    public static Activity currentActivity;
}
