package com.example.jit_llh.jitandroidapp.activity;

import android.net.Uri;

import com.example.jit_llh.jitandroidapp.R;

/**
 * Container query: the events of the container number in the "first_text" extra, shown as the
 * declaration steps of search_type1_Activity are.
 */
public class search_type2_Activity extends search_type1_Activity {
    //查询地址:集装箱号
    @Override
    public String searchUrl(String xh){
        return String.format(getResources().getString(R.string.search_jzx),Uri.encode(xh));
    }
}
