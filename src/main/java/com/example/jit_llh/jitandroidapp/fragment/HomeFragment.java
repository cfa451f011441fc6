/*
 * Inflates the home layout and hooks its one button to MainActivity's static setIndexSearch. The
 * fragment keeps no state of its own.
 */
package com.example.jit_llh.jitandroidapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.jit_llh.jitandroidapp.MainActivity;
import com.example.jit_llh.jitandroidapp.R;

/**
 * Home tab. Its button takes the user to the search tab.
 */
public class HomeFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        Button search = v.findViewById(R.id.home_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A static call, so the handler needs no reference to the hosting activity.
                MainActivity.setIndexSearch();
            }
        });
        return v;
    }
}
