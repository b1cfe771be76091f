/*
 * Lists the Activity events a module can take. AppSDK forwards permission results to every loaded
 * module that implements this interface, in load order.
 */
package com.lanbero.gamesdk.common.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

// The game Activity's events, handed on by the SDK to the modules that take them.
public interface ActivityCallback {
    void onCreate(Bundle savedInstanceState);

    void onResume(Activity act);

    void onPause(Activity act);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onDestroy();
}
