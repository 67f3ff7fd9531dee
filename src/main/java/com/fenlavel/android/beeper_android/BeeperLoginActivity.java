/*
 * Checks the four sign-in fields on the click, then signs in in two steps. A background task
 * trades Basic credentials for an access token and stores it. Back on the main thread, the mobile
 * number is verified with a Bearer header built from that stored token, so the token has to be
 * saved before the verify call. Every failure path ends in failed, the only place where the button
 * is enabled again.
 */
package com.fenlavel.android.beeper_android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlavel.android.backend.Helpers;
import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.AccessToken;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.network.BeeperClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Signs the user in with a login name and password, then verifies the mobile number. On success
 * "verified" is stored and the friends screen opens; a failure keeps this screen.
 */
public class BeeperLoginActivity extends BeeperActivityBase {
    private EditText loginName;
    private EditText password;
    private EditText countryCode;
    private EditText mobileNo;
    private View signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beeper_login);
        loginName = (EditText) findViewById(R.id.login_name);
        password = (EditText) findViewById(R.id.password);
        countryCode = (EditText) findViewById(R.id.country_code);
        mobileNo = (EditText) findViewById(R.id.mobile_no);
        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in screen order, and only the first blank one gets the error
                // and focus; a password of spaces counts as blank here although it is sent
                // untrimmed.
                for (EditText field : new EditText[]{loginName, password, countryCode, mobileNo}) {
                    if (field.getText().toString().trim().isEmpty()) {
                        field.setError(getString(R.string.required));
                        field.requestFocus();
                        return;
                    }
                }
                signIn(loginName.getText().toString().trim(), password.getText().toString(),
                        countryCode.getText().toString().trim(), mobileNo.getText().toString().trim());
            }
        });
    }

    private void signIn(final String login, final String pass, final String ccode, final String mobile) {
        // Disabled so a second tap cannot start a parallel sign-in while this one runs.
        signInButton.setEnabled(false);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Runs synchronously on the background thread; a RetrofitError from it becomes
                    // the returned message.
                    AccessToken token = BeeperClient.getInstance().loginLocal(HelperUtility.getAuthorizationString(false, login, pass),
                            getString(R.string.client_id), getString(R.string.client_secret));
                    HelperUtility.setSharedPreferencesString("access_token", token.getAccessToken());
                    return null;
                } catch (RetrofitError error) {
                    // The result is null on success and an error message otherwise; onPostExecute
                    // branches on that.
                    return (error.getMessage() == null) ? "Network Error" : error.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error != null) {
                    failed(error);
                    return;
                }
                // getAuthorizationString(true, ...) reads the access_token stored in
                // doInBackground above.
                BeeperClient.getInstance().verifyMobileNo(HelperUtility.getAuthorizationString(true, null, null), mobile, ccode, 1,
                        new Callback<StatusResponse>() {
                            @Override
                            public void success(StatusResponse statusResponse, Response response) {
                                // A reply that arrives with a false status is still a failed
                                // sign-in.
                                if (!statusResponse.getStatus()) {
                                    failed("Mobile number not verified");
                                    return;
                                }
                                // The "verified" flag is written only after both steps succeeded.
                                HelperUtility.setSharedPreferencesString("verified", "true");
                                // A new sign-in may be another user: the friends screen loads it again.
                                BeeperApplication.setLoggedUser(null);
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                // Finishing removes this screen, so Back from the friends screen
                                // does not return to it.
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                failed((error.getMessage() == null) ? "Network Error" : error.getMessage());
                            }
                        });
            }
        }.execute();
    }

    /**
     * Logs the detailed error, shows the generic sign-in failure toast and enables the button
     * again.
     */
    private void failed(String error) {
        Log.e("BEEPER", error);
        Helpers.showToast(getString(R.string.sign_in_failed), Toast.LENGTH_LONG);
        signInButton.setEnabled(true);
    }
}
