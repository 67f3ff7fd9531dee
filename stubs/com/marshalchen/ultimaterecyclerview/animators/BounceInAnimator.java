// Stand-in for UltimateRecyclerView's BounceInAnimator, which version 0.3.11 lacks: an added row
// grows in with a bounce, a removed row shrinks away.
package com.marshalchen.ultimaterecyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.BounceInterpolator;

/**
 * Rows start at 0.3 scale before the add animation bounces them to 1; removal animates scale to 0.
 */
public class BounceInAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.setScaleX(holder.itemView, 0.3f);
        ViewCompat.setScaleY(holder.itemView, 0.3f);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).scaleX(1).scaleY(1).setDuration(getAddDuration())
                .setInterpolator(new BounceInterpolator()).setListener(new DefaultAddVpaListener(holder)).start();
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).scaleX(0).scaleY(0).setDuration(getRemoveDuration())
                .setListener(new DefaultRemoveVpaListener(holder)).start();
    }
}
