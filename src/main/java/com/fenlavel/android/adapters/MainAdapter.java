/*
 * Shows the user's friends as swipeable rows, each revealing buttons to send a plain beep, or to
 * open ActionsActivity for a text or picture message; tapping the avatar opens BeepDisplayActivity
 * filtered to that friend. The adapter also keeps a multi-select list that callers fill through
 * setSelectedItem and read through getSelectedItems, and IsMultiSelectEnabled decides whether rows
 * show their selection marker and whether taps open screens. An optional footer view set by
 * addFotter takes the slot after the last friend. The context must be an Activity, since the
 * constructor casts it.
 */
package com.fenlavel.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavel.android.beeper_android.ActionsActivity;
import com.fenlavel.android.beeper_android.BeepDisplayActivity;
import com.fenlavel.android.beeper_android.R;
import com.fenlavel.android.beeperclient.BeeperApplication;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.BeepType;
import com.fenlavel.android.beeperclient.models.StatusResponse;
import com.fenlavel.android.beeperclient.network.BeeperClient;
import com.fenlavel.android.beeperclient.network.ImageDownloader;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainAdapter extends UltimateViewAdapter {
    /**
     * Null until addFotter is called; once set, one extra position is counted after the friends.
     */
    View mFooter;
    private ArrayList<FriendModel> mlist;
    private Activity ParentActivity;
    /**
     * Public and read at bind and click time, so a change shows in the markers only after the rows
     * are rebound.
     */
    public boolean IsMultiSelectEnabled = false;
    /**
     * setSelectedItem appends without checking for an existing entry, so selecting one position
     * twice stores that friend twice.
     */
    private List<FriendModel> SelectedItems = new ArrayList<FriendModel>();
    public MainAdapter(Context context, ArrayList<FriendModel> list) {
        this.ParentActivity = (Activity)context;
        this.mlist = list;
    }

   /**
    * Empty until the first setSelectedItem call.
    */
   public List<FriendModel> getSelectedItems() {
       // Returns the live list rather than a copy, so callers that change it change the adapter's
       // selection.
       return SelectedItems;
   }

    public void clearSelectedItems(){
        if (SelectedItems != null)
        SelectedItems.clear();
    }


    @Override
    public void clearSelection(int pos) {
        // Removes by equals; ArrayList.get throws for a pos outside the list, and List.remove
        // drops only the first match, so a friend added twice stays selected once.
        FriendModel item = mlist.get(pos);
        if (item != null)
            SelectedItems.remove(item);
    }
    /**
     * Swaps the list reference without notifying, so the caller has to notify. Selected items keep
     * the old objects, which isItemViewInSelected still matches by id.
     */
    public void refreshData(ArrayList<FriendModel> data) {
      mlist = data;
    }

    @Override
    public int getItemCount() {
        // Adds one position for the footer on top of the count the base adapter reports.
        return (mFooter != null ? super.getItemCount() + 1 : super.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last friend gets type -2000, the footer type; with 5 friends
        // that is position 5. This happens whether or not a footer has been set.
        return (position == mlist.size()) ? -2000 : super.getItemViewType(position);
    }

    public void addFotter(View v) {
        mFooter = v;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without a footer, a -2000 row falls back to the base adapter's holder.
        if (viewType == -2000) {
            if (mFooter != null) {
                return new RecyclerView.ViewHolder(mFooter) {
                };
            }
            return super.onCreateViewHolder(parent, viewType);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_main_item, viewGroup, false);
        FriendsViewHolder vh = new FriendsViewHolder(v);
        return vh;
    }

    @Override
    public int getAdapterItemCount() {
        return mlist.size();
    }

    public void setSelectedItem(int pos){
        // Positions at or past the list end, such as the footer slot, are ignored.
        if ( pos< mlist.size()) {
            SelectedItems = (SelectedItems == null) ? new ArrayList<FriendModel>() : SelectedItems;
            SelectedItems.add(mlist.get(pos));
        }
    }

    public boolean isSelectedItem(int pos){
        FriendModel m = mlist.get(pos);
        // Matches through FriendModel.equals via contains, while binding matches by id through
        // isItemViewInSelected.
        return m != null &&  SelectedItems.contains(m);
    }

    private boolean isItemViewInSelected(String id){
        // Matching by id keeps a friend marked after refreshData supplies new FriendModel objects
        // with the same ids.
        for (FriendModel m : getSelectedItems())
            if(m.getId().equals(id)){
                return  true;
            }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer position is skipped here, so it is never cast to FriendsViewHolder.
        if(position<mlist.size()) {
            final FriendModel f = mlist.get(position);
            final FriendsViewHolder friendsViewHolder = ((FriendsViewHolder) holder);
            friendsViewHolder.img.setOnClickListener(null);
            // Outside multi-select the marker is hidden even for friends still in the selected
            // list.
            if (IsMultiSelectEnabled) {
                if (!isItemViewInSelected(f.getId()))
                    friendsViewHolder.selectedItemView.setVisibility(View.GONE);
                else
                    friendsViewHolder.selectedItemView.setVisibility(View.VISIBLE);
            } else {
                friendsViewHolder.selectedItemView.setVisibility(View.GONE);
            }
            // The label falls back from display name to name to mobile number, skipping each one
            // that is null or empty.
            String displayname = f.getDisplayName();
            if (displayname != null && !displayname.isEmpty()) {
                friendsViewHolder.name.setText(displayname);
            }else if (f.getName() != null && !f.getName().isEmpty())
            {
                friendsViewHolder.name.setText(f.getName());
            }else
            {
                friendsViewHolder.name.setText(f.getMobileNo());
            }

            friendsViewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In multi-select a tap only closes the row, so the action buttons can't be
                    // revealed while selecting.
                    if (IsMultiSelectEnabled)
                        friendsViewHolder.swipeLayout.close();
                    else
                        friendsViewHolder.swipeLayout.toggle();
                }
            });


            // The friend id travels in the tag and is read back on click, so the beep goes to the
            // friend this row was last bound to.
            friendsViewHolder.beepbtn.setTag(f.getId());
            friendsViewHolder.beepbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final LoadToast lt = new LoadToast(v.getContext())
                            .setProgressColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_text_dark))
                            .setText("Sending Beep")
                            .setTextColor(BeeperApplication.getAppContext().getResources().getColor(R.color.primary_text_dark))
                            .setBackgroundColor(BeeperApplication.getAppContext().getResources().getColor(R.color.secondary_blue))
                            .show();
                    v.setEnabled(false);
                    // Sends a NORMAL beep with empty content, and the button stays disabled until
                    // one of the callbacks below runs.
                    BeeperClient.getInstance().beep(HelperUtility.getAuthorizationString(true, null, null), BeepType.NORMAL, "", v.getTag().toString(), new Callback<StatusResponse>() {
                        @Override
                        public void success(StatusResponse statusResponse, Response response) {
                            v.setEnabled(true);
                            // The row is closed only on a "done" status; any other status, like a
                            // failure, shows the error and keeps the row open.
                            if ("done".equals(statusResponse.getExtras().get("arg_status"))) {
                                lt.success();
                                friendsViewHolder.swipeLayout.close();
                            } else {
                                lt.error();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Unlike a "done" success, a failure leaves the swipe row open.
                            lt.error();
                            v.setEnabled(true);
                            Log.e("BEEPER", (error.getMessage() == null) ? "Network Error" : error.getMessage());
                        }
                    });
                }
            });

            // The position is stored, and the click looks the friend up in the current list at
            // that index. If refreshData replaced the list without a rebind, the click acts on
            // whichever friend now sits there.
            friendsViewHolder.beepimg.setTag(position);
            friendsViewHolder.beepimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendsViewHolder.swipeLayout.close();
                    Intent actionview = new Intent(BeeperApplication.getAppContext(), ActionsActivity.class);
                    FriendModel item = mlist.get((int) v.getTag());
                    actionview.putExtra("action", 1);
                    actionview.putExtra("to", item.getId());
                    // fname is the display name alone, empty when the number is not in the phone
                    // book, even though the row shows a fallback name or number.
                    actionview.putExtra("fname", item.getDisplayName());
                    actionview.putExtra("fimage", item.getImageUri());
                    actionview.putExtra("gender", item.getGender());
                    actionview.putExtra("position", (int) v.getTag());
                    ParentActivity.startActivityForResult(actionview, 1);
                }
            });

            friendsViewHolder.beeptxt.setTag(position);
            friendsViewHolder.beeptxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendsViewHolder.swipeLayout.close();
                    Intent actionview = new Intent(BeeperApplication.getAppContext(), ActionsActivity.class);
                    FriendModel item = mlist.get((int) v.getTag());
                    // Action 0 is sent for the text button, where the camera button above sends 1;
                    // both use request code 1.
                    actionview.putExtra("action", 0);
                    actionview.putExtra("to", item.getId());
                    actionview.putExtra("fname", item.getDisplayName());
                    actionview.putExtra("fimage", item.getImageUri());
                    actionview.putExtra("gender", item.getGender());
                    actionview.putExtra("position", (int) v.getTag());
                    ParentActivity.startActivityForResult(actionview, 1);
                }
            });

            if (f.getImageUri() != null && !f.getImageUri().isEmpty()) {
                String url = f.getImageUri();
                // Addresses outside the backend get "&&sz=100" appended, while backend addresses
                // load unchanged.
                if (!url.startsWith(BeeperApplication.getBackendUrl()))
                    url = url + "&&sz=100";
                ImageDownloader.getImageLoader(BeeperApplication.getAppContext())
                        .load(Uri.parse(url))
                        .into(friendsViewHolder.img);
            } else {
                // Without an image URI the placeholder drawable is loaded instead, so a recycled
                // row doesn't keep another friend's avatar.
                Picasso.with(BeeperApplication.getAppContext()).load(R.drawable.userimageplaceholder).into(friendsViewHolder.img);
            }
            friendsViewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In multi-select the avatar tap does nothing.
                    if (!IsMultiSelectEnabled) {
                        Intent viewBeeps = new Intent();
                        viewBeeps.setClass(ParentActivity.getApplicationContext(), BeepDisplayActivity.class);
                        viewBeeps.putExtra("display", false);
                        viewBeeps.putExtra("filter", true);
                        viewBeeps.putExtra("filter_id", f.getId());
                        // Opens the beep list with display false, filter true and this friend's
                        // id, under request code 101, which differs from the code 1 used for
                        // ActionsActivity.
                        ParentActivity.startActivityForResult(viewBeeps, 101);
                    }

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        // Returns a holder with no looked-up views; friend rows are built by
        // onCreateViewHolder(ViewGroup) instead.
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
