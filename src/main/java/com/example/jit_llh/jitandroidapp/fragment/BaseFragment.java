package com.example.jit_llh.jitandroidapp.fragment;

import android.app.Fragment;

/**
 * Parent of InfoFragment; it adds nothing beyond android.app.Fragment.
 */
public class BaseFragment extends Fragment {

    public BaseFragment()
    {

    }

}
