package com.example.jit_llh.jitandroidapp.activity;

import android.net.Uri;
import android.os.Bundle;

import com.example.jit_llh.jitandroidapp.R;

/**
 * Goods by code: the records for the goods code in "first_text".
 */
public class search_type6_Activity extends search_type5_Activity {
    //查询地址:商品编码
    @Override
    public String searchUrl(Bundle bundle){
        return String.format(getResources().getString(R.string.search_spbm),Uri.encode(bundle.getString("first_text")));
    }
}
