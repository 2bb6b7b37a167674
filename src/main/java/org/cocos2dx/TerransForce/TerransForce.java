package org.cocos2dx.TerransForce;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity, started by PermissionActivity and by the notifications.
 */
public class TerransForce extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CCPushHelper.init(this);
	}
}
