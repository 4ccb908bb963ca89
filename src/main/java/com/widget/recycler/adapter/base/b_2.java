package com.widget.recycler.adapter.base;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of a_2 that sets the row's views by id; as a StateApplier it shows a view for on and
 * hides it (GONE) for off.
 */
public class b_2 extends RecyclerView.ViewHolder implements StateApplier {

    public b_2(View view) {
        super(view);
    }

    public void a(int viewId, Drawable drawable) {
        ((ImageView) itemView.findViewById(viewId)).setImageDrawable(drawable);
    }

    public void a(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void c(int viewId) {
        apply(viewId, false);
    }

    @Override
    public void apply(int index, boolean on) {
        itemView.findViewById(index).setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
