/*
 * Shows one shared image full screen in a zoomable view that starts fitted to the screen; the
 * dismiss button and the back key both just close it.
 */
package com.fenlavel.android.beeper_android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.network.ImageDownloader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageFullScreenActivity extends BeeperActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen);

        View contentView = findViewById(R.id.fullscreen_content);

        Intent intent = getIntent();
        // The launching intent must carry extras with a "url" entry.
        final String url = intent.getExtras().getString("url");


        ImageViewTouch img = (ImageViewTouch) findViewById(R.id.imageContentFullScreen);
        img.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // The extra is a path under the backend's "fileshare/" folder, not a full URL: "a.jpg"
        // loads the backend URL followed by "fileshare/a.jpg".
        ImageDownloader.getImageLoader(getApplicationContext()).load(Uri.parse(BeeperApplication.getBackendUrl() + "fileshare/" + url)).into(img);

        //link back button to top navigation panel
        ImageButton dismiss = (ImageButton) findViewById(R.id.dismiss_btn);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes directly, just as the dismiss button does.
        finish();
    }
}
