/*
 * Shows the signed-in user's friends as a list with an invite footer. It lets the user long-press
 * to select several friends and send them a plain, text or image beep, and it sends the user to
 * the login screen when no verified flag is stored. The field data is the one friends list: load
 * refills it from BeeperClient, the broadcast receiver appends to it, and the search box shows a
 * filtered copy of it through the adapter. A long press opens an action mode whose buttons call
 * sendMultiBeep; plain beeps are sent at once, while text and image beeps go through
 * ActionsActivity under request code 1 and are sent from onActivityResult. Selection state lives
 * in three places that must change together: multiSelectEnabled, the adapter's selected items with
 * its IsMultiSelectEnabled flag, and the marker views in selectedRows.
 */
package com.fenlavel.android.beeper_android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavel.android.adapters.FriendModel;
import com.fenlavel.android.adapters.MainAdapter;
import com.fenlavel.android.backend.Helpers;
import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.businessUI.Authnication;
import com.fenlavel.android.beeperclient.businessUI.BeeperCallback;
import com.fenlavel.android.beeperclient.models.BeepType;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.models.User;
import com.fenlavel.android.beeperclient.network.BeeperClient;
import com.daimajia.swipe.SwipeLayout;
import com.devspark.appmsg.AppMsg;
import com.digits.sdk.android.Digits;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BeeperActivityBase {
    private UltimateRecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MainAdapter mAdapter;
    private ItemTouchListenerAdapter itemTouchListenerAdapter;
    /**
     * True from the first long-press selection until the last row is deselected or clearSelection
     * runs; kept equal to mAdapter.IsMultiSelectEnabled.
     */
    private boolean multiSelectEnabled = false;
    /**
     * Current selection action mode; it stays null until the first long press, which is why
     * onActivityResult checks it before finishing it.
     */
    private ActionMode mActionmode;
    /**
     * Backing list handed to MainAdapter in onCreate; load and the receiver change it in place and
     * then notify the adapter, while search shows a filtered copy through refreshData and leaves
     * this list whole.
     */
    private ArrayList<FriendModel> data = new ArrayList<>();
    private Toolbar appbar;
    private Context mContext;
    /**
     * Set just before sendMultiBeep finishes the action mode, so that onDestroyActionMode keeps
     * the selection; sendMultiBeep still needs that selection to build the recipient list, and it
     * is cleared only after a send.
     */
    private boolean isbeeping;
    /**
     * Marker views of the selected rows, kept so they can be hidden again; the list is created on
     * the first long press, and clearSelection only walks it while multiSelectEnabled is true,
     * which a long press has set.
     */
    private List<View> selectedRows;
    /**
     * Registered in onCreate only on the verified path; onDestroy unregisters it only when it is
     * set.
     */
    private MainActivityReceiver mainActivityReceiver;
    /**
     * Progress view shown while a friends load or a contacts refresh runs, and hidden by their
     * callbacks.
     */
    private View bar;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null verified flag means the user is not signed in, and logout sets it back to null.
        // The activity then opens the login screen and finishes without building any UI or
        // registering the receiver.
        String verified = HelperUtility.getSharedPreferencesString("verified");
        if (verified == null) {
            Intent login = new Intent(getApplicationContext(), BeeperLoginActivity.class);

            startActivity(login);
            this.finish();
        } else {
            String gcmid = HelperUtility.getSharedPreferencesString("PUSH_DEVICE_ID");

            // Runs only when the stored push device id is missing or empty.
            if (gcmid == null || gcmid.isEmpty()) {
                new GCMRegistrationActivity();
            }
            setContentView(R.layout.activity_main);


            //Let us see if this is the user coming to how beeps are viewed
            int id = this.getIntent().getIntExtra("id", -1);
            // The launching intent may carry an id extra, and -1 is the default when it is
            // missing, so any id of 0 or more opens BeepDisplayActivity in display mode. Its
            // request code 101 is not handled in onActivityResult, so its result is ignored.
            if (id > -1) {
                Intent viewBeeps = new Intent();
                viewBeeps.setClass(getApplicationContext(), BeepDisplayActivity.class);
                viewBeeps.putExtra("display", true);
                startActivityForResult(viewBeeps, 101);

            }
            // The receiver listens for the BeeperMainReceiver action with the default category;
            // the instance is kept in a field so onDestroy can unregister it.
            IntentFilter filter = new IntentFilter(MainActivityReceiver.MainActivityReceiverActionFilter);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.mainActivityReceiver = new MainActivityReceiver();
            this.registerReceiver(mainActivityReceiver, filter);
            // mContext is this activity; the refresh error message later casts it back to
            // Activity.
            mContext = this;
            appbar = (Toolbar) findViewById(R.id.app_bar);

            setSupportActionBar(appbar);
            getSupportActionBar().setTitle(" Beeper");

            getSupportActionBar().setLogo(R.drawable.beep_icon_square_24dp);

            mRecyclerView = (UltimateRecyclerView) findViewById(R.id.contactslist);
            mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mRecyclerView.setLayoutManager(mLayoutManager);


            // The adapter is built over the same data list, so later changes to data only show
            // after a notify call.
            mAdapter = new MainAdapter(mContext, data);

            View v = this.getLayoutInflater().inflate(R.layout.invite_freinds_item, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button inviteButton = (Button) v.findViewById(R.id.invite_button);
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares a plain-text invite through the system chooser, so the user picks the
                    // app that sends it.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I'm using Beeper application for Android ... Check it now and download from https://app.example/download");
                    startActivity(Intent.createChooser(sendIntent, "Invite Friends to Beeper"));
                }
            });

            // The invite row is a footer, so the adapter has one more position than data has
            // items; the click handlers below check position < data.size() so that taps on the
            // footer are ignored.
            mAdapter.addFotter(v);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDividerDecoration(mContext);


            itemTouchListenerAdapter = new ItemTouchListenerAdapter(mRecyclerView.mRecyclerView, new ItemTouchListenerAdapter.RecyclerViewOnItemClickListener() {
                // Counter label inside the action mode view. It is set in onCreateActionMode,
                // which runs on the first long press, before any click can reach the multi-select
                // branch.
                TextView actionCounter;

                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {

                    // Plain clicks only matter while multi-select is on, and they toggle the
                    // tapped row; the row's swipe layout is closed first so the marker shows over
                    // a closed row.
                    if (position < data.size()) {
                        //Close the Swipe Layout
                        if (multiSelectEnabled) {
                            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_mainItem);
                            swipeLayout.close();
                            View v = view.findViewById(R.id.selectedItem);
                            // Deselecting the last row ends multi-select and finishes the action
                            // mode; because multiSelectEnabled is already false by then,
                            // onDestroyActionMode does not run clearSelection a second time.
                            if (mAdapter.isSelectedItem(position)) {
                                mAdapter.clearSelection(position);
                                v.setVisibility(View.GONE);
                                selectedRows.remove(v);
                                if (mAdapter.getSelectedItems().size() == 0) {
                                    multiSelectEnabled = false;
                                    selectedRows.clear();
                                    mAdapter.IsMultiSelectEnabled = false;
                                    mActionmode.finish();
                                }
                            } else {
                                mAdapter.setSelectedItem(position);
                                v.setVisibility(View.VISIBLE);
                                selectedRows.add(v);
                            }
                            // The counter follows selectedRows; for example, selecting a second
                            // row after the long press shows 2.
                            actionCounter.setText(String.valueOf(selectedRows.size()));
                        }
                    }

                }

                @Override
                public void onItemLongClick(RecyclerView parent, View view, int position) {
                    // Each long press on a friend row starts a new action mode on the toolbar, but
                    // the row is only selected when multi-select is not already running.
                    if (position < data.size()) {
                        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_mainItem);
                        swipeLayout.close();

                        mActionmode = appbar.startActionMode(new ActionMode.Callback() {
                            @Override
                            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                getMenuInflater().inflate(R.menu.menu_main_actionmode, menu);
                                View actionView = menu.findItem(R.id.action_mode_bar).getActionView();
                                // The three buttons map to BeepType NORMAL, TEXT and IMAGE. Each
                                // one sets isbeeping first, so finishing the action mode inside
                                // sendMultiBeep does not wipe the selection.
                                actionView.findViewById(R.id.beep_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isbeeping = true;
                                        MainActivity.this.sendMultiBeep(BeepType.NORMAL);
                                    }
                                });
                                actionView.findViewById(R.id.beep_txt).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isbeeping = true;
                                        MainActivity.this.sendMultiBeep(BeepType.TEXT);
                                    }
                                });
                                actionView.findViewById(R.id.beep_camera).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isbeeping = true;
                                        MainActivity.this.sendMultiBeep(BeepType.IMAGE);
                                    }
                                });
                                actionCounter = (TextView) actionView.findViewById(R.id.actionmode_counter);
                                // Starts at 1 because the long press that opened the mode selects
                                // exactly one row below.
                                actionCounter.setText("1");

                                return true;
                            }

                            @Override
                            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                // Returning false tells the system the menu was not changed.
                                return false;
                            }

                            @Override
                            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                // No menu item handles clicks here; the beep buttons have their
                                // own listeners.
                                return false;
                            }

                            // When the user dismisses the action mode, the selection is cleared;
                            // when a beep button closed it, isbeeping keeps the selection for
                            // sending.
                            @Override
                            public void onDestroyActionMode(ActionMode mode) {
                                //clear the selection
                                if (multiSelectEnabled && !isbeeping) {
                                    clearSelection();
                                }

                            }
                        });
                        // Marker view of the pressed row; the adapter holds the selection by
                        // position, and this view only shows it.
                        View v = view.findViewById(R.id.selectedItem);
                        //If a muli Selection is not started -
                        if (!multiSelectEnabled) {
                            mAdapter.setSelectedItem(position);
                            v.setVisibility(View.VISIBLE);
                            // selectedRows is created on the first long press and reused after
                            // that.
                            selectedRows = (selectedRows != null) ? selectedRows : new ArrayList<View>();
                            selectedRows.add(v);
                            multiSelectEnabled = true;
                            mAdapter.IsMultiSelectEnabled = true;
                        }
                    }

                }
            });

            // The listener is attached to the inner RecyclerView of the UltimateRecyclerView,
            // where item clicks and long clicks are detected.
            mRecyclerView.mRecyclerView.addOnItemTouchListener(itemTouchListenerAdapter);

            // The success callback hides the progress bar; onError leaves the bar as it is.
            bar = findViewById(R.id.refresh_progress);
            bar.setVisibility(View.VISIBLE);
            load(null, new BeeperCallback() {
                @Override
                public void onSuccess(@Nullable Object result) {
                    MainActivity.this.bar.setVisibility((View.GONE));
                }

                @Override
                public void onError(String error) {

                }
            });
        }

    }

    /**
     * Refills data with the friends of the logged-in user. If BeeperApplication already holds a
     * user with a non-empty id, the friends list is requested directly; otherwise the user is
     * loaded first, stored as the logged user, and then the friends are requested. When refresh is
     * given, it is the menu item whose spinning action view is removed when the request ends. When
     * callback is given, it gets onSuccess(null) or onError with the error message, with Network
     * Error used when the message is null.
     */
    private void load(@Nullable final MenuItem refresh, @Nullable final BeeperCallback callback) {
        // The list is emptied before the request so the screen shows no stale friends while
        // loading.
        if (data.size() > 0) {

            data.clear();
            mAdapter.notifyDataSetChanged();
        }

        User currentUser = BeeperApplication.getLoggedUser();
        if (currentUser != null && currentUser.getId() != null && !"".equals(currentUser.getId())) {

            BeeperClient.getInstance().loadUserFriendsList(HelperUtility.getAuthorizationString(true, null, null),
                    new Callback<List<User>>() {
                        @Override
                        public void success(List<User> users, Response response) {
                            //Successfully loaded the users
                            if (data.size() > 0) {

                                // Cleared again when the response arrives, which drops any rows
                                // added in the meantime (for example by the receiver), so the list
                                // matches this response exactly.
                                data.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            // The logged user keeps the full list as returned, while data below
                            // gets only the rows that pass the filter.
                            BeeperApplication.getLoggedUser().setFriends(users);
                            if (users != null) {
                                for (User m : users) {
                                    // A friend is skipped when their mobile contains the logged
                                    // user's mobile, which keeps the user's own entry out of the
                                    // list; for example, own mobile 5550100 drops a friend with
                                    // 5550100 or 15550100. The shown number is the country code
                                    // followed by the mobile, so 1 and 5550100 give 15550100, and
                                    // a null gender becomes 0.
                                    if(m.getMobile().contains(BeeperApplication.getLoggedUser().getMobile())==false) {
                                        FriendModel model = new FriendModel();
                                        model.setId(m.getId());
                                        model.setMobileNo(m.getCcode() + m.getMobile());
                                        model.setGender((m.getGender() != null) ? m.getGender() : 0);
                                        model.setName(m.getName());
                                        model.setImageUri(m.getAvatar());
                                        data.add(model);


                                    }

                                }
                            }
                            // A single notify after the whole batch redraws the list.
                            mAdapter.notifyDataSetChanged();
                            if (refresh != null)
                            {
                                // Removing the animated action view brings back the refresh item's
                                // normal icon.
                                refresh.getActionView().clearAnimation();
                                refresh.setActionView(null);
                            }
                            if (callback != null) callback.onSuccess(null);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Errors are only logged here; the caller's onError decides what the
                            // user sees.
                            String s = (error.getMessage() == null) ? "Network Error" : error.getMessage();
                            Log.e("BEEPER", s);
                            if (refresh != null)
                            {
                                refresh.getActionView().clearAnimation();
                                refresh.setActionView(null);
                            }
                            if(callback!=null) callback.onError(s);
                        }
                    });
        } else {
            BeeperClient.getInstance().loadUser(HelperUtility.getAuthorizationString(true, null, null), new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    // The loaded user is stored before the friends call, because that call's
                    // handler reads the logged user's mobile and sets its friends.
                    BeeperApplication.setLoggedUser(user);
                    BeeperClient.getInstance().loadUserFriendsList(HelperUtility.getAuthorizationString(true, null, null), new Callback<List<User>>() {
                        @Override
                        public void success(List<User> users, Response response) {
                            //Successfully loaded the users
                            if (data.size() > 0) {
                                data.clear();
                                mAdapter.notifyDataSetChanged();

                            }
                            // From here the handling matches the cached-user branch, except that
                            // callback runs before the refresh item's icon is reset.
                            BeeperApplication.getLoggedUser().setFriends(users);
                            if (users != null) {
                                for (User m : users) {

                                    if(m.getMobile().contains(BeeperApplication.getLoggedUser().getMobile())==false)
                                    {
                                        FriendModel model = new FriendModel();
                                        model.setId(m.getId());
                                        model.setMobileNo(m.getCcode() + m.getMobile());
                                        model.setGender((m.getGender() != null) ? m.getGender() : 0);
                                        model.setName(m.getName());
                                        model.setImageUri(m.getAvatar());
                                        data.add(model);
                                    }


                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            if (callback !=null) callback.onSuccess(null);
                            if (refresh != null)
                            {
                                refresh.getActionView().clearAnimation();
                                refresh.setActionView(null);
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            String s = (error.getMessage() == null) ? "Network Error" : error.getMessage();
                            Log.e("BEEPER", s);
                            if (refresh != null)
                            {
                                refresh.getActionView().clearAnimation();
                                refresh.setActionView(null);
                            }
                            if (callback != null) callback.onError(s);
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    // If loading the user fails, the load ends without requesting friends, and
                    // data stays empty.
                    String s = (error.getMessage() == null) ? "Network Error" : error.getMessage();
                    Log.e("BEEPER", s);
                    if (refresh != null)
                    {
                        refresh.getActionView().clearAnimation();
                        refresh.setActionView(null);
                    }
                    if (callback != null) callback.onError(s);
                }
            });
        }
    }

    /**
     * Ends multi-select: drops the adapter's selection, hides every marker, empties selectedRows
     * and redraws. The multiSelectEnabled guard makes any repeat call do nothing, for example when
     * both onDestroyActionMode and a successful beep reach it.
     */
    private void clearSelection() {

        if (multiSelectEnabled) {
            multiSelectEnabled = false;
            mAdapter.clearSelectedItems();
            for (View view : this.selectedRows) {
                view.setVisibility(View.GONE);
            }
            selectedRows.clear();
            mAdapter.IsMultiSelectEnabled = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a beep to the selected friends. The action mode is finished first, while isbeeping is
     * still true, so the selection survives; isbeeping is then reset so that a later dismissal by
     * the user clears as usual. IMAGE and TEXT open ActionsActivity with request code 1 and pass
     * the action, the recipient ids, up to three names and the multi flag; NORMAL sends right
     * away.
     */
    private void sendMultiBeep(final int beepType) {
        mActionmode.finish();
        isbeeping = false;
        switch (beepType) {
            case BeepType.IMAGE:
                //Photo & Video
                //Display The Intent Activity

                //Show the Photo & Video activity
                Intent imageactionview = new Intent(BeeperApplication.getAppContext(), ActionsActivity.class);
                // Action 1 means image; onActivityResult treats any action other than 0 as an
                // image beep.
                imageactionview.putExtra("action", 1);
                imageactionview.putExtra("to", this.createToCommaSeparatedString());
                imageactionview.putExtra("fname", this.createToNamesCommaSeparatedString());
                imageactionview.putExtra("multi", true);

                startActivityForResult(imageactionview, 1);

                break;
            case BeepType.TEXT:
                //Text
                //Display The Intent Activity

                //Show the text activity
                Intent actionview = new Intent(BeeperApplication.getAppContext(), ActionsActivity.class);
                // Action 0 means text.
                actionview.putExtra("action", 0);
                actionview.putExtra("to", this.createToCommaSeparatedString());
                actionview.putExtra("fname", this.createToNamesCommaSeparatedString());
                actionview.putExtra("multi", true);

                startActivityForResult(actionview, 1);

                break;
            case BeepType.NORMAL:
                //Beep
                //Send the beep Now

                final LoadToast lt = new LoadToast(this).setProgressColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_text_dark)).setText("Sending Beep")
                        .setTextColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_text_dark)).setBackgroundColor(BeeperApplication.getAppContext().getResources().getColor(R.color.secondary_blue)).show();
                // A plain beep carries empty text. Only an arg_status extra equal to done counts
                // as success and clears the selection; any other status, or a failure, shows an
                // error on the toast and leaves the selection as it is.
                BeeperClient.getInstance().beep(HelperUtility.getAuthorizationString(true, null, null), BeepType.NORMAL, "", this.createToCommaSeparatedString(), new Callback<StatusResponse>() {
                    @Override
                    public void success(StatusResponse statusResponse, Response response) {
                        if ("done".equals(statusResponse.getExtras().get("arg_status"))) {
                            lt.success();
                            MainActivity.this.clearSelection();
                        } else {
                            lt.error();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        lt.error();
                        String str = (error.getMessage() == null) ? "Network Error" : error.getMessage();
                        Log.e("BEEPER", str);
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity is not finished; the home screen is brought up
        // instead, and this activity stays in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    //Activity Handler
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the ActionsActivity flow, is handled; 101 from BeepDisplayActivity
        // and any other code fall through. Inside this method, data is the result Intent, which
        // shadows the friends list field.
        if (resultCode == RESULT_OK && requestCode == 1) {
            //Get the action and post on it
            //The user feedback from the action activity
            if (mActionmode != null) {
                mActionmode.finish();
            }
            this.isbeeping = false;
            String to = data.getStringExtra("to");
            String text = data.getStringExtra("text");
            // A missing action gives -1, and the beep call below sends it as an image because
            // anything but 0 means image: 0 gives TEXT, while 1 and -1 give IMAGE.
            final int action = data.getIntExtra("action", -1); //0 for Text 1 for image

            //Show default Loading Progresss
            final LoadToast lt = new LoadToast(this).setProgressColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_text_dark)).setText("Sending Beep")
                    .setTextColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_text_dark)).setBackgroundColor(BeeperApplication.getAppContext().getResources().getColor(R.color.secondary_blue)).show();

            BeeperClient.getInstance().beep(HelperUtility.getAuthorizationString(true, null, null), (action != 0) ? BeepType.IMAGE : BeepType.TEXT, text, to, new Callback<StatusResponse>() {
                @Override
                public void success(StatusResponse statusResponse, Response response) {
                    // Success works as for plain beeps: done clears the selection, and anything
                    // else shows an error.
                    if ("done".equals(statusResponse.getExtras().get("arg_status"))) {
                        lt.success();
                        MainActivity.this.clearSelection();
                    } else {
                        lt.error();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    lt.error();
                    String str = (error.getMessage() == null) ? "Network Error" : error.getMessage();
                    Log.e("BEEPER", str);
                }
            });


        } else if (resultCode == RESULT_CANCELED && requestCode == 1) {
            // Cancelling the compose screen ends multi-select, because sendMultiBeep already
            // closed the action mode while keeping the selection.
            clearSelection();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is null when onCreate went to the login screen, and unregistering is
        // skipped then.
        if (this.mainActivityReceiver != null) {

            //Unregister
            this.unregisterReceiver(mainActivityReceiver);

        }
        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.search);

        // The search item's action view is a support SearchView; focusing it opens the soft
        // keyboard on the focused view.
        final SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    showInputMethod(v.findFocus());
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Filters data by a case-insensitive substring of the display name (an matches both
            // Dana and ANNA) and shows the matches through refreshData; data itself is not
            // changed. An empty query matches every row.
            @Override
            public boolean onQueryTextChange(String newText) {
                //update the search option
                ArrayList<FriendModel> search = new ArrayList<FriendModel>();
                for (FriendModel friendModel : data) {
                    if (friendModel.getDisplayName().toLowerCase().contains(newText.toLowerCase()))
                        search.add(friendModel);
                }

                // The filtered list is rebuilt from data on every change, so deleting characters
                // widens the results again.
                mAdapter.refreshData(search);
                mAdapter.notifyDataSetChanged();
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search shows the full data list again.
                mAdapter.refreshData(data);
                mAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // Refresh
        final MenuItem refreshItem = menu.findItem(R.id.refresh_homescreen);
        // Replaces the refresh icon with a spinning image that repeats until load removes it,
        // shows the progress bar with the refreshing text, and reloads the friends.
        menu.findItem(R.id.refresh_homescreen).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ImageView iv = (ImageView) MainActivity.this.getLayoutInflater().inflate(R.layout.refresh_icon_layout, null);
                Animation rotation = AnimationUtils.loadAnimation(MainActivity.this.getApplicationContext(), R.anim.refresh_icon_animation);
                rotation.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(rotation);
                refreshItem.setActionView(iv);
                final TextView progresstxt = (TextView) MainActivity.this.findViewById(R.id.progress_text);
                progresstxt.setText(R.string.refreshing_contacts);
                MainActivity.this.bar.setVisibility(View.VISIBLE);
                MainActivity.this.load(refreshItem, new BeeperCallback() {
                    @Override
                    public void onSuccess(@Nullable Object result) {
                        // The progress text is set back to the syncing text on both outcomes.
                        MainActivity.this.bar.setVisibility((View.GONE));
                        progresstxt.setText(R.string.syncing_contacts);
                    }

                    @Override
                    public void onError(String error) {
                        //Error its failed
                        MainActivity.this.bar.setVisibility((View.GONE));
                        progresstxt.setText(R.string.syncing_contacts);

                        // A failed refresh shows an alert message at the bottom of the screen;
                        // mContext is this activity, so the cast holds.
                        CharSequence m = "Check Your Internet Connection";
                        AppMsg.Style style = AppMsg.STYLE_ALERT;
                        AppMsg msg = AppMsg.makeText((Activity) MainActivity.this.mContext, m, style);
                        msg.setLayoutGravity(Gravity.BOTTOM);
                        msg.show();
                    }
                });
                return true;
            }
        });

        // Notifications
        MenuItem notifications = menu.findItem(R.id.notifications);

        // The notifications item uses a custom action view that contains a counter badge.
        final ImageView counter = (ImageView) notifications.getActionView().findViewById(R.id.counter);
        notifications.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Show the Notifications

                Intent viewBeeps = new Intent();
                // Opens BeepDisplayActivity with display set to false under request code 101,
                // whose result is ignored, and then hides the badge.
                viewBeeps.setClass(getApplicationContext(), BeepDisplayActivity.class);
                viewBeeps.putExtra("display", false);
                startActivityForResult(viewBeeps, 101);

                counter.setVisibility(View.GONE);

            }
        });

        // Settings
        MenuItem settingItem = menu.findItem(R.id.action_settings);

        settingItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //Handle Setting Click
                Intent actionview = new Intent(BeeperApplication.getAppContext(), AppPreferencesActivity.class);


                startActivity(actionview);
                return true;
            }
        });


        // About
        MenuItem aboutItem = menu.findItem(R.id.about);

        aboutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //Handle About Click
                Intent actionview = new Intent(BeeperApplication.getAppContext(), AboutActivity.class);


                startActivity(actionview);
                return true;
            }
        });

        MenuItem logout = menu.findItem(R.id.action_logout);


        logout.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("Confirmation").setMessage("You are about to logout from Beeper")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout clears the verified flag, which makes the next onCreate
                                // go to login, together with the stored push id and access token.
                                HelperUtility.setSharedPreferencesString("verified", null);

                                HelperUtility.setSharedPreferencesObject("PUSH_DEVICE_ID", null);
                                HelperUtility.setSharedPreferencesObject("access_token", null);
                                // If clearing the session fails, the error is logged and logout
                                // carries on.
                                try {
                                    //Revoke the digit session as well
                                    Digits.getSessionManager().clearActiveSession();
                                } catch (Exception e) {
                                    Log.e("BEEPER", (e.getMessage() == null) ? "Session Error" : e.getMessage());

                                }
                                Intent login = new Intent(getApplicationContext(), BeeperLoginActivity.class);
                                // The revoke extra is passed to the login screen, which NEW_TASK
                                // starts in a new task, and this activity then finishes.
                                login.putExtra("revoke", true);

                                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(login);
                                finish();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).create();

                dialog.show();
                return true;

            }
        });
        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //Refresh the Contacts here
                new AsyncTask<Void, Void, Void>() {
                    // Runs on the main thread before the background work: empties the list and
                    // shows the progress bar.
                    @Override
                    protected void onPreExecute() {
                        //Clear the View
                        data.clear();
                        mAdapter.notifyDataSetChanged();
                        MainActivity.this.bar.setVisibility(View.VISIBLE);

                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Only starts the contact update chain; its callbacks end the refresh, so
                        // the task finishing does not mean the refresh is done.
                        MainActivity.this.updateConatactsAndRefresh();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // The upload and the reload are still running; they end the refresh.
                    }
                }.execute();
                return true;
            }
        });
        return true;
    }

    /**
     * Chains three steps: read the phone contacts, send them with Authnication.updateContacts,
     * then reload the friends with load. A failure at any step goes to done.onError, which hides
     * the bar and shows a toast saying the update failed; only a completed reload reports success.
     */
    private void updateConatactsAndRefresh() {
        // Ends the refresh, on the main thread: the bar hides and a toast tells how it went.
        final BeeperCallback done = new BeeperCallback() {
            @Override
            public void onSuccess(@Nullable Object result) {
                MainActivity.this.bar.setVisibility(View.GONE);
                Helpers.showToast("Your Contacts have been updated", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(String error) {
                MainActivity.this.bar.setVisibility(View.GONE);
                Helpers.showToast("Your Contacts could not be updated", Toast.LENGTH_SHORT);
            }
        };
        Helpers.loadPhoneContacts(new BeeperCallback() {
            @Override
            public void onSuccess(@Nullable Object result) {

                // The contacts arrive as an untyped Object and are passed on as a raw List.
                Authnication.updateContacts((List) result, new BeeperCallback() {
                    @Override
                    public void onSuccess(@Nullable Object result) {
                        //Reload the friends list
                        MainActivity.this.load(null, done);
                    }

                    @Override
                    public void onError(String error) {
                        done.onError(error);
                    }
                });
            }

            @Override
            public void onError(final String error) {
                // The phone book is read on the refresh's background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done.onError(error);
                    }
                });
            }
        });
    }


    /**
     * Asks the input method service to show the keyboard for the view; nothing happens when the
     * service is unavailable.
     */
    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }


    /**
     * Joins the ids of the selected friends with commas and no trailing comma; for example, ids 7,
     * 9 and 12 give 7,9,12, and an empty selection gives an empty string. A comma is added only
     * while the running count is below the selection size.
     */
    private String createToCommaSeparatedString() {
        StringBuilder b = new StringBuilder();
        int counter = 0;
        for (FriendModel m : mAdapter.getSelectedItems()) {
            counter++;
            b.append(m.getId() + ((counter < (mAdapter.getSelectedItems().size())) ? "," : ""));

        }

        return b.toString();
    }

    /**
     * Joins the display names of at most three selected friends and adds five dots when there are
     * more. For example, A, B, C, D, E gives A,B,C,..... because the third name still gets a comma
     * (3 is below 5); exactly three names give A,B,C.
     */
    private String createToNamesCommaSeparatedString() {
        StringBuilder b = new StringBuilder();
        int counter = 0;
        for (FriendModel m : mAdapter.getSelectedItems()) {
            counter++;
            if (counter == 4) {
                //Append extra character show thats more
                b.append(".....");
                break;
            }
            b.append(m.getDisplayName() + ((counter < (mAdapter.getSelectedItems().size())) ? "," : ""));


        }

        return b.toString();
    }


    /**
     * Inner receiver, so it works directly on this activity's data and adapter. For type addfriend
     * it loads the user with the given id and adds them to the list, unless their mobile contains
     * the user's own; any other type changes nothing.
     */
    public class MainActivityReceiver extends BroadcastReceiver {
        public final static String MainActivityReceiverActionFilter = "BeeperMainReceiver";

        public void onReceive(Context context, Intent intent) {

            // Adds a newly joined friend to the list
            String type = intent.getStringExtra("type");
            if ("addfriend".equals(type)) {
                BeeperClient.getInstance().loadUser(HelperUtility.getAuthorizationString(true, null, null), intent.getStringExtra("id"), new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        String m = user.getMobile();
                        if(m.contains(BeeperApplication.getLoggedUser().getMobile())==false)
                        {
                            FriendModel model = new FriendModel();
                            model.setId(user.getId());
                            model.setMobileNo(user.getCcode() + user.getMobile());
                            model.setGender((user.getGender() != null) ? user.getGender() : 0);
                            model.setName(user.getName());
                            model.setImageUri(user.getAvatar());
                            // The friend is added to both the logged user's friends and data, the
                            // same two places that load fills.
                            BeeperApplication.getLoggedUser().getFriends().add(user);

                            data.add(model);

                            mAdapter.notifyDataSetChanged();

                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure is only logged; the list stays as it is.
                        String s = (error.getMessage() == null) ? "Network Error" : error.getMessage();
                        Log.e("BEEPER", s);

                    }
                });
            } else if ("newbeep".equals(type)) {

            }

        }
    }
}
