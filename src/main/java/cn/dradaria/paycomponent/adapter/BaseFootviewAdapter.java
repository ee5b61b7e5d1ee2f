/*
 * Base of list adapters that may show only the leading part of their data. setAdapterData stores
 * the list and a show count, and getCount caps the row count by it; subclasses supply the row
 * views. Both data setters notify the list, so it redraws after each change.
 */
package cn.dradaria.paycomponent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list adapter that shows all of its items, or only the first ones when a count is given.
 */
public abstract class BaseFootviewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater inflater;
    protected ListView mListView;
    private ArrayList<T> mObjects = new ArrayList<T>();
    /**
     * -1 means no limit; getCount treats any negative value the same way.
     */
    private int mShowCount = -1;

    public BaseFootviewAdapter(Context context, ListView listView, ArrayList<T> allObjects, int defaultShowCount) {
        this(context, listView);
        setAdapterData(allObjects, defaultShowCount);
    }

    public BaseFootviewAdapter(Context context, ListView listView) {
        mContext = context;
        mListView = listView;
        inflater = LayoutInflater.from(context);
    }

    public void setAllAdapterData(ArrayList<T> objects) {
        setAdapterData(objects, -1);
    }

    /**
     * Shows the first showCount items; a negative count shows them all.
     */
    public void setAdapterData(ArrayList<T> objects, int showCount) {
        // A null list becomes an empty one, so getCount and getItem never see null.
        mObjects = objects != null ? objects : new ArrayList<T>();
        mShowCount = showCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 10 items with a count of 3 give 3 rows; with a count of 20 they give 10 rows;
        // with -1 they also give 10 rows.
        return mShowCount < 0 ? mObjects.size() : Math.min(mShowCount, mObjects.size());
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
