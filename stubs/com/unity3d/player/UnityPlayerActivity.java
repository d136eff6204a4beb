package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity, the game's launcher activity, which the Unity engine provides
 * and which is not rebuilt here: an Activity and nothing more.
 */
public class UnityPlayerActivity extends Activity
{
}
