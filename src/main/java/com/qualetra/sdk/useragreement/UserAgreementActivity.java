/*
 * Shows the agreement layout and hands both button presses to UserAgreement's static callbacks;
 * the activity itself keeps no state.
 */
package com.qualetra.sdk.useragreement;

import android.app.Activity;
import android.os.Bundle;

import com.qualetra.sdk.R;

/** The agreement screen that UserAgreement brings up: Accept lets the game go on, Quit closes it. */
public class UserAgreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // The listeners are set after setContentView, because findViewById needs the inflated
        // layout.
        findViewById(R.id.acceptButton).setOnClickListener(v -> UserAgreement.triggerAcceptCallback());
        findViewById(R.id.quitButton).setOnClickListener(v -> UserAgreement.triggerQuitCallback());
    }
}
