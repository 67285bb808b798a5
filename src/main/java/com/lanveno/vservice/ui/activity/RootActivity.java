/*
 * Forwards straight to SplashActivity and finishes, so this activity does not stay on the back
 * stack.
 */
package com.lanveno.vservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanveno.common.ui.BaseFragmentActivity;

public class RootActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);

        finish();
    }
}
