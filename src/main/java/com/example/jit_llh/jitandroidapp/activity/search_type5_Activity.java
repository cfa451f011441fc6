/*
 * Builds an empty row list bound to a Type3_Adapter, asks searchUrl for the address built from the
 * intent extras, and sends one GET through the app's shared Volley queue. A good answer is
 * flattened into the same list and the adapter is refreshed. A bad answer, a parse error or an
 * empty result each shows a dialog that ends the screen. Subclasses change only searchUrl, and
 * onCreate calls their version.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.jit_llh.jitandroidapp.R;
import com.example.jit_llh.jitandroidapp.VolleyQueue;
import com.example.jit_llh.jitandroidapp.adapter.Type3_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goods by name: the records found for the name in the "first_text" extra, shown as "name:" value
 * rows with a blank row after each record. search_type4_Activity and search_type6_Activity ask
 * their own URLs and show their records the same way.
 */
public class search_type5_Activity extends AppCompatActivity {
    private ListView listView;//下拉列表
    /**
     * The adapter holds this same list object, so rows must be appended to it; assigning a new
     * list would leave the adapter showing the old one.
     */
    private List<Map<String, Object>> list;
    private Type3_Adapter type3_adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; setFeatureInt can only follow it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//载入本地xml布局资源
        setContentView(R.layout.activity_search_type3);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        ((TextView) findViewById(R.id.head_text_title)).setText("查询结果");
        listView=findViewById(R.id.type3_listView);
        list = new ArrayList<Map<String, Object>>();
        type3_adapter=new Type3_Adapter(this,list);
        listView.setAdapter(type3_adapter);
        // The intent must carry extras, because searchUrl reads the bundle directly.
        searchResult(searchUrl(getIntent().getExtras()));
    }
    //查询地址:商品名称
    public String searchUrl(Bundle bundle){
        // Uri.encode percent-escapes the name so spaces and Chinese characters survive in the
        // query; the string resource must hold one %s.
        return String.format(getResources().getString(R.string.search_spmc),Uri.encode(bundle.getString("first_text")));
    }
    //去网络上获取数据
    public void searchResult(String url){
        // Volley delivers both listeners on the main thread, so they can touch the list and the
        // dialog directly.
        RequestQueue mQueue =VolleyQueue.getQueue(this);
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url,new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {//全部成功时
                try {
                    // A body that is not JSON, or that lacks a "list" array, throws here and gets
                    // the same message as a network failure.
                    searchResultSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialog("查询失败");
                }
            }

        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError error) {//当出现一个误差
                // Covers network failures, timeouts and error statuses alike.
                showAlertDialog("查询失败");
            }
        });
        mQueue.add(stringRequest);
    }
    /**
     * Expects a top-level "list" array of flat records; an empty one says 查无数据.
     */
    public void searchResultSuccess(String restring)throws JSONException {
        JSONArray records = new JSONObject(restring).getJSONArray("list");
        // length() is never negative, so this branch is taken only for an empty array.
        if (records.length() <= 0) {
            showAlertDialog("查无数据");
            return;
        }
        // Each record gives one row per field, in the order keys() yields them, and then a blank
        // row. Example: [{"a":1,"b":"x"},{"a":2}] gives "a:" "1", "b:" "x", blank, "a:" "2",
        // blank, five rows in all.
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            Iterator<String> fields = record.keys();
            while (fields.hasNext()) {
                String field = fields.next();
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("key", field + ":");
                // toString turns numbers, booleans and nested objects into text, and a JSON null
                // into "null".
                item.put("value", record.get(field).toString());
                list.add(item);
            }
            // Empty strings rather than absent keys, so the adapter's setText gets "".
            Map<String, Object> blank = new HashMap<String, Object>();
            blank.put("key", "");
            blank.put("value", "");
            list.add(blank);
        }
        // One refresh after all the records are added, not one for each row.
        type3_adapter.notifyDataSetChanged();
    }
    /**
     * Dismissing closes the screen, whichever message is shown.
     */
    public void showAlertDialog(String news){
        new AlertDialog(this).builder().setMsg(
                news)
                .setNegativeButton("我知道了", new
                        View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                search_type5_Activity.this.finish();
                            }
                        })
                .show();
    }
}
