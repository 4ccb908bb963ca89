package com.widget.recycler.adapter.base;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of BaseQuickAdapter that sets the row's views by id; as a StateApplier it shows a
 * view for on and hides it (GONE) for off.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements StateApplier {

    public BaseViewHolder(View view) {
        super(view);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) itemView.findViewById(viewId)).setImageDrawable(drawable);
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void setGone(int viewId) {
        apply(viewId, false);
    }

    @Override
    public void apply(int index, boolean on) {
        itemView.findViewById(index).setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
