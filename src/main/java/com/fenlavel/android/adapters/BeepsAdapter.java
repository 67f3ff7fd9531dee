/*
 * Binds a list of received beeps to RecyclerView rows, each shown through a BeepViewHolder
 * inflated from one layout. onBindViewHolder picks what a row shows from the beep's type: an image
 * loaded from the backend's fileshare path, a fixed "Just Beeped You." line, or the beep's own
 * text. It also wires per-row buttons that share the content, send a plain beep back to the sender
 * through BeeperClient, or open ActionsActivity to reply with text or a picture. The sender's name
 * and avatar come from the logged user's friend list and the beep itself. The context passed in
 * must be an Activity, because the share and reply handlers cast it to one.
 */
package com.fenlavel.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavel.android.backend.Helpers;
import com.fenlavel.android.backend.TimeAgo;
import com.fenlavel.android.beeper_android.ActionsActivity;
import com.fenlavel.android.beeper_android.ImageFullScreenActivity;
import com.fenlavel.android.beeper_android.R;
import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.Beep;
import com.fenlavel.android.beeperclient.models.BeepType;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.models.User;
import com.fenlavel.android.beeperclient.network.BeeperClient;
import com.fenlavel.android.beeperclient.network.ImageDownloader;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.steamcrafted.loadtoast.LoadToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BeepsAdapter extends UltimateViewAdapter{

    /**
     * The image click starts an activity from it directly, while the share, text and camera
     * handlers cast it to Activity first.
     */
    private Context mcontext;
    /**
     * Kept by reference, so the row count and bound items follow later changes to the caller's
     * list once the adapter is notified.
     */
    private List<Beep> _models;

    public BeepsAdapter(Context context, List<Beep> models){
      this.mcontext = context;
        this._models = models;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.beep_item_display_text, viewGroup, false);
        BeepViewHolder bvh = new BeepViewHolder(v);
        return bvh;
    }

    @Override
    public int getAdapterItemCount() {
        return _models.size();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // onCreateViewHolder creates a BeepViewHolder for every item row; a holder of any other
        // class reaching this method would fail the cast.
        final BeepViewHolder item = (BeepViewHolder) viewHolder;
        final Beep model = _models.get(i);
        // Rows are recycled, so both content views are hidden first and each type branch below
        // shows only the one it needs.
        item.imageContent.setVisibility(View.GONE);
        item.content.setVisibility(View.GONE);

        if (model.getType() == BeepType.IMAGE) {
            item.shareButton.setVisibility(View.VISIBLE);
            item.imageContent.setVisibility(View.VISIBLE);
            item.content.setVisibility(View.GONE);
            // The address is the backend URL plus "fileshare/" plus the beep content, so for IMAGE
            // beeps the content is the part that follows that folder.
            ImageDownloader.getImageLoader(BeeperApplication.getAppContext())
                    .load(Uri.parse(BeeperApplication.getBackendUrl() + "fileshare/" + model.getContent()))
                    .into(item.imageContent);

            item.imageContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.imageContent.buildDrawingCache();
                    // The full-screen screen receives the raw beep content under "url", not the
                    // fileshare address built above.
                    final String imageUrl = model.getContent();
                    Intent intent = new Intent(mcontext, ImageFullScreenActivity.class);
                    intent.putExtra("url", imageUrl);
                    mcontext.startActivity(intent);
                }
            });
        }

        else if (model.getType() == BeepType.NORMAL)
        {
            // NORMAL beeps carry no text to show, so a fixed line in primary_dark at 15sp stands
            // in, and the share button is hidden because there is nothing to share.
            item.content.setVisibility(View.VISIBLE);
            item.content.setText("Just Beeped You.");
            item.content.setTextColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_dark));
            item.content.setTextSize(15);
            item.shareButton.setVisibility(View.GONE);
        }

        else if(model.getType() == BeepType.TEXT)  {
            // Colour and size are set on every bind because a recycled row may still carry the
            // NORMAL styling.
            item.content.setTextColor(BeeperApplication.getAppContext().getResources().getColor(R.color.secondary_text));
            item.shareButton.setVisibility(View.VISIBLE);
            item.content.setVisibility(View.VISIBLE);
            item.content.setTextSize(14);
            item.content.setText(model.getContent());
        }

        // Assigned on each bind so the closure reads this row's current beep. For types other than
        // TEXT and IMAGE the chooser gets an intent with only the action set.
        item.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                if (model.getType() == BeepType.TEXT){
                    sendIntent.putExtra(Intent.EXTRA_TEXT, model.getContent());
                    sendIntent.setType("text/plain");
                }
                else if (model.getType() == BeepType.IMAGE)
                {
                    // The image is shared through a URI that Helpers builds from the displayed
                    // image view, not from the backend address.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Helpers.getLocalBitmapUri(item.imageContent));
                    sendIntent.setType("image/*");
                }
                ((Activity)mcontext).startActivity(Intent.createChooser(sendIntent, "Share with.."));
            }
        });

        item.beepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final LoadToast lt = new LoadToast(v.getContext())
                        .setProgressColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_text_dark))
                        .setText("Sending Beep")
                        .setTextColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_text_dark))
                        .setBackgroundColor(BeeperApplication.getAppContext().getResources().getColor(R.color.secondary_blue))
                        .show();
                // The button stays disabled while the request is in flight so repeated taps don't
                // send several beeps; both callbacks turn it back on.
                v.setEnabled(false);
                // A NORMAL beep with empty content is sent to model.getById(), the sender of the
                // beep in this row.
                BeeperClient.getInstance().beep(HelperUtility.getAuthorizationString(true, null, null), BeepType.NORMAL, "", model.getById(), new Callback<StatusResponse>() {
                    @Override
                    public void success(StatusResponse statusResponse, Response response) {
                        v.setEnabled(true);
                        // Only an arg_status of "done" shows the success state; any other shows the
                        // error.
                        if ("done".equals(statusResponse.getExtras().get("arg_status"))) {
                            lt.success();
                        } else {
                            lt.error();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        v.setEnabled(true);
                        lt.error();
                        // A RetrofitError can carry a null message, so a fixed text is logged in
                        // that case.
                        Log.e("BEEPER", (error.getMessage() == null) ? "Network Error" : error.getMessage());
                    }
                });
            }
        });

        item.txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 0 opens ActionsActivity for a text reply, and the camera handler below
                // sends 1. fname is read from the name view, which this same bind fills at its
                // end.
                Intent actionview = new Intent(BeeperApplication.getAppContext(), ActionsActivity.class);
                actionview.putExtra("action", 0);
                actionview.putExtra("to", model.getById());
                actionview.putExtra("fname", item.name.getText().toString());
                actionview.putExtra("fimage", model.getSenderAvatarUri());

                // The gender extra is added only when the sender is among the logged user's
                // friends; otherwise it is left out.
                for (User u : BeeperApplication.getLoggedUser().getFriends()){
                    if (u.getId().equals(model.getById())){
                        actionview.putExtra("gender", u.getGender());
                    }
                }

                ((Activity)mcontext).startActivityForResult(actionview, 1);
            }
        });

        item.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent actionview = new Intent(BeeperApplication.getAppContext(), ActionsActivity.class);
                actionview.putExtra("action", 1);
                actionview.putExtra("to", model.getById());
                actionview.putExtra("fname", item.name.getText().toString());
                actionview.putExtra("fimage", model.getSenderAvatarUri());

                for (User u : BeeperApplication.getLoggedUser().getFriends()){
                    if (u.getId().equals(model.getById())){
                        actionview.putExtra("gender", u.getGender());
                    }
                }

                ((Activity)mcontext).startActivityForResult(actionview, 1);
            }
        });

        // Cleared first so a recycled row shows no stale avatar while the new one loads, or when
        // this beep has no avatar URL.
        item.avatar.setImageBitmap(null);
        String url = model.getSenderAvatarUri();
        if (url != null) {
            // Addresses outside the backend get "&&sz=100" appended, while backend addresses load
            // unchanged.
            if (!url.startsWith(BeeperApplication.getBackendUrl())) {
                url = url +"&&sz=100";
            }
            ImageDownloader.getImageLoader(BeeperApplication.getAppContext())
                    .load(Uri.parse(url)).into(item.avatar);
        }

        try {
            // Emptied before parsing so a ParseException leaves a blank time rather than the
            // previous row's.
            item.time.setText("");
            // The pattern has the shape of java.util.Date.toString output and is read in the
            // device time zone. formatSameDayTime then shows just the short time for beeps from
            // the current day and a short date for older ones.
            SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.US);
            inputFormat.setTimeZone(TimeZone.getDefault());
            Date date = inputFormat.parse(model.getCreatedDate());
            item.time.setText(DateUtils.formatSameDayTime(date.getTime(), TimeAgo.currentDate().getTime(), DateFormat.SHORT, DateFormat.SHORT));
        }catch (ParseException e){
            Log.e("BEEPER",  e.getMessage());
        }

        // Uses the contact name, or the mobile number when none is found. The name stays empty if
        // the sender is not among the friends, or the friends are not loaded yet (a notification
        // can open the list before the friends screen has loaded them).
        String senderName = "";

        if (BeeperApplication.getLoggedUser() != null && BeeperApplication.getLoggedUser().getFriends() != null)
        for (User u : BeeperApplication.getLoggedUser().getFriends())
        if (u.getId().equals(model.getById())) {
            senderName = Helpers.getContactName(u.getMobile());
            if (senderName.isEmpty())
                senderName = u.getMobile();
        }

        item.name.setText(senderName);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        // Returns a holder with no looked-up views; item rows are built by onCreateViewHolder
        // instead.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    // No sticky headers are used.
    @Override
    public long generateHeaderId(int position) {
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // No header holder is created, in line with generateHeaderId returning -1.
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
