/*
 * A ProgressBar set to indeterminate mode on creation, so it spins without any progress value.
 */
package org.bitspark.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinning circle that shows while a channel list loads. */
public class CircularProgressBar extends ProgressBar {
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
