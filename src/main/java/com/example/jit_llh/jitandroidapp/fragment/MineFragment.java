/*
 * Shows the signed-in user's profile as tappable rows, and sends each row to an editor, the
 * password screen, an image picker or sign-out. The current user is found through a cached marker
 * record. Its "phone" value is the key of a second cached record that holds the token, the
 * password and the profile fields. On each resume the fragment loads these into fields and posts a
 * profile request, whose answer is merged into the cached record and drawn; on the first resume
 * for a user it also fetches the head image. A 201 answer or a sign-out sets the marker's phone to
 * the text "null", which both login checks here treat as logged out.
 */
package com.example.jit_llh.jitandroidapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.KeyList;
import com.example.jit_llh.jitandroidapp.R;
import com.example.jit_llh.jitandroidapp.VolleyQueue;
import com.example.jit_llh.jitandroidapp.activity.ForgetPwdActivity;
import com.example.jit_llh.jitandroidapp.activity.LoginActivity;
import com.example.jit_llh.jitandroidapp.activity.MineSingleActivity;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment{
    /**
     * Filled by initData from the cached user record, or reset to placeholder labels by onResume
     * when nobody is signed in.
     */
    private TextView text_name,text_sign,text_phone,text_email,text_id;
    private ImageView headImageView;
    /**
     * Set in onCreateView, which Android runs before onResume and before any click, so every later
     * method can use it.
     */
    private Caching caching = null;
    /**
     * Set in onResume and read later by the request bodies and the head-image cache key, so they
     * all use the user current at that time.
     */
    private String phoneMine = null;
    private String tokenMine = null;
    private String pwdMine = null;
    /**
     * Passed as the "type" extra to MineSingleActivity so it knows which row opened it.
     */
    private final String type_name = "type_name";
    private final String type_sign = "type_sign";
    private final String type_email = "type_email";
    private final String type_card = "type_card";
    /**
     * Passed to the image selector as its request code.
     */
    private final static int REQUEST_CODE = 0x00;
    /**
     * Becomes true once the head-image request is queued for the current user, so later resumes
     * skip it. Both the 201 path and sign-out set it back to false.
     */
    private boolean first = false;

    //加载控件
    private RelativeLayout layout_head,layout_name,layout_sign,
            layout_email,layout_id,layout_password,layout_out;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_mine, container, false);

        text_name = v.findViewById(R.id.mine_name);
        text_sign = v.findViewById(R.id.mine_sign);
        text_phone = v.findViewById(R.id.mine_phone);
        text_email = v.findViewById(R.id.mine_email);
        text_id = v.findViewById(R.id.mine_id);
        headImageView = v.findViewById(R.id.mine_headImage);

        caching = Caching.getCaching(getActivity());

        //加载控件定义
        layout_head = v.findViewById(R.id.row_head);
        layout_name = v.findViewById(R.id.row_name);
        layout_sign = v.findViewById(R.id.row_sign);
        layout_email = v.findViewById(R.id.row_email);
        layout_id = v.findViewById(R.id.row_id);
        layout_password = v.findViewById(R.id.row_password);
        layout_out = v.findViewById(R.id.row_out);

        // Every row listener first checks userMarked; a logged-out user is sent to LoginActivity
        // instead of the row's action.
        layout_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userMarked()){
                    selectPicture();
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        layout_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userMarked()){
                    jumpSingle(type_name);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        layout_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userMarked()){
                    jumpSingle(type_sign);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        layout_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userMarked()){
                    jumpSingle(type_email);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        layout_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userMarked()){
                    jumpSingle(type_card);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        layout_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userMarked()){
                    // The password screen gets the raw cached phone under the "text" extra, not
                    // the masked form shown on the page.
                    Intent intent = new Intent(getActivity(), ForgetPwdActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("text",phoneMine);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        layout_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userMarked()){
                    // Local sign-in state is cleared only when the server confirms; see logout.
                    logout();
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume(){
        super.onResume();

        // With no marker record at all, neither branch runs and the views keep whatever they last
        // showed.
        if(caching.Exist(KeyList.key_user_marked)) {
            JSONObject jsonObjectValue = caching.getJSONObjectValue(KeyList.key_user_marked);
            try {
                phoneMine = jsonObjectValue.get("phone").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A marked phone with no record of its own has no session to ask with, so it is shown as logged out.
            if (phoneMine.length() > 0 && !phoneMine.equals("null")&& !phoneMine.isEmpty() && caching.Exist(phoneMine)){

                JSONObject user = caching.getJSONObjectValue(phoneMine);

                // Token and password must be set before searchResult, because its getParams reads
                // these fields when Volley builds the body.
                try{tokenMine = user.get("token").toString();}catch (JSONException e){e.printStackTrace();}
                try{pwdMine = user.get("pwd").toString();}catch (JSONException e){e.printStackTrace();}
                //用来做网上的检测。
                searchResult(phoneMine);
                // Only the first resume for a user queues the image request; later resumes rely on
                // the image already in the view.
                if(!first) {
                    //获取头像数据。
                    try {
                        getHeadImageView(phoneMine);
                        // Reached only if getHeadImageView returns without throwing, so the flag
                        // marks a queued request, not a loaded image.
                        first = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                // Placeholder labels, and a cleared image, for the logged-out state.
                text_name.setText("名字");
                text_sign.setText("签名");
                text_phone.setText("手机号码");
                text_email.setText("邮箱");
                text_id.setText("仅用于实名认证");
                headImageView.setImageBitmap(null);
            }
        }

    }

    /**
     * Reads the record fresh from the cache each time, so the page shows the merged server data
     * after a success and the last cached values after a network error.
     */
    public void initData() throws JSONException{
        JSONObject jsonObject = caching.getJSONObjectValue(phoneMine);
        //展示用户的名字，签名，手机号码，邮箱，实名。
        //名字。
        text_name.setText(getTextValue(jsonObject,"UserName"));
        //签名。
        text_sign.setText(getTextValue(jsonObject,"Sign"));
        //手机号码。
        text_phone.setText(getTextValue(jsonObject,"UserPhoneNum"));
        //邮箱。
        text_email.setText(getTextValue(jsonObject,"UserEmail"));
        //实名。
        text_id.setText(getTextValue(jsonObject,"Card"));
    }

    public String getTextValue(JSONObject jsonObject,String value) throws JSONException{
        String s;
        // A missing key, an empty value or the text "null" all become the placeholder "无信息". Being
        // only 3 characters, it is never masked below.
        if(jsonObject.has(value)) {
            s = jsonObject.get(value).toString();
            if (s.isEmpty() || s.length() <= 0 || s.equals("null")) {
                s = "无信息";
            }

            if (value.equals("Card")) {
                // Keeps the first 4 and last 3 characters. For example, an 18-character
                // "123456789012345678" becomes replace(4, 15, ...), giving "1234******678". At
                // exactly length 10 only 3 characters are removed but 6 stars are inserted.
                if (s.length() >= 10) {
                    StringBuilder stringBuilder = new StringBuilder(s);
                    stringBuilder.replace(4, s.length() - 3, "******");
                    s = stringBuilder.toString();
                }
            } else if (value.equals("UserPhoneNum")) {
                // Keeps the first 3 and last 2 characters: "13812345678" becomes replace(3, 9,
                // ...), giving "138*****78". At length 5 the range is empty, so "12345" becomes
                // "123*****45" with nothing hidden.
                if (s.length() >= 5) {
                    StringBuilder stringBuilder = new StringBuilder(s);
                    stringBuilder.replace(3, s.length() - 2, "*****");
                    s = stringBuilder.toString();
                }
            }
        }else{
            s = "无信息";
        }
        return  s;
    }

    //从网上获取数据。
    public void searchResult(final String phone){
        // All three requests post to the same API address and are told apart by the "method"
        // parameter.
        String url = getResources().getString(R.string.user_api);
        RequestQueue mQueue = VolleyQueue.getQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley delivers this on the main thread, so the view updates inside
                            // are allowed.
                            fetchDataOnMineSuccess(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //请求失败时展示缓存中的数据。
                try {
                    // On any network failure the page falls back to the cached record.
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> map = new HashMap<String, String>();
                map.put("token",tokenMine);
                // Unix time in whole seconds, for example 1234567 ms sends "1234".
                map.put("timestamp",String.valueOf(System.currentTimeMillis()/1000));
                map.put("method","pf.user.info");
                map.put("pwd",pwdMine);
                map.put("args","{}");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    //网上数据成功后，进行数据更新。
    public void fetchDataOnMineSuccess(String response) throws JSONException {

        // Only codes "100" and "201" are handled; any other code leaves the page unchanged.
        String code = new JSONObject(response).get("code").toString();
        if (code.equals("100")){
            JSONObject data = new JSONObject(response).getJSONObject("data");
            // The key names are cut from the data object's JSON text; see analyzeJsonToArray.
            String[] keys = analyzeJsonToArray(data, "key");

            // Merge into the cached record, so cached keys absent from the response keep their old
            // values.
            JSONObject dataSQL = caching.getJSONObjectValue(phoneMine);

            for (int i = 0;i < keys.length; i ++){
                String key = keys[i];

                // Skips pieces from the text split that are not real top-level keys of the data
                // object.
                if (data.has(key)) {
                    String value = data.get(key).toString();
                    dataSQL.put(key, value);
                }
            }
            // Write back before initData, because initData reads from the cache, not from this
            // object.
            caching.setJSONObjectValue(phoneMine,dataSQL);

            initData();

        }else if (code.equals("201")){
            // Replaces the whole marker with one holding only phone "null", which userMarked and
            // onResume treat as logged out.
            JSONObject marked = new JSONObject();
            marked.put("phone","null");
            caching.setJSONObjectValue(KeyList.key_user_marked,marked);
            // The next user to log in gets their own head image fetched.
            first = false;
            overdue("登录过期,请重新登录");
        }

    }

    public void overdue(String message) {
        // The dialog's only button leads to LoginActivity; the marker is already cleared by the
        // time it shows.
        new AlertDialog(getActivity()).builder()
                .setMsg(message)
                .setNegativeButton("去重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }).show();
    }

    private String[] analyzeJsonToArray(JSONObject jsonObject,String type){
        // Strips all braces and quotes, then splits on commas. {"UserName":"Li","Sign":"hi"}
        // becomes "UserName:Li,Sign:hi", giving the pairs "UserName:Li" and "Sign:hi".
        String[] pairs = jsonObject.toString().replace("}","").replace("{","").replace("\"","").split(",");
        String[] array = null;
        // "key" keeps the text before the first colon of each pair, giving UserName and Sign. Any
        // type other than "key" or "value" returns null.
        if (type.equals("key")){
            array = new String[pairs.length];
            for (int i =0;i<pairs.length;i++){
                array[i] = pairs[i].split(":")[0];
            }
        }else if (type.equals("value")){
            array = new String[pairs.length];
            for (int i =0;i<pairs.length;i++){
                // "value" keeps the text between the first and second colon of each pair.
                array[i] = pairs[i].split(":")[1];
            }
        }
        return array;
    }

    /**
     * An information-only dialog whose button only closes it; used when sign-out fails.
     */
    public void showAlertDialog(String message){
        new AlertDialog(getActivity()).builder()
                .setMsg(message)
                .setNegativeButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

    }

    /**
     * Applies the same test as onResume, a marker whose phone is set, not "null" and has its own
     * cache record, but reads no token.
     */
    public boolean userMarked(){
        boolean flag = false;
        if(caching.Exist(KeyList.key_user_marked)) {
            JSONObject jsonObject = caching.getJSONObjectValue(KeyList.key_user_marked);

            String phone = null;
            try {
                phone = jsonObject.get("phone").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // As on resume, a marked phone with no record of its own counts as logged out.
            if (phone.length() > 0 && !phone.equals("null") && !phone.isEmpty() && caching.Exist(phone)){
                flag = true;
            }
        }
        return flag;
    }

    public void jumpSingle(String type){
        Intent intent = new Intent(getActivity(),MineSingleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void logout(){
        // Posts the sign-out request with the token and password loaded by the last onResume.
        String url = getResources().getString(R.string.user_api);
        RequestQueue mQueue = VolleyQueue.getQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stays empty when the answer is not JSON, so it then has no code either.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Stays null when the code is missing; the constant-first equals calls
                        // below handle that without a null check.
                        String code = null;
                        try {
                            code = jsonObject.get("code").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // "201" is treated like success, since an expired session needs the same
                        // local clearing.
                        if ("100".equals(code) || "201".equals(code)){
                            // Unlike the 201 path in fetchDataOnMineSuccess, this keeps the rest
                            // of the existing marker and changes only its phone.
                            JSONObject outUserMarked = caching.getJSONObjectValue(KeyList.key_user_marked);
                            try {
                                outUserMarked.put("phone","null");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            caching.setJSONObjectValue(KeyList.key_user_marked,outUserMarked);
                            // Reset so the next user to sign in gets their head image fetched on
                            // resume.
                            first = false;
                            //清除保存的用户信息，并跳转页面
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //提示用户退出失败
                showAlertDialog("退出失败,请稍后重试.");
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> map = new HashMap<String, String>();
                map.put("token",tokenMine);
                map.put("timestamp",String.valueOf(System.currentTimeMillis()/1000));
                // Unlike the other two requests, this body sends no "args" entry.
                map.put("method","pf.user.sign.out");
                map.put("pwd",pwdMine);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public void getHeadImageView(final String phone) throws JSONException {
        //获取头像数据。
        String url = getResources().getString(R.string.user_api);
        RequestQueue mQueue = VolleyQueue.getQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        try {
                            getHeadImageViewSuccess(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //请求失败时使用缓存中的头像。
                if(caching.Exist(phone+"userHeadImageData")){
                    JSONObject image = caching.getJSONObjectValue(phone+"userHeadImageData");

                    String data = null;
                    try {
                        data = image.get("key").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT);
                    // BitmapFactory returns null for bytes that are not an image, which leaves the
                    // view empty.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                    headImageView.setImageBitmap(bitmap);
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> map = new HashMap<String, String>();
                map.put("Token",tokenMine);
                map.put("pwd",pwdMine);
                map.put("timestamp",String.valueOf(System.currentTimeMillis()/1000));
                map.put("method","pf.user.info.headimg");
                map.put("args","");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public void getHeadImageViewSuccess(String response) throws JSONException {
        JSONObject jsonObject_response = new JSONObject(response);
        String code = jsonObject_response.get("code").toString();

        if (code.equals("100")){
            // The "data" value is the Base64 image text. It is cached before decoding so the error
            // path of getHeadImageView can show it later.
            String dataString = jsonObject_response.get("data").toString();

            JSONObject imageData = new JSONObject();
            imageData.put("key",dataString);
            // Same key the error path builds, since getHeadImageView is called with phoneMine.
            caching.setJSONObjectValue(phoneMine+"userHeadImageData",imageData);

            // Base64.DEFAULT tolerates line breaks in the text.
            byte[] decodedBytes = Base64.decode(dataString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            headImageView.setImageBitmap(bitmap);
        }
    }

    public void selectPicture(){
        // Opens the picker for a single image with the camera option and no cropping, and uses the
        // loader field below to draw thumbnails.
        ImgSelConfig config = new ImgSelConfig.Builder(loader)
                .multiSelect(false)
                .btnTextColor(Color.WHITE)
                .statusBarColor(Color.parseColor("#3F51B5"))
                .backResId(R.drawable.abc_ic_commit_search_api_mtrl_alpha)
                .title("Images")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#3F51B5"))
                .cropSize(1, 1, 200, 200)
                .needCrop(false)
                .needCamera(true)
                .maxNum(9)
                .build();
        // 跳转到图片选择器
        ImgSelActivity.startActivity(getActivity(), config, REQUEST_CODE);
    }

    /**
     * A field initializer, so it exists as soon as the fragment is built and before selectPicture
     * can pass it to the config; Glide loads each picker thumbnail from its file path.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };
}
