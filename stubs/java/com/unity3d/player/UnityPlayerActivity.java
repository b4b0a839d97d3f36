// Stand-in for the Unity engine's player activity: the engine is not rebuilt here. A plain Activity
// that the game's launcher activity extends.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
