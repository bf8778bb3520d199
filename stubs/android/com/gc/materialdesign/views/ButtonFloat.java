// Stand-in for the MaterialDesign library's ButtonFloat (com.gc.materialdesign), for running
// the app here under Robolectric, because the real one is not served.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A plain Button; its words come from android:text in the layout. */
public class ButtonFloat extends Button {

    public ButtonFloat(Context context) {
        super(context);
    }

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
