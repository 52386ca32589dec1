/*
 * Shows a splash layout whose logo fades in over 2.5 seconds, then starts MainActivity with no
 * transition and finishes itself two seconds later from a background thread, so the game screen is
 * already starting when the splash goes away. The permission path requests INTERNET and, once it
 * is granted, launches the game the same way. The permission callback re-enters that path when the
 * request code matches.
 */
package com.veltevio.flplatform.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.game.MainActivity;

public class LoadActivity extends Activity {
    ImageView img_logo;
    AlphaAnimation enterAnim;

    // Runtime permission check before starting the game activity
    private boolean checkCanLoadRuntime() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // This request code must match the case in onRequestPermissionsResult, which calls
            // this method again.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.INTERNET
            }, 99900001);
            // False means the request is pending and nothing has been launched yet.
            return false;
        } else {
            LogUtil.log("有权限");
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
            overridePendingTransition(0, 0);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }).start();

            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 99900001:
                // grantResults is not read: the method checks the permission again, so a refusal
                // leads to a new request.
                checkCanLoadRuntime();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is built before the listener so that onAnimationEnd can use it.
        Intent it = new Intent(this, MainActivity.class);
        // Resources are looked up by name at run time, so a layout named splash and a view with id
        // img_load must exist in the app package.
        int layout = getResources().getIdentifier("splash", "layout", getPackageName());
        setContentView(layout);
        // Opacity goes from 0 to 1 over 2500 ms, and the end of the animation triggers the launch.
        enterAnim = new AlphaAnimation(0.0f, 1.0f);
        enterAnim.setDuration(2500);

        //logo
        int resId_logo = getResources().getIdentifier("img_load", "id", getPackageName());
        img_logo = findViewById(resId_logo);
        img_logo.setAnimation(enterAnim);

        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startActivity(it);
                overridePendingTransition(0, 0);
                // Delays finish by 2000 ms so the splash stays in the task while MainActivity
                // starts.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }).start();
            }
        });

    }
}
