package com.example.jit_llh.jitandroidapp.fragment;

import android.app.Fragment;

/**
 * Parent of the main screen's tab fragments; it adds nothing beyond android.app.Fragment.
 */
public class BaseFragment extends Fragment {

    public BaseFragment()
    {

    }

}
