/*
 * Base RecyclerView adapter that holds a context, a LayoutInflater built from it and a list of
 * items. The item count is the list size, or 0 when the list is null. setData and replaceData swap
 * in a new list and redraw everything, while removeItem deletes one item and notifies only its
 * position.
 */
package com.belvalin.hs.healthcloud.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

public abstract class BaseListAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<E> data;
    protected boolean dirty = false;

    public BaseListAdapter(Context context, List<E> data) {
        this.context = context;
        // The caller's list reference is kept, and removeItem later changes that same list.
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    public E getItem(int position) {
        // Throws if the list is null or the position is outside it.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setData(List<E> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void replaceData(List<E> data, int startPosition) {
        if (startPosition != 0) {
            getItemCount();
        }
        this.data = data;
        notifyDataSetChanged();
    }

    public boolean removeItem(E item) {
        // indexOf and remove(Object) both find the first element equal to item, so the notified
        // index is the one actually removed.
        int index = data.indexOf(item);
        if (index >= 0) {
            data.remove(item);
            notifyItemRemoved(index);
            return true;
        }
        return false;
    }
}
