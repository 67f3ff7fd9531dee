// Stand-in for the LoadToast library, which no registry serves: shows its text at the top of the
// current screen, then the outcome ("Done" or "Failed"), and goes away shortly after.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadToast {
    private final TextView view;

    public LoadToast(Context context) {
        view = new TextView(context);
        view.setPadding(32, 16, 32, 16);
    }

    // The stand-in shows no progress wheel, so the colour is not used.
    public LoadToast setProgressColor(int color) {
        return this;
    }

    public LoadToast setText(String text) {
        view.setText(text);
        return this;
    }

    public LoadToast setTextColor(int color) {
        view.setTextColor(color);
        return this;
    }

    public LoadToast setBackgroundColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    public LoadToast show() {
        ViewGroup content = (ViewGroup) ((Activity) view.getContext()).findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        return this;
    }

    public void success() {
        end("Done");
    }

    public void error() {
        end("Failed");
    }

    private void end(String outcome) {
        view.setText(outcome);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }, 1500);
    }
}
