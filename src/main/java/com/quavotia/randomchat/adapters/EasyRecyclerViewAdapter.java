/*
 * Keeps a private list of items and passes RecyclerView's create and bind calls on to two abstract
 * methods, giving the bind step the item at that row's position. Subclasses supply only the view
 * holder and the way an item fills it, and setItems swaps the whole list.
 */
package com.quavotia.randomchat.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose subclasses only create and bind their rows.
 */
public abstract class EasyRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<T> items = new ArrayList<>();

    public abstract RecyclerView.ViewHolder onCreateItemView(ViewGroup parent, int viewType);

    public abstract void onBindItemView(RecyclerView.ViewHolder holder, T item, int position);

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Copies the given list, so later changes to the caller's list don't reach the rows. A full
     * redraw follows because no finer change events are sent. A null list makes addAll throw.
     */
    public void setItems(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindItemView(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
