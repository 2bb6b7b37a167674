/*
 * Shows a landscape tips screen and then hands over to SplashActivity. A click reaching this
 * listener, or a back press, sends message 0 to MHandler, which starts SplashActivity after 100 ms
 * and finishes this activity.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.mrzjzxwlc.xdyx.R;

public class TipsActivity extends Activity implements View.OnClickListener {

    private MHandler handler=new MHandler(this);
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    @Override
    public void onClick(View v) {
        handler.sendEmptyMessage(0);
    }

    private void initView() {
        setContentView(R.layout.activity_tips);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Static nested handler that keeps the activity it was built with. It uses that activity as
     * the Context to start SplashActivity and then finishes it.
     */
    public static class MHandler extends Handler {

        private TipsActivity context = null;

        MHandler(TipsActivity context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what==0) {
                Handler h=new Handler();
                // Each message schedules its own delayed launch, so repeated presses within 100 ms
                // each start SplashActivity.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, SplashActivity.class);
                        context.startActivity(intent);
                        context.finish();
                    }
                },100);
            }
        }
    }
}
