/*
 * Lazily creates one shared Picasso instance whose downloads run through an OkHttp client set up
 * by MySSLTrust and whose bitmaps sit in an in-memory LRU cache.
 */
package com.fenlavel.android.beeperclient.network;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class ImageDownloader {

    static Picasso client;

    public static Picasso getImageLoader(Context ctx) {

        // Only the first caller's Context builds the instance; later contexts are ignored.
        if (client == null) {
            Picasso.Builder builder = new Picasso.Builder(ctx);
            client = builder.downloader(new OkHttpDownloader(MySSLTrust.trustcert(ctx)))
                    .memoryCache(new LruCache(ctx)).indicatorsEnabled(false).build();
        }
        return client;
    }
}
