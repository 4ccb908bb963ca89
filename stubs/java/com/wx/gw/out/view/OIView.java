package com.wx.gw.out.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's OIView, which CleanResultActivity loads by name through
 * ReflectiveViewLoader. No ad service is reached: the view is a plain labelled box, hidden until
 * show() and hidden again by close().
 */
public class OIView {
    private final TextView view;

    public OIView(Context context, String slotId) {
        view = new TextView(context);
        view.setText("广告位 " + slotId);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setPadding(24, 24, 24, 24);
        view.setVisibility(View.INVISIBLE);
    }

    public View getView() {
        return view;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void close() {
        view.setVisibility(View.GONE);
    }
}
