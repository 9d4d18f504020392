/*
 * Binds each title to a tab_item view, marks the tab at the stored position as selected and passes
 * taps on to the listener. setSelected only stores the position, so the marks change on screen
 * only after refresh rebinds every tab.
 */
package com.quasarix.otoreport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The schedule form's frequency tabs, one per title. One tab at a time is marked selected; a
 * position outside the list, such as 100, marks none.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {

    public interface OnTabClickListener {
        void onTabClick(int position, String title, View view);
    }

    private final List titles;
    private final OnTabClickListener listener;
    /**
     * 100 matches no position in a list shorter than 101 titles, so no tab starts marked.
     */
    private int selected = 100;

    public TabAdapter(List titles, OnTabClickListener listener) {
        this.titles = titles;
        this.listener = listener;
    }

    public void setSelected(int position) {
        this.selected = position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        String title = (String) titles.get(position);
        holder.title.setText(title);
        holder.title.setSelected(position == selected);
        // The position is read when the tap happens, not when the tab is bound, so a tab that has
        // moved reports where it is now. While a change is pending it can be -1.
        holder.title.setOnClickListener(view -> listener.onTabClick(holder.getAdapterPosition(), title, view));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TabHolder(View view) {
            super(view);
            // The root view of tab_item must be a TextView, or this cast throws.
            title = (TextView) view;
        }
    }
}
