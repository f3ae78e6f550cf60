/*
 * The launcher activity: it shows the splash view that ModuleLambda kind 27 inflates for it, and
 * hands back presses to its BackDispatcher.
 */
package com.lwpchurch.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import unnamed.ActivityHolder;
import unnamed.BackDispatcher;
import unnamed.BackDispatcherOwner;
import unnamed.ModuleLambda;

public class MainActivity extends Activity implements BackDispatcherOwner {
    private final BackDispatcher backDispatcher = new BackDispatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHolder holder = new ActivityHolder(this);
        setContentView((ViewGroup) new ModuleLambda(27, holder).invoke());
    }

    @Override
    public BackDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        backDispatcher.onBackPressed();
    }
}
