package com.example.jit_llh.jitandroidapp.adapter;

import android.content.Context;

import com.example.jit_llh.jitandroidapp.R;

import java.util.List;
import java.util.Map;

/**
 * Key/value rows of a query result: each map holds a "key" and its "value". Section headers have
 * an empty value, and tabs at the start of a key indent it.
 */
public class Type3_Adapter extends Type1_Adapter {

    public Type3_Adapter(Context context, List<Map<String, Object>> mList) {
        super(context, mList, R.layout.type3_list_item, "key", "value");
    }
}
