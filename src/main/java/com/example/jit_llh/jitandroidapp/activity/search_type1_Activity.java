/*
 * Looks up one number passed in as the first_text extra and lists the results: the number is
 * formatted into the search_tgzt URL, fetched by GET through the shared Volley queue, and each
 * entry of the reply's list array becomes a title/time row shown by Type1_Adapter. Any network
 * error, parse failure or empty list shows a dialog whose button closes this screen.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.example.jit_llh.jitandroidapp.adapter.Type1_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class search_type1_Activity extends AppCompatActivity {
    private ListView listView;//下拉列表
    /**
     * Backing list handed to the adapter; rows are appended to it and the adapter is notified
     * rather than replaced.
     */
    private List<Map<String, Object>> list;
    private Type1_Adapter type1_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//载入本地xml布局资源
        setContentView(R.layout.activity_search_type1);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        ((TextView) findViewById(R.id.head_text_title)).setText("查询结果");

        listView=findViewById(R.id.type1_listView);
        list = new ArrayList<Map<String, Object>>();
        type1_adapter=new Type1_Adapter(this,list);
        listView.setAdapter(type1_adapter);
        Bundle bundle = getIntent().getExtras();
        // The caller must supply first_text in the extras; it is the only search input.
        String first_text = bundle.getString("first_text");
        searchResult(first_text);
    }
    //查询地址:报关单号
    public String searchUrl(String ydh){
        // The string resource is used as a String.format pattern with the number as its only
        // argument.
        return String.format(
                getResources().getString(R.string.search_tgzt),ydh);//切换api换url
    }
    //去网络上获取数据
    public void searchResult(String ydh){
        String url=searchUrl(ydh);
        RequestQueue mQueue =VolleyQueue.getQueue(this);
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url,new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {//全部成功时
                try {
                    searchResultSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without list, or an entry without memo or time, lands here.
                    showAlertDialog("查询失败");
                }
            }

        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError error) {//当出现一个误差
                showAlertDialog("查询失败");
            }
        });
        mQueue.add(stringRequest);
    }
    public void searchResultSuccess(String restring)throws JSONException {
        Log.v("searchResultSuccess",restring);
        // Expected shape: {"list":[{"memo":...,"time":...},...]}; other fields of each entry are
        // ignored.
        JSONArray records = new JSONObject(restring).getJSONArray("list");


        if (records.length() <= 0) {
            showAlertDialog("查无数据");
        }else{

            for (int i = 0; i < records.length(); i++) {
                JSONObject jsonObject = records.getJSONObject(i);
                Map<String, Object> item=new HashMap<String, Object>();
                // memo becomes the row title and time its time column, both copied as strings.
                item.put("title",jsonObject.getString("memo"));
                item.put("time",jsonObject.getString("time"));
                list.add(item);
            }

            // One notification after all rows are added refreshes the ListView once.
            type1_adapter.notifyDataSetChanged();
        }
    }
    public void showAlertDialog(String news){
        new AlertDialog(this).builder().setMsg(
                news)
                .setNegativeButton("我知道了", new
                        View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Every dialog on this screen reports a failure or no data, so its
                                // button closes the activity.
                                search_type1_Activity.this.finish();
                            }
                        })
                .show();
    }

}
