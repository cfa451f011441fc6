/*
 * Hosts four main tabs in a bottom navigation bar under a custom title bar whose text follows the
 * selected tab. A settings button shows on one tab only; it opens settings for a logged-in user
 * and the login screen otherwise, judged from the cached marked-user entry. When a result with a
 * list of image paths comes back, the first image is shown as the head image. That image is then
 * uploaded as a multipart form POST through Volley, with form fields built from the cached user's
 * token and password.
 */
package com.example.jit_llh.jitandroidapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.KeyList;
import com.example.jit_llh.jitandroidapp.activity.LoginActivity;
import com.example.jit_llh.jitandroidapp.activity.SettingActivity;
import com.example.jit_llh.jitandroidapp.fragment.HomeFragment;
import com.example.jit_llh.jitandroidapp.fragment.InfoFragment;
import com.example.jit_llh.jitandroidapp.fragment.MineFragment;
import com.example.jit_llh.jitandroidapp.fragment.SearchFragment;
import com.startsmake.mainnavigatetabbar.widget.MainNavigateTabBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Static so that setIndexSearch can switch tabs without an activity reference; it points at
     * the views of the most recently created activity.
     */
    private static MainNavigateTabBar tabBarController;
    private static final Charset charset = Charset.forName("UTF-8");
    private Caching caching = null;
    /**
     * Random for each activity instance. The same value goes into the Content-Type header and into
     * every part separator of the body, so the two must stay in sync.
     */
    private String boundary = "-----------------" + UUID.randomUUID().toString();
    private String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * Results are handled only for this request code together with RESULT_OK.
     */
    private final static int REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and the title layout
        // is set only after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_main);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        tabBarController = findViewById(R.id.navigateTabBar);
        tabBarController.setFrameLayoutId(R.id.main_container);
        tabBarController.setTabTextColor(getResources().getColor(R.color.tab_text_normal));
        tabBarController.setSelectedTabTextColor(getResources().getColor(R.color.colorPrimary));
        tabBarController.onRestoreInstanceState(savedInstanceState);
        tabBarController.addTab(HomeFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.tabbar_home, R.mipmap.tabbar_home_press, R.string.tab_bar_text_home));
        tabBarController.addTab(InfoFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.tabbar_message, R.mipmap.tabbar_message_press, R.string.tab_bar_text_moments));
        tabBarController.addTab(SearchFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.tabbar_search, R.mipmap.tabbar_search_press, R.string.tab_bar_text_find));
        tabBarController.addTab(MineFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.tabbar_mine, R.mipmap.tabbar_mine_press, R.string.tab_bar_text_person));
        final TextView headTitle = this.findViewById(R.id.head_text_title);
        headTitle.setText(R.string.tab_bar_text_home);
        final Button settings = this.findViewById(R.id.head_button_right);
        // The header title shows the new tab's tag, and the settings button becomes visible only
        // for the tab tagged 我的; INVISIBLE keeps its space in the layout.
        tabBarController.setTabSelectListener(new MainNavigateTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(MainNavigateTabBar.ViewHolder newTab) {
                headTitle.setText(newTab.tag.toString());
                if (newTab.tag.toString().equals("我的")) {
                    settings.setVisibility(View.VISIBLE);
                    settings.setText("设置");
                } else {
                    settings.setVisibility(View.INVISIBLE);
                }
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userMarked()) {
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        tabBarController.onSaveInstanceState(outState);
    }

    /**
     * Index 2 is the third tab added in onCreate, the search tab.
     */
    public static void setIndexSearch() {
        tabBarController.setCurrentSelectedTab(2);
    }

    // A user counts as logged in when the marked entry holds a non-empty phone
    public boolean userMarked() {
        boolean marked = false;
        if (caching == null) {
            caching = Caching.getCaching(this);
        }
        if (caching.Exist(KeyList.key_user_marked)) {
            JSONObject jsonObject = caching.getJSONObjectValue(KeyList.key_user_marked);
            String phone = null;
            try {
                phone = jsonObject.get("phone").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSON null phone turns into the text null through toString, which the equals check
            // rejects; an empty string fails the length check.
            if (phone.length() > 0 && !phone.equals("null") && !phone.isEmpty()) {
                marked = true;
            }
        }
        return marked;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // Only the first path in the result list is used, both for display and for upload.
                ArrayList<String> pathList = (ArrayList<String>) data.getSerializableExtra("result");
                Bitmap bitmap = getLocalBitmap(pathList.get(0));
                ImageView imageView = findViewById(R.id.mine_headImage);
                imageView.setImageBitmap(bitmap);
                File file = new File(pathList.get(0));
                try {
                    // getMaps throws when the cached user lacks token or pwd, and that skips the
                    // upload; the image stays shown either way.
                    doInit(getMaps(), file);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be opened or read. decodeStream also returns null for data
     * it cannot decode.
     */
    public static Bitmap getLocalBitmap(String url) {
        Bitmap bitmap;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }


    /**
     * Posts the form to the URL in R.string.user_api_head through the shared Volley queue. A
     * response whose code field is "100" counts as success; any other code or a network error
     * shows the failure toast.
     */
    private void doInit(final Map<String, Object> params, final File file) {
        String urlString = getResources().getString(R.string.user_api_head);
        RequestQueue mQueue = VolleyQueue.getQueue(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlString, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String code = null;
                try {
                    code = jsonObject.get("code").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("100".equals(code)) {
                    Toast.makeText(MainActivity.this.getApplicationContext(),"头像修改成功",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this.getApplicationContext(),"头像修改失败",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MainActivity.this.getApplicationContext(),"头像修改失败",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Volley sends this as the Content-Type header, so the server learns which
                // boundary splits the body.
                return MULTIPART_FORM_DATA + "; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                // With no fields, as when no user is marked, the request falls back to its own
                // body instead of a multipart one.
                if (params == null || params.size() == 0) {
                    return super.getBody();
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                StringBuffer sb;
                // Each field becomes one part; the HashMap gives no fixed order, and multipart
                // does not need one.
                for (String key : params.keySet()) {
                    // The args key marks the file part. Its map value is never read; the part
                    // carries the file's name and raw bytes.
                    if (key.equals("args")) {
                        sb = new StringBuffer();
                        sb.append("--" + boundary);
                        sb.append("\r\n");
                        sb.append("Content-Disposition: form-data;");
                        sb.append("name=\"" + key + "\";");
                        sb.append("filename=" + "\"" + file.getName() + "\"");
                        sb.append("\r\n");
                        sb.append("Content-Type: application/octet-stream" + "; charset=" + charset + "\r\n");
                        sb.append("\r\n");
                        try {
                            bos.write(sb.toString().getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        InputStream is = null;
                        try {
                            is = new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The file is copied in 1024-byte chunks; read returns -1 at end of file,
                        // and len limits each write to the bytes actually read.
                        byte[] bytes = new byte[1024];
                        int len = 0;
                        try {
                            while ((len = is.read(bytes)) != -1) {
                                bos.write(bytes, 0, len);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Each part's content must end with CRLF before the next boundary
                            // line.
                            bos.write("\r\n".getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A text part is --boundary, CRLF, then Content-Disposition:
                        // form-data;name="pwd", a blank line, the value, and a final CRLF.
                        String value = params.get(key).toString();
                        sb = new StringBuffer();
                        sb.append("--" + boundary);
                        sb.append("\r\n");
                        sb.append("Content-Disposition: form-data;");
                        sb.append("name=\"");
                        sb.append(key);
                        sb.append("\"");
                        sb.append("\r\n");
                        sb.append("\r\n");
                        sb.append(value);
                        sb.append("\r\n");
                        try {
                            bos.write(sb.toString().getBytes(charset));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The closing boundary adds two trailing dashes, which tells the server that no
                // parts follow.
                String endLine = "--" + boundary + "--\r\n";
                try {
                    bos.write(endLine.getBytes(charset));
                    bos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bos.toByteArray();
            }
        };
        mQueue.add(request);
    }


    /**
     * Returns an empty map when no user is marked. Otherwise it reads the phone from the marked
     * entry and the user record stored under that phone, and throws JSONException when phone,
     * token or pwd is missing.
     */
    public Map<String, Object> getMaps() throws JSONException {
        Map<String, Object> map = new HashMap<>();
        if (caching == null) {
            caching = Caching.getCaching(this.getApplicationContext());
        }
        if (caching.Exist(KeyList.key_user_marked)) {
            JSONObject jsonObject = caching.getJSONObjectValue(KeyList.key_user_marked);
            String phone = jsonObject.get("phone").toString();
            // The user record's key is the phone itself, which matches KeyList.key_user_info,
            // whose pattern %1$s formats to its argument unchanged.
            JSONObject user = caching.getJSONObjectValue(phone);
            String token = user.get("token").toString();
            String pwd = user.get("pwd").toString();
            map.put("Token", token);
            map.put("pwd", pwd);
            // Seconds since the epoch, so 1234567 ms becomes "1234".
            map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            map.put("method", "pf.user.edit.headimg");
            // The value is never sent; getBody builds the file part from this key instead.
            map.put("args", "null");
        }
        return map;
    }


}
