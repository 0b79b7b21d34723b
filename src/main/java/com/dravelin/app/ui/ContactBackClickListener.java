package com.dravelin.app.ui;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen it was built with.
 */
class ContactBackClickListener implements View.OnClickListener {
    ContactBackClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
    final Activity activity;
}
