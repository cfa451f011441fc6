/*
 * Binds a list of maps to a ListView. Each row inflates the layout given at construction, and two
 * keys chosen there pick which map values fill its item_first and item_second views. The public
 * constructor fixes the status layout and keys, and subclasses pass their own through the
 * protected one. Recycled rows keep their two views in a tag, so the lookup runs once per inflated
 * row.
 */
package com.example.jit_llh.jitandroidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of a status query: each map holds a "title" and its "time". Type3_Adapter shows other
 * keys of its maps in its own row layout the same way.
 */
public class Type1_Adapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, not copied: the owner appends to it and then calls notifyDataSetChanged.
     */
    private List<Map<String, Object>> mList;
    private int layout;
    private String firstKey, secondKey;

    public Type1_Adapter(Context context, List<Map<String, Object>> mList) {
        this(context, mList, R.layout.type1_list_item, "title", "time");
    }

    /**
     * The layout must contain views with ids item_first and item_second, or the setText calls in
     * getView throw.
     */
    protected Type1_Adapter(Context context, List<Map<String, Object>> mList, int layout, String firstKey, String secondKey) {
        super();
        this.context = context;
        this.mList = mList;
        this.layout = layout;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        // Only a fresh row needs inflating and a view lookup; a recycled row gets its views back
        // from the tag.
        if (convertView == null) {
            viewCache = new ViewCache();
            convertView = LayoutInflater.from(context).inflate(layout, null);
            viewCache.item_first = convertView.findViewById(R.id.item_first);
            viewCache.item_second = convertView.findViewById(R.id.item_second);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        // The values must be Strings or absent; any other type throws ClassCastException, and an
        // absent key shows empty text.
        viewCache.item_first.setText((String) mList.get(position).get(firstKey));
        viewCache.item_second.setText((String) mList.get(position).get(secondKey));
        return convertView;
    }

    public class ViewCache {
        TextView item_first;
        TextView item_second;
    }
}
