/*
 * Lists six query titles read from string resources, and on a tap passes the tapped title to
 * InputBoxActivity in a bundle. The same array feeds both the adapter and the click handler, so
 * row position i always maps to titles[i].
 */
package com.example.jit_llh.jitandroidapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.jit_llh.jitandroidapp.R;
import com.example.jit_llh.jitandroidapp.activity.InputBoxActivity;

/**
 * Search tab: the six query types. Each opens InputBoxActivity with its title in "search_title",
 * by which the form tells the types apart.
 */
public class SearchFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        // Final so the listener can read it. The order here fixes the list order, and the text
        // itself is what the form receives, so editing one of these resources changes what the
        // form must compare against.
        final String[] titles = {getString(R.string.search_first), getString(R.string.search_second),
                getString(R.string.search_third), getString(R.string.search_fourth),
                getString(R.string.search_fifth), getString(R.string.search_sixth)};
        ListView listView = v.findViewById(R.id.search_listView);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), InputBoxActivity.class);
                Bundle bundle = new Bundle();
                // Example: tapping the third row sends the text of search_third under
                // "search_title".
                bundle.putString("search_title", titles[i]);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return v;
    }
}
