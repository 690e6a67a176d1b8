package com.base.library.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over datas. Java, because Kotlin callers read the list both as datas and as
 * getDatas(). The optional emptyView is shown while the list is empty and hidden otherwise.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerHolder> {
    public Context mContext;
    private ArrayList<T> datas;
    private final View emptyView;

    public BaseRecyclerAdapter(Context context) {
        this(context, null, null);
    }

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this(context, datas, null);
    }

    public BaseRecyclerAdapter(Context context, List<T> datas, View emptyView) {
        mContext = context;
        this.emptyView = emptyView;
        if (datas != null) this.datas = new ArrayList<>(datas);
        showEmpty();
    }

    public ArrayList<T> getDatas() {
        return datas;
    }

    public T getItem(int position) {
        return datas != null && position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        onBindViewHolder(holder, getItem(position));
    }

    public void onBindViewHolder(@NonNull RecyclerHolder holder, T bean) {
    }

    /** Replaces the list; null empties it. */
    public void resetNotify(List<T> list) {
        datas = list == null ? null : new ArrayList<>(list);
        notifyDataSetChanged();
        showEmpty();
    }

    /** Appends a page. */
    public void addNotify(List<T> list) {
        if (list == null || list.isEmpty()) return;
        if (datas == null) datas = new ArrayList<>();
        datas.addAll(list);
        notifyDataSetChanged();
        showEmpty();
    }

    public void addNotify(T bean) {
        if (datas == null) datas = new ArrayList<>();
        datas.add(bean);
        notifyDataSetChanged();
        showEmpty();
    }

    public void remove(int position) {
        datas.remove(position);
        notifyDataSetChanged();
        showEmpty();
    }

    /**
     * Removes with the item animation and rebinds the rows after it to their new positions. Where
     * a subclass's extra rows make the count change by other than one, the whole list is redrawn.
     */
    public void removeAnim(int position) {
        int before = getItemCount();
        datas.remove(position);
        if (getItemCount() == before - 1) {
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount() - position);
        } else {
            notifyDataSetChanged();
        }
        showEmpty();
    }

    private void showEmpty() {
        if (emptyView != null) emptyView.setVisibility(datas == null || datas.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
