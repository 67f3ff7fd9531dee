// Stand-in for MaterialDesign's ButtonFloatSmall, which no registry serves: a plain Button that shows
// its word on the background it is given, clicks, and looks disabled when disabled.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFloatSmall extends Button {

    public ButtonFloatSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
