package com.example.jit_llh.jitandroidapp.activity;

import android.net.Uri;
import android.os.Bundle;

import com.example.jit_llh.jitandroidapp.R;

/**
 * Container and B/L query: the records for the container number in "first_text" and the B/L in
 * "second_text", either of which may be empty.
 */
public class search_type4_Activity extends search_type5_Activity {
    //查询地址:箱号,提单号
    @Override
    public String searchUrl(Bundle bundle){
        return String.format(getResources().getString(R.string.search_xhtd),
                Uri.encode(bundle.getString("first_text")),Uri.encode(bundle.getString("second_text")));
    }
}
