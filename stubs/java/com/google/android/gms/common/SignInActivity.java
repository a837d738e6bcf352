// Stand-in for Google Play services' sign-in screen: one "Sign in" button. Signing in keeps the account signed
// in (GoogleApiClient.signedIn) and comes back with RESULT_OK; the back button comes back cancelled.
package com.google.android.gms.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.api.GoogleApiClient;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleApiClient.signedIn = true;
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(signIn);
    }
}
