/*
 * Shows the restart layout, waits one second on a background thread, then starts MainActivity with
 * no transition and finishes itself.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veltevio.game.MainActivity;
import com.veltevio.ztk.R;

public class RestartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restart);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    Intent it=new Intent(RestartActivity.this, MainActivity.class);
                    startActivity(it);
                    overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // finish is outside the try block, so the activity closes even if the sleep or the
                // launch throws.
                finish();
            }
        }).start();
    }
}
