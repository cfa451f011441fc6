/*
 * Runs a three-parameter query from the first_text, second_text and third_text extras and shows
 * the JSON reply as an indented key/value list. searchResultSuccess walks only two named top-level
 * arrays; for each it adds a header row, one row per record field except three skipped ones, an
 * indented block for a nested message object, and a blank separator row. analyzeJsonToArray
 * supplies the key names at each level, and every dialog closes the screen.
 */
package com.example.jit_llh.jitandroidapp.activity;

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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class search_type3_Activity extends AppCompatActivity {
    private ListView listView;//下拉列表
    private List<Map<String, Object>> list;
    private Type3_Adapter type3_adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//载入本地xml布局资源
        setContentView(R.layout.activity_search_type3);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        ((TextView) findViewById(R.id.head_text_title)).setText("查询结果");
        listView=findViewById(R.id.type3_listView);
        list = new ArrayList<Map<String, Object>>();
        // Rows are appended to this list and the adapter is notified, never replaced.
        type3_adapter=new Type3_Adapter(this,list);
        listView.setAdapter(type3_adapter);
        Bundle bundle = getIntent().getExtras();
        String first_text = bundle.getString("first_text");
        String second_text = bundle.getString("second_text");
        String third_text = bundle.getString("third_text");

        searchResult(first_text,second_text,third_text);
    }
    //去网络上获取数据
    public void searchResult(String hbdh,String ypcd,String qty){
        // The three values fill the search_ypcd format pattern in the order hbdh, ypcd, qty.
        String url=String.format(
                getResources().getString(R.string.search_ypcd),hbdh,ypcd,qty);//切换api换url
        RequestQueue mQueue =VolleyQueue.getQueue(this);
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url,new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {//全部成功时
                try {
                    searchResultSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures get the same dialog as network errors.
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
        JSONObject jsonObject= new JSONObject(restring);
        // Top-level keys are scanned in order; keys other than the two list names are ignored
        // entirely.
        String[] keyStrings=analyzeJsonToArray(jsonObject,"key");
        for (int i = 0; i <keyStrings.length ; i++) {
            if(keyStrings[i].equals("海关回执船名航次列表")||keyStrings[i].equals("预配船单船名航次列表")){
                JSONArray jsonArray=jsonObject.getJSONArray(keyStrings[i]);
                // An empty array stops the whole parse: the return also skips the adapter
                // notification below, and the dialog closes the screen.
                if (jsonArray.length() <= 0) {
                    showAlertDialog("数据为空");
                    return;
                }
                // Header row: key holds the list name and value is empty, marking where a group
                // starts.
                Map<String, Object> header=new HashMap<String, Object>();
                header.put("key",keyStrings[i]);
                header.put("value","");
                list.add(header);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject record = jsonArray.getJSONObject(j);
                    String[] recordKeys=analyzeJsonToArray(record,"key");
                    for (int k = 0; k < recordKeys.length; k++) {
                        // The nested message object becomes a sub-header indented by two tabs, and
                        // each of its fields a row indented by four tabs with a trailing colon,
                        // e.g. {"a":"1"} gives "\t\t\t\ta:" with value "1".
                        if(recordKeys[k].equals("预配船单报文信息")){
                            Map<String, Object> subHeader=new HashMap<String, Object>();
                            subHeader.put("key","\t\t"+recordKeys[k]);
                            subHeader.put("value","");
                            list.add(subHeader);
                            JSONObject nested=record.getJSONObject(recordKeys[k]);
                            String[] nestedKeys=analyzeJsonToArray(nested,"key");
                            for (int l = 0; l <nestedKeys.length ; l++) {
                                String fieldkey=nestedKeys[l];
                                // toString turns nested objects or arrays into their JSON text, so
                                // deeper levels are shown raw.
                                String fieldvalue=nested.get(fieldkey).toString();
                                Map<String, Object> item=new HashMap<String, Object>();
                                item.put("key","\t\t\t\t"+fieldkey+":");
                                item.put("value",fieldvalue);
                                list.add(item);
                                }
                        } else{
                            String field=recordKeys[k];
                            // These three fields are dropped; every other field becomes a "name:"
                            // row with its value as text.
                            if(!(field.equals("预配船单状态")||field.equals("中心收到时间")||field.equals("预配船单报文号"))) {
                                String value = record.get(field).toString();
                                Map<String, Object> item = new HashMap<String, Object>();
                                item.put("key", field + ":");
                                item.put("value",value);
                                list.add(item);
                            }
                        }
                    }
                }
                // A blank row separates one list group from the next.
                Map<String, Object> blank=new HashMap<String, Object>();
                blank.put("key","");
                blank.put("value","");
                list.add(blank);


            }
       }
        // If neither list key is present, the list stays empty and no dialog is shown.
        type3_adapter.notifyDataSetChanged();
    }
    /**
     * The object's own names, or their values as text, in the order toString writes them:
     * {"x":"1","y":{"a":"2","b":"3"}} gives keys [x, y] and values [1, {"a":"2","b":"3"}].
     * Any other type returns null.
     */
    private String[] analyzeJsonToArray(JSONObject jsonObject,String type){
        // names() gives null for an object with no entries, so an empty JSONArray is used instead
        // and the loops run zero times.
        JSONArray names=jsonObject.length()>0?jsonObject.names():new JSONArray();
        String[] array = null;
        if(type.equals("key")){
            array=new String[names.length()];
            for (int i = 0; i <names.length() ; i++) {
                array[i]=names.optString(i);
            }
        }else if(type.equals("value")){
            array=new String[names.length()];
            for (int i = 0; i <names.length() ; i++) {
                array[i]=jsonObject.optString(names.optString(i));
            }
        }else{
            array=null;
        }
        return array;
    }
    public void showAlertDialog(String news){
        new AlertDialog(this).builder().setMsg(
                news)
                .setNegativeButton("我知道了", new
                        View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                search_type3_Activity.this.finish();
                            }
                        })
                .show();
    }
}
