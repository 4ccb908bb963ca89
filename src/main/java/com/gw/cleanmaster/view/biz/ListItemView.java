package com.gw.cleanmaster.view.biz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tappable row of the main screen, showing its title.
 */
public class ListItemView extends TextView {

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
