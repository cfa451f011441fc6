package com.example.jit_llh.jitandroidapp.activity;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.jit_llh.jitandroidapp.R;
import com.example.jit_llh.jitandroidapp.VolleyQueue;

import org.json.JSONException;

/**
 * Container query: the events of the container number in the "first_text" extra, shown as the
 * declaration steps of search_type1_Activity are.
 */
public class search_type2_Activity extends search_type1_Activity {
    //去网络上获取数据
    @Override
    public void searchResult(String xh){
        String url=String.format(
                getResources().getString(R.string.search_jzx),Uri.encode(xh));
        RequestQueue mQueue =VolleyQueue.getQueue(this);
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url,new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    searchResultSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialog("查询失败");
                }
            }

        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError error) {
                showAlertDialog("查询失败");
            }
        });
        mQueue.add(stringRequest);
    }
}
