package com.fenlavel.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavel.android.beeper_android.R;

// Provide a reference to the views for each data item
// Complex data items may need more than one view per item, and
// you provide access to all the views for a data item in a view holder
class BeepViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    ImageView avatar;
    TextView time;
    TextView content;
    ImageView imageContent;
    ImageButton shareButton;
    ImageButton beepButton;
    ImageButton txtButton;
    ImageButton cameraButton;

    /**
     * Looks up each child view once per inflated row, so binding avoids repeated findViewById
     * calls. Each cast assumes the layout uses that widget type; a different type throws
     * ClassCastException here.
     */
    public BeepViewHolder(View itemView) {
        super(itemView);
        avatar = (ImageView)itemView.findViewById(R.id.userAvatarDisplayBeeps);
        name = (TextView)itemView.findViewById(R.id.userNameDisplayScreen);
        time = (TextView)itemView.findViewById(R.id.beepDisplayTime);
        content = (TextView)itemView.findViewById(R.id.beepDisplayContentText);
        // The adapter shows or hides imageContent and content depending on the beep type.
        imageContent = (ImageView)itemView.findViewById(R.id.beepDisplayContentImage);
        shareButton = (ImageButton)itemView.findViewById(R.id.share_btn);
        beepButton = (ImageButton)itemView.findViewById(R.id.beep_btn);
        txtButton = (ImageButton)itemView.findViewById(R.id.text_btn);
        cameraButton = (ImageButton)itemView.findViewById(R.id.camera_btn);
    }
}
