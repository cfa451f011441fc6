/*
 * Shows a news list below a swipeable banner; both are filled by POST requests to one URL that
 * differ only in their "method" parameter. onCreateView builds the list, its adapter and the
 * banner header, and onResume starts the first load only once. Pull-to-refresh asks for page 0 and
 * load-more asks for page + 1, both through fetchDataOnInfoWithPage. fetchDataOnInfoSuccess then
 * replaces or appends rows in the shared list, moves the page field and caches the page it
 * received, and a failed list request falls back to that cache. Tapping a row or a banner image
 * opens InforDetailsActivity with the news id.
 */
package com.example.jit_llh.jitandroidapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.KeyList;
import com.example.jit_llh.jitandroidapp.R;
import com.example.jit_llh.jitandroidapp.VolleyQueue;
import com.example.jit_llh.jitandroidapp.activity.InforDetailsActivity;
import com.example.jit_llh.jitandroidapp.fragment.Info.GlideImageLoader;
import com.example.jit_llh.jitandroidapp.fragment.Info.InfoListViewAdapter;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  InfoFragment extends BaseFragment {
    private ListView listView;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Rows shared with the adapter, each a map with the keys info_title, info_imageView, info_time
     * and info_id. It is only cleared and refilled in place, so the adapter always holds this same
     * list object.
     */
    private List<Map<String,Object>> list;
    private InfoListViewAdapter listViewAdapter;
    /**
     * Last page index shown. Reset to 0 on refresh; load-more asks for the next page and moves
     * here only once that page arrives with rows, so a failed or empty one is asked for again.
     */
    private int page = 0;
    /**
     * Makes onResume load data only on the first resume of this fragment instance; later resumes
     * keep the rows already shown.
     */
    private boolean first = true;
    /**
     * The image loader, start() and the click listener are set up only on the first successful
     * banner response; later responses only refill bannerimages and bannerID.
     */
    private boolean bannerInit = false;
    /**
     * Parallel to bannerID: index n of both lists describes the same banner item.
     */
    private List<String> bannerimages;
    private List<String> bannerID;
    private Banner banner;
    /**
     * Assigned in onCreateView, so the request callbacks assume the view has been created first.
     */
    private Caching caching = null;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info,container,false);

        // 数据缓存
        caching = Caching.getCaching(getActivity());

        // listview
        pullToRefreshLayout = v.findViewById(R.id.refresh_view);
        list = new ArrayList<Map<String,Object>>();
        // The list must exist before the adapter is built, because the adapter is handed this
        // reference and is told about changes through notifyDataSetChanged.
        listViewAdapter = new InfoListViewAdapter(getActivity(),list);
        listView = v.findViewById(R.id.info_listView);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView textView = view.findViewById(R.id.info_title);
                // The news id is read from the title view's tag rather than from the list
                // position, so the banner header row doesn't shift it; an empty tag opens nothing.
                if(textView.getTag().toString().length()>0){
                    // 创建一个Intent对象用于封装数据以及指向性目标
                    Intent intent = new Intent(InfoFragment.this.getActivity(), InforDetailsActivity.class);
                    // 创建一个Bundle对象用于传参
                    Bundle bundle = new Bundle();
                    bundle.putString("news_id", textView.getTag().toString());
                    intent.putExtras(bundle);
                    // 启动这个Activity组件
                    startActivity(intent);
                }
            }
        });
        // The notifyDataSetChanged calls below run before the asynchronous reply arrives; the rows
        // actually change later in the response callbacks, which notify the adapter again.
        pullToRefreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 刷新
                refreshDataOnInfo();
                // 刷新本地数据
                listViewAdapter.notifyDataSetChanged();
                // 加载Banner数据
                initBannerData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载更多
                loadMoreDataOnInfo();
                // 刷新本地数据
                listViewAdapter.notifyDataSetChanged();
            }
        });

        bannerimages = new ArrayList<String>();
        bannerID = new ArrayList<String>();

        // Banner
        View header=inflater.inflate(R.layout.fragment_info_banner,container, false);
        banner = header.findViewById(R.id.info_banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        // The banner becomes the first row of the list view, ahead of every news row.
        listView.addHeaderView(header);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 启动时启动获取第一页数据
        if(first){
            first = false;
            refreshDataOnInfo();
            listViewAdapter.notifyDataSetChanged();
            initBannerData();
        }
    }

    // 获取第一页数据
    public void refreshDataOnInfo(){
        // Reset before the request goes out, so a load-more started while this refresh is pending
        // asks for page 1.
        page = 0;
        fetchDataOnInfoWithPage(String.valueOf(page));
    }

    // 追加下一页数据
    public void loadMoreDataOnInfo(){
        // Example: with page 2 shown this asks for "3"; page stays 2 until rows for page 3 arrive,
        // so an empty or failed reply makes the next load-more ask for "3" again.
        fetchDataOnInfoWithPage(String.valueOf(page + 1));
    }

    // 加载资讯数据
    public void fetchDataOnInfoWithPage(final String page){
        String url = getResources().getString(R.string.url_Info);
        RequestQueue mQueue = VolleyQueue.getQueue(getActivity());
        StringRequest stringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    fetchDataOnInfoSuccess(response, page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The pull layout reports success whenever a response arrives, even if parsing it
                // threw. Page 0 ends a refresh, any later page a load-more.
                if (page.equals("0")) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (page.equals("0")) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
                Toast.makeText(InfoFragment.this.getActivity(),"资讯数据请求失败",Toast.LENGTH_SHORT).show();
                // The cache holds only the last page that arrived with rows, and it replaces the
                // whole list whatever page failed. Example: if loading page 3 fails after page 2
                // was cached, only page 2's rows remain. The page field is left unchanged.
                if (InfoFragment.this.caching.Exist(KeyList.Key_info_cache)) {
                    JSONArray cache = caching.getJSONArrayValue(KeyList.Key_info_cache);
                    list.clear();
                    for (int i = 0; i < cache.length(); i++) {
                        JSONObject oj = null;
                        try {
                            oj = cache.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Each key is read in its own try block, so a missing key only leaves that
                        // entry out of the map.
                        Map<String, Object> map = new HashMap<String, Object>();

                        try {
                            map.put("info_title", oj.getString("NewsTitle"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            map.put("info_imageView", oj.getString("NewsTitleImges"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Only the first ten characters of CTime are kept for display.
                            map.put("info_time", oj.getString("CTime").substring(0, 10));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            map.put("info_id", oj.getString("NewsId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        list.add(map);
                    }
                    listViewAdapter.notifyDataSetChanged();

                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token",getResources().getString(R.string.token_tourists));
                // Epoch seconds, e.g. 1700000000123 ms becomes 1700000000.
                map.put("timestamp",String.valueOf(System.currentTimeMillis()/1000));
                map.put("method","pf.news.info");
                // The page number goes out as the rows value in a brace-wrapped text with an
                // unquoted key, e.g. page "2" gives "{rows:2}".
                map.put("args","{rows:"+page+"}");
                return map;
            }
        };
        // Volley runs the request off the main thread and delivers the listener callbacks on the
        // main thread, so they can touch the views directly.
        mQueue.add(stringRequest);
    }


    // 加载资讯数据(请求成功时的解析)
    public void fetchDataOnInfoSuccess(String json, String requestedPage) throws JSONException {
        JSONArray jsonArray;
        JSONObject jsonObject = null;
        try {
            // If the body is not JSON, jsonObject stays null and the else branch shows the
            // parse-error toast.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The code is compared as text, so a numeric 0 and the string "0" both count as success. A
        // body that is not JSON counts as a parse error.
        if(jsonObject != null && String.valueOf(jsonObject.get("code")).equals("0")){
            // The body is parsed a second time here rather than reusing jsonObject; a missing
            // "data" array throws to the caller, which logs it.
            jsonArray = new JSONObject(json).getJSONArray("data");

            // An empty page leaves the list, the page field and the cache untouched.
            if(jsonArray.length()<=0)
            {
                Toast.makeText(getActivity(),"没有更多数据了",Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Goes by the page this response answers, whatever was asked for since.
                if(requestedPage.equals("0"))
                    list.clear();
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject oj = jsonArray.getJSONObject(i);
                    Map<String,Object> map = new HashMap<String,Object>();
                    map.put("info_title",oj.getString("NewsTitle"));
                    map.put("info_imageView",oj.getString("NewsTitleImges"));
                    // Rows are built the same way as in the cache fallback, so both paths fill the
                    // adapter with the same keys.
                    map.put("info_time",oj.getString("CTime").substring(0,10));
                    map.put("info_id",oj.getString("NewsId"));
                    list.add(map);
                }
                listViewAdapter.notifyDataSetChanged();
                // Moves only after rows were added, to the page this response answers, e.g. "3"
                // gives 3.
                page = Integer.parseInt(requestedPage);

                // 缓存新闻数据
                caching.setJSONArrayValue(KeyList.Key_info_cache, jsonArray);

            }
        }
        else
        {
            Toast.makeText(getActivity(),"数据解析错误",Toast.LENGTH_SHORT).show();
        }



    }

    // 获取Banner数据
    public void initBannerData(){
        String url = getResources().getString(R.string.url_Info);
        RequestQueue mQueue = VolleyQueue.getQueue(getActivity());
        StringRequest stringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    initBannerDataSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(InfoFragment.this.getActivity(),"Banner数据请求失败",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token",getResources().getString(R.string.token_tourists));
                map.put("timestamp",String.valueOf(System.currentTimeMillis()/1000));
                // Same endpoint as the news list; the method value selects the banner images and
                // no paging args are sent.
                map.put("method","pf.news.info.imges");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    // 获取Banner数据(请求成功时解析)
    public void initBannerDataSuccess(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // The code is compared as text as in fetchDataOnInfoSuccess; a body that is not JSON or
        // has no code throws to onResponse, which only logs it.
        if(object.get("code").toString().equals("0")){
            JSONArray jsonArray = object.getJSONArray("data");
            // Both lists are cleared together so their indexes stay aligned.
            bannerimages.clear();
            bannerID.clear();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                String url = obj.get("NewsTitleImges").toString();
                String id = obj.get("NewsId").toString();
                bannerimages.add(url);
                bannerID.add(id);
            }

            if(!bannerInit){
                //设置图片集合
                banner.setImages(bannerimages)
                        //设置图片加载器
                        .setImageLoader(new GlideImageLoader())
                        //必须最后调用的方法，启动轮播图。
                        .start();
                banner.setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void OnBannerClick(final int i) {
                        // 创建一个Intent对象用于封装数据以及指向性目标
                        Intent intent = new Intent(InfoFragment.this.getActivity(), InforDetailsActivity.class);

                        // 创建一个Bundle对象用于传参
                        Bundle bundle = new Bundle();
                        // Click positions are taken as starting at 1, so position 1 maps to
                        // bannerID index 0.
                        bundle.putString("news_id", bannerID.get(i-1));
                        intent.putExtras(bundle);
                        // 启动这个Activity组件
                        startActivity(intent);
                    }
                });
                bannerInit = true;
            }
        }

    }

}
