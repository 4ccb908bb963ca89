package com.widget.recycler.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Inflates one row layout for each item of the list and binds it through a(K, T). A tap on a row
 * goes to the listener set with a(a_2.a).
 */
public abstract class a_2<T, K extends b_2> extends RecyclerView.Adapter<K> {
    private final int layoutResId;
    private final List<T> data;
    private a listener;

    public interface a {
        void a(a_2 adapter, View view, int position);
    }

    public a_2(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    protected abstract void a(K helper, T item);

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final K holder = (K) new b_2(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.a(a_2.this, v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        a(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
