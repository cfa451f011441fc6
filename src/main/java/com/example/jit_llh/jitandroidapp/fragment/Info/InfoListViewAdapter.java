/*
 * Feeds a ListView from a list of maps, one map per row, showing each map's info_title and
 * info_time text and loading its info_imageView URL with Glide. Rows are inflated once and reused:
 * their child views are looked up once and kept in a ViewCache stored as the row's tag. The list
 * is held by reference, not copied.
 */
package com.example.jit_llh.jitandroidapp.fragment.Info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.jit_llh.jitandroidapp.R;

import java.util.List;
import java.util.Map;

public class InfoListViewAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> mList;

    public InfoListViewAdapter(Context context, List<Map<String, Object>> mList) {
        super();
        this.context = context;
        this.mList = mList;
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
        // The row id is just the position, so it follows the item only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        // Null means no recycled row is available, so a new one is inflated and its children found
        // once.
        if (convertView == null) {
            viewCache = new ViewCache();
            convertView = LayoutInflater.from(context).inflate(R.layout.info_list_item, null);
            viewCache.info_title = convertView.findViewById(R.id.info_title);
            viewCache.info_time = convertView.findViewById(R.id.info_time);
            viewCache.info_imageView = convertView.findViewById(R.id.info_imageView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }

        // Every field is rebound on each call because a recycled row still shows its previous
        // item.
        viewCache.info_title.setText((String) mList.get(position).get("info_title"));
        viewCache.info_title.setTag(mList.get(position).get("info_id"));
        viewCache.info_time.setText((String) mList.get(position).get("info_time"));
        // The image entry must be present, since its toString() gives the URL; the placeholder
        // shows until loading ends.
        String url = mList.get(position).get("info_imageView").toString();
        Glide.with(context).load(url).placeholder(R.drawable.placeholderbanner).crossFade().into(viewCache.info_imageView);
        viewCache.info_id = (String) mList.get(position).get("info_id");

        return convertView;
    }

    public class ViewCache {
        TextView info_title;
        TextView info_time;
        ImageView info_imageView;
        String info_id;
    }
}
