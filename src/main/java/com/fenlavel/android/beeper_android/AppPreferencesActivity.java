/*
 * Keeps a preference screen and the logged user in step. onResume registers this activity as the
 * shared-preference listener. onSharedPreferenceChanged copies each stored value onto the user
 * held by BeeperApplication and sets a dirty flag, and both exit paths read that flag to decide on
 * the upload. The avatar preference also shows the avatar picture as its icon, loaded
 * asynchronously at creation and again whenever its URL changes.
 */
package com.fenlavel.android.beeper_android;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.fenlavel.android.backend.Helpers;
import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.models.User;
import com.fenlavel.android.beeperclient.network.BeeperClient;
import com.fenlavel.android.beeperclient.network.ImageDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Edits the logged user's profile through a preference screen. Each change is copied onto the
 * in-memory logged user. When the screen is left by the toolbar arrow or the back key after any
 * change, the user is uploaded once and the screen closes without waiting for the reply; a
 * failed upload shows a toast.
 */
@SuppressWarnings("deprecation")
public class AppPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Gets the activity title and a back-arrow icon; its navigation click runs the same exit path
     * as the back key.
     */
    private Toolbar mToolBar;
    /**
     * Dirty flag, never reset once set. It becomes true on any preference change, including keys
     * this screen ignores and blank values, and only a true flag makes an exit path upload the
     * user.
     */
    private Boolean isChanged = false;
    /**
     * The image loader holds its targets weakly; this keeps the avatar target alive until it is
     * called.
     */
    private Target avatarTarget;

    /**
     * The layout is set before the toolbar is looked up, and the preferences are added before the
     * avatar callback calls findPreference("avatar").
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefs);
        addPreferencesFromResource(R.xml.prefs_personal);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle(getTitle());
        mToolBar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        //set back button listener
        final AppPreferencesActivity activity = this;
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a dirty screen uploads, but the screen finishes at once in every case, so
                // the callbacks below run after it has closed.
                if (isChanged) {
                    // Detaching before the upload means later preference writes no longer reach
                    // the in-memory user that is being sent.
                    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(activity);
                    //update logged user
                    BeeperClient.getInstance().updateUserProfileAsync(
                            HelperUtility.getAuthorizationString(true, null, null),
                            BeeperApplication.getLoggedUser(),
                            new Callback<StatusResponse>() {
                                // Passes the logged user unchanged back to setLoggedUser.
                                @Override
                                public void success(StatusResponse statusResponse, Response response) {
                                    //store user
                                    BeeperApplication.setLoggedUser(BeeperApplication.getLoggedUser());
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Nothing reverts the in-memory edits on failure; the user
                                    // only sees the toast.
                                    Helpers.showToast("Your profile could not be saved", Toast.LENGTH_LONG);
                                }
                            });

                }
                finish();
            }
        });

        // Reads the saved avatar URL. An empty string, the default when none is stored, skips the
        // load and leaves the preference without a loaded icon.
        String url = PreferenceManager.getDefaultSharedPreferences(AppPreferencesActivity.this).getString("avatar", "");
        if (!url.isEmpty()) {
            // URLs outside the backend get "&&sz=200" appended, and backend URLs are used as
            // stored; the avatar case in onSharedPreferenceChanged applies the same rule.
            if (!url.startsWith(BeeperApplication.getBackendUrl()))
                url = url + "&&sz=200";
            // The new target is stored in the field within the same expression. Only a successful
            // load changes anything, while failure and preparation do nothing.
            ImageDownloader.getImageLoader(getApplicationContext()).load(Uri.parse(url)).into(avatarTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    findPreference("avatar").setIcon(new BitmapDrawable(bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    /**
     * Runs for each preference write while registered. Each case reads the new value with an empty
     * default and copies it onto the logged user only when it is non-empty, so clearing a field
     * keeps the user's previous value.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        isChanged = true;
        User user = BeeperApplication.getLoggedUser();
        switch (key) {
            case "avatar":

                String url = sharedPreferences.getString("avatar", "");
                if (!url.isEmpty()) {
                    if (!url.startsWith(BeeperApplication.getBackendUrl()))
                        url = url + "&&sz=200";
                    // The adjusted URL goes onto the user, not the stored one: a stored "x?a=1"
                    // outside the backend becomes "x?a=1&&sz=200".
                    user.setAvatar(url);
                    // Replacing the field drops this activity's reference to any earlier avatar
                    // target that is still pending.
                    ImageDownloader.getImageLoader(getApplicationContext()).load(Uri.parse(url)).into(avatarTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Here key is always "avatar", so this finds the same preference as
                            // the one loaded in onCreate.
                            Preference connectionPref = findPreference(key);

                            connectionPref.setIcon(new BitmapDrawable(getResources(), bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                }
                break;
            case "fname":
                String fname = sharedPreferences.getString("fname", "");
                if (!fname.isEmpty()) {
                    user.setFname(fname);
                }
                break;
            case "lname":
                String lname = sharedPreferences.getString("lname", "");
                if (!lname.isEmpty()) {
                    user.setLname(lname);
                }
                break;
            case "gender":
                String gender = sharedPreferences.getString("gender", "");
                if (!gender.isEmpty()) {
                    // Gender is held as a numeric string and parsed to an int, e.g. "1" becomes 1.
                    user.setGender(Integer.parseInt(gender));
                }
                break;
            case "bio":
                String bio = sharedPreferences.getString("bio", "");
                if (!bio.isEmpty()) {
                    user.setBio(bio);
                }
                break;
            case "website":
                String website = sharedPreferences.getString("website", "");
                if (!website.isEmpty()) {
                    // The website preference is copied into the user's url field.
                    user.setUrl(website);
                }
                break;
        }
    }

    /**
     * The listener stays registered from here until one of the exit paths removes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Listen for preference changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onBackPressed() {

        // Same upload as the toolbar arrow: detach, send the logged user, and let the callbacks
        // run after the screen has finished.
        if (isChanged) {
            // Stop listening for preference changes
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            //update logged user
            BeeperClient.getInstance().updateUserProfileAsync(
                    HelperUtility.getAuthorizationString(true, null, null),
                    BeeperApplication.getLoggedUser(),
                    new Callback<StatusResponse>() {
                        @Override
                        public void success(StatusResponse statusResponse, Response response) {
                            //store user
                            BeeperApplication.setLoggedUser(BeeperApplication.getLoggedUser());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Helpers.showToast("Your profile could not be saved", Toast.LENGTH_LONG);
                        }
                    });
        }
        finish();
    }
}
