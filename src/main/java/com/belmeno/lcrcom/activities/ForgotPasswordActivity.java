/*
 * Sets the layout for the password-recovery screen, then fills its frame with the first recovery
 * fragment, but only when the activity starts fresh.
 */
package com.belmeno.lcrcom.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belmeno.lcrcom.R;
import com.belmeno.lcrcom.fragments.forgotPassword.ForgotPasswordFragment;

/**
 * Password recovery: shows ForgotPasswordFragment, which puts its result screens in the same frame.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // Skipped on re-creation, because the fragment manager restores the fragment already in
        // the frame; replacing it again would build a new one and drop its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.forgetPasswordFrame, new ForgotPasswordFragment())
                    .commit();
        }
    }
}
