/*
 * Stand-in for the cocos2d-x engine's activity, which is not available here: a plain Activity
 * that renders nothing, so the game's Java side can run.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
