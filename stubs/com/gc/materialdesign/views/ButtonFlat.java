// Stand-in for MaterialDesign's ButtonFlat, which no registry serves: a plain Button that shows its
// word, clicks, and looks disabled (grey text) when disabled.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
