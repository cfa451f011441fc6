/*
 * Collects a feedback message and a category picked from a spinner, then posts them with Volley to
 * a feedback URL kept as a string resource. The spinner listener copies the chosen label into the
 * type field, which post_user_suggestions_text checks before sending. getParams builds the form
 * body only when Volley sends the request, reading the logged-in user's token and pwd from the
 * Caching store, under the phone recorded at key_user_marked. The server reply goes to
 * postmessageSuccess, which picks a dialog by its code: the plain dialog closes the screen only
 * after success, and the other clears the stored login and opens LoginActivity.
 */
package com.example.jit_llh.jitandroidapp.SettingActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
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
import com.example.jit_llh.jitandroidapp.activity.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSuggestionsActivity extends AppCompatActivity {

    EditText text;
    Button button;
    Spinner spinner;
    /**
     * Holds the chosen category label; the text "null" marks that nothing is chosen, and both it
     * and the placeholder entry stop the message from being sent.
     */
    String type = "null";
    /**
     * Fetched lazily from the application context the first time parameters are built or the login
     * is cleared.
     */
    private Caching caching = null;
    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_user_suggestions);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle_type);

        TextView title = findViewById(R.id.head_text_title_user_suggestions);
        title.setText("意见与反馈");

        text = findViewById(R.id.user_suggestions_text);
        button = findViewById(R.id.user_suggestions_button);
        spinner = findViewById(R.id.user_suggestions_spinner_xx);
        //数据准备
        data_list = new ArrayList<String>();
        // Entry 0 is a placeholder heading, not a real category; validation rejects it by its
        // text.
        data_list.add("类型");
        data_list.add("咨询");
        data_list.add("意见");
        data_list.add("反馈");
        //Spinner 的适配器
        arr_adapter = new ArrayAdapter<String>(UserSuggestionsActivity.this, android.R.layout.browser_link_context_header, data_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arr_adapter);
        // Starts on the placeholder without animation; whatever the listener later reports, entry
        // 0 included, is copied into type, and entry 0 is refused when sending.
        spinner.setSelection(0, false);
        //Spinner 选中监听
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data_list directly because the adapter was built from that same
                // list.
                type = data_list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                type = "null";
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post_user_suggestions_text(text.getText().toString());
            }
        });
    }

    /**
     * Checks that content is non-empty and that a real category is chosen, and shows a hint dialog
     * otherwise; if both pass, it queues a POST on the shared Volley queue and returns at once,
     * and the result arrives later through the listeners.
     */
    public void post_user_suggestions_text(String content) {
        if (content.length() > 0 && !content.isEmpty()) {
            if (!type.isEmpty() && !type.equals("null") && !type.equals("类型")) {
                String url = this.getResources().getString(R.string.user_url_feedback);
                RequestQueue mQueue = VolleyQueue.getQueue(UserSuggestionsActivity.this);
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    postmessageSuccess(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showAlertDialog("提交失败");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showAlertDialog("提交失败,稍后重试");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        String token = null;
                        String pwd = null;
                        if (caching == null) {
                            caching = Caching.getCaching(getApplicationContext());
                        }
                        // The marked record holds the current user's phone, which then serves as
                        // the cache key for that user's own record holding token and pwd.
                        JSONObject userMarked = caching.getJSONObjectValue(KeyList.key_user_marked);
                        String phone = null;
                        try {
                            // If a field is missing, the JSONException is printed and the variable
                            // stays null, and that null is put into the map as it is.
                            phone = userMarked.get("phone").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject user = caching.getJSONObjectValue(phone);
                        try {
                            token = user.get("token").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            pwd = user.get("pwd").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String typeString = null;
                        try {
                            // Both values are URL-encoded before going into the args string;
                            // URLEncoder turns a space into a plus, so the text "a b" is sent
                            // inside args as message:"a+b".
                            typeString = URLEncoder.encode(type, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        String textString = null;
                        try {
                            textString = URLEncoder.encode(text.getText().toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("token", token);
                        map.put("pwd", pwd);
                        // Unix time in whole seconds: 1700000000123 ms becomes "1700000000".
                        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                        map.put("method", "pf.feedback.list");
                        map.put("args", "{type:\"" + typeString + "\",message:\"" + textString + "\"}");
                        // token and pwd are not written to the log
                        Log.v("map", map.keySet().toString());
                        return map;
                    }
                };
                // Volley sends the request off the main thread and calls the listener or the error
                // listener back on the main thread.
                mQueue.add(stringRequest);
            } else {
                showAlertDialog("请选择类型");
            }
        } else {
            showAlertDialog("请输入内容");
        }
    }

    /**
     * Shows a one-button dialog; on dismissal the message text itself decides whether the activity
     * finishes, so the success text here must match the one postmessageSuccess passes in.
     */
    public void showAlertDialog(final String message) {
        new AlertDialog(UserSuggestionsActivity.this).builder()
                .setMsg(message)
                .setNegativeButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a sent suggestion closes the screen; after a hint or a failure the
                        // form stays, with what was typed.
                        if (message.equals("提交成功")) {
                            finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Used when the server reports an expired login: the button overwrites the marked user with
     * phone "null", so no user is taken as logged in, and then opens LoginActivity, leaving this
     * activity on the back stack.
     */
    public void showAlertDialogoverdue(String message) {
        new AlertDialog(UserSuggestionsActivity.this).builder()
                .setMsg(message)
                .setNegativeButton("去重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("phone", "null");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (caching == null) {
                            caching = Caching.getCaching(getApplicationContext());
                        }
                        caching.setJSONObjectValue(KeyList.key_user_marked, jsonObject);
                        Intent intent = new Intent(UserSuggestionsActivity.this, LoginActivity.class);
                        UserSuggestionsActivity.this.startActivity(intent);
                    }
                })
                .show();
    }

    //提交反馈后的服务器响应处理
    public void postmessageSuccess(String response) throws JSONException {
        // Parses the reply as JSON; a body that is not JSON or has no code throws JSONException,
        // which onResponse turns into the failure dialog. Code "100" means the feedback was sent,
        // "201" means the login expired, and any other code is treated as a failure.
        Log.v("postmessageSuccess", response);
        JSONObject jsonObject = new JSONObject(response);
        String code = jsonObject.get("code").toString();
        if (code.equals("100")) {
            showAlertDialog("提交成功");
        } else if (code.equals("201")) {
            showAlertDialogoverdue("登录过期,请重新登录");
        } else {
            showAlertDialog("提交失败");
        }
    }
}
