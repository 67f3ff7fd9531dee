/*
 * Looks up the views of one friend row once, when the holder is created: avatar, name, three small
 * floating buttons, a selection marker and the swipe container. Each button also gets the circular
 * background drawable at that point, so the adapter only fills in content and listeners when
 * binding.
 */
package com.fenlavel.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavel.android.beeper_android.R;
import com.daimajia.swipe.SwipeLayout;
import com.gc.materialdesign.views.ButtonFloatSmall;

class FriendsViewHolder extends RecyclerView.ViewHolder {

    ImageView img;
    TextView name;
    ButtonFloatSmall beepbtn;
    ButtonFloatSmall beeptxt;
    ButtonFloatSmall beepimg;
    SwipeLayout swipeLayout;
    View selectedItemView;

    public FriendsViewHolder(View itemView) {
        super(itemView);
        img = (ImageView)itemView.findViewById(R.id.friend_avatar);
        name = (TextView)itemView.findViewById(R.id.name);
        beepbtn = (ButtonFloatSmall)itemView.findViewById(R.id.beep_icon_btn);
        beeptxt = (ButtonFloatSmall)itemView.findViewById(R.id.text_icon_btn);
        beepimg = (ButtonFloatSmall)itemView.findViewById(R.id.camera_icon_btn);
        // MainAdapter only switches this view's visibility, to mark whether the row is in the
        // current selection.
        selectedItemView = itemView.findViewById(R.id.selectedItem);
        beepbtn.setBackgroundResource(R.drawable.circular_button_bg);
        beeptxt.setBackgroundResource(R.drawable.circular_button_bg);
        beepimg.setBackgroundResource(R.drawable.circular_button_bg);
        swipeLayout =  (SwipeLayout)itemView.findViewById(R.id.swipe_mainItem);
    }
}
