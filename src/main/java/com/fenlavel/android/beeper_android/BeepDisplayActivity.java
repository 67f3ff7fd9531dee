/*
 * Shows stored beeps in one of three modes chosen from intent extras and keeps the list live. A
 * BeepCollection supplies the starting list, and the adapter renders that same list object. The
 * collection's change listener puts accepted new beeps at the top and refreshes the title and the
 * adapter. Opening the screen and every added beep cancel all of the app's notifications. Leaving
 * by the dismiss button or the back key purges the collection, empties the list and detaches the
 * listener. A result with request code 1 is sent as a new beep.
 */
package com.fenlavel.android.beeper_android;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlavel.android.adapters.BeepsAdapter;
import com.fenlavel.android.backend.models.BeepCollection;
import com.fenlavel.android.backend.models.BeepCollectionChangeListener;
import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.Beep;
import com.fenlavel.android.beeperclient.models.BeepType;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.network.BeeperClient;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.animators.BounceInAnimator;

import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BeepDisplayActivity extends BeeperActivityBase {

    /**
     * Wraps _list itself, so every change to _list must be followed by notifyDataSetChanged for
     * the rows to match.
     */
    private BeepsAdapter _mAdapter;
    private List<Beep> _list;
    private UltimateRecyclerView _beepsRecyclerview;
    private BeepCollection resourceCollection;
    private TextView title;
    /**
     * True only in the filtered mode; onAdd uses it to decide which new beeps to accept.
     */
    private boolean isFilter;
    /**
     * Sender id from the "filter_id" extra, compared with each new beep's getById.
     */
    private String filterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beep_display);
        resourceCollection = new BeepCollection();
        View screenHeader = findViewById(R.id.latestBeepsHeader);

        screenHeader.setVisibility(View.VISIBLE);

        // Width fills the screen and height wraps the content.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // title showing the beep count
        title = (TextView) findViewById(R.id.beep_display_title);

        //link back button to top navigation panel
        ImageButton dismiss = (ImageButton) findViewById(R.id.dismiss_btn);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The same teardown as onBackPressed: purge the collection, empty the shared list,
                // then stop listening.
                resourceCollection.purge();
                _list.clear();
                resourceCollection.setOnChangeListener(null);
                finish();
            }
        });

        // "display" wins; otherwise "filter" selects the filtered history; otherwise the full
        // history is shown. For example, display=false, filter=true and filter_id="7" lists what
        // get("7") returns, titled with its count.
        if (getIntent().getBooleanExtra("display", false)) {
            //get list of unseen beeps
            _list = resourceCollection.getunSean();
            //set no. of unseen beeps
            title.setText(String.valueOf(_list.size()) + " New Beeps");

        } else if (!getIntent().getBooleanExtra("display", false) && getIntent().getBooleanExtra("filter", false)) {
            //filtered view
            isFilter = true;
            filterId = getIntent().getStringExtra("filter_id");
            _list = resourceCollection.get(filterId);
            ((TextView) findViewById(R.id.view_title)).setText("Beeps History");
            title.setText(String.valueOf(_list.size()) + " Beeps");

        } else if (!getIntent().getBooleanExtra("display", false) && !getIntent().getBooleanExtra("filter", false)) {
            //not filtered view
            _list = resourceCollection.get(null);
            ((TextView) findViewById(R.id.view_title)).setText("Beeps History");
            // The history title counts unseen beeps, not listed ones: 20 listed with 3 unseen
            // shows " 3 New Beeps".
            title.setText(" " + resourceCollection.getunSean().size() + " New Beeps");
        }
        //remove notification
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not just beep notifications.
        mNotificationManager.cancelAll();
        //instantiate recycler view adapter
        _mAdapter = new BeepsAdapter(this, _list);

        _beepsRecyclerview = (UltimateRecyclerView) findViewById(R.id.beepsCollectionRecyclerView);
		       /*
		        * adding animation, this method only affect add and delete item
		        */
        _beepsRecyclerview.setItemAnimator(new BounceInAnimator());
        // Add and remove animations each last 300 ms.
        _beepsRecyclerview.getItemAnimator().setAddDuration(300);
        _beepsRecyclerview.getItemAnimator().setRemoveDuration(300);
        LinearLayoutManager _manager = new LinearLayoutManager(this);
        _beepsRecyclerview.setLayoutManager(_manager);
        _beepsRecyclerview.setAdapter(_mAdapter);

        resourceCollection.setOnChangeListener(new BeepCollectionChangeListener() {
            @Override
            public void onAdd(Beep beep) {
                // Unfiltered modes accept every new beep and insert it at index 0, so the newest
                // is on top.
                if (!isFilter) {
                    _list.add(0, beep);
                    // Both modes count the unseen beeps, the new one included, as onCreate shows them.
                    title.setText((getIntent().getBooleanExtra("display", false) ? "" : " ") + resourceCollection.getunSean().size() + " New Beeps");
                    //update recycler view
                    _mAdapter.notifyDataSetChanged();
                } else {
                    // Filtered mode ignores beeps from other senders; its title counts the list
                    // itself, so one accepted beep on top of 4 gives "5 Beeps".
                    if (beep.getById().equals(filterId)) {
                        _list.add(0, beep);
                        title.setText(String.valueOf(_list.size()) + " Beeps");
                        //update recycler view
                        _mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for accepted and ignored beeps alike.
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The collection teardown follows the default back handling.
        super.onBackPressed();
        resourceCollection.purge();
        _list.clear();
        resourceCollection.setOnChangeListener(null);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if the request code is same as what is passed  here it is 1
        if (resultCode == RESULT_OK && requestCode == 1) {
            // "to", "text" and "action" come from the returned intent.
            String to = data.getStringExtra("to");
            String text = data.getStringExtra("text");
            // Action 0 sends a text beep; any other value, including the -1 used when the extra is
            // missing, sends an image beep.
            int action = data.getIntExtra("action", -1);
            // The toast is shown before the request starts, and only the callback resolves it to
            // success or error.
            final LoadToast lt = new LoadToast(this).
                    setProgressColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_text_dark)).
                    setText("Sending Beep").
                    setTextColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_text_dark)).
                    setBackgroundColor(BeeperApplication.getAppContext().getResources().getColor(R.color.secondary_blue)).
                    show();
            //start beeping
            BeeperClient.getInstance().beep(
                    HelperUtility.getAuthorizationString(true, null, null),
                    ((action == 0) ? BeepType.TEXT : BeepType.IMAGE),
                    text,
                    to,
                    new Callback<StatusResponse>() {
                        @Override
                        public void success(StatusResponse statusResponse, Response response) {
                            // Only an "arg_status" of "done" marks the toast successful; any other
                            // shows the error.
                            if ("done".equals(statusResponse.getExtras().get("arg_status"))) {
                                lt.success();
                            } else {
                                lt.error();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            lt.error();
                            // A network failure with no message is logged as "Network Error".
                            Log.e("BEEPER", error.getMessage() == null ? "Network Error" : error.getMessage());
                        }
                    });
        }
    }
}
