package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by TipsActivity; moves on to the permission gate.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, PermissionActivity.class));
        finish();
    }
}
