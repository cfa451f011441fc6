/*
 * Edits one profile field of the current user, chosen by the "type" extra: name, personal
 * signature, email or ID card number. The type sets the input hint when the screen is created. On
 * save, saveClick validates the text and reads the phone from KeyList.key_user_marked, then that
 * phone's cached record for token, pwd and the current profile values. It builds the method and
 * args that saveClickToNet posts. The response decides the ending: success closes the screen, code
 * "201" clears the marked user and sends the user to LoginActivity, and any other code shows a
 * failure dialog.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MineSingleActivity extends AppCompatActivity {

    EditText editText;

    /**
     * These are the four accepted values of the "type" extra. Any other value leaves the default
     * hint, and saving then does nothing past the empty check and the cache lookups.
     */
    private final String type_name = "type_name";
    private final String type_sign = "type_sign";
    private final String type_email = "type_email";
    private final String type_card = "type_card";

    /**
     * Name and email changes use the general edit method, while signature and ID card changes each
     * use their own method.
     */
    private final String method_user = "pf.user.edit";
    private final String method_user_sign = "pf.user.edit.sign";
    private final String method_user_card = "pf.user.edit.card";


    private Caching caching = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_mine_single);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        TextView Text_head_title = findViewById(R.id.head_text_title);
        Text_head_title.setText("修改信息");

        // The launching intent must carry a "type" extra; it is read once here and captured by the
        // save listener.
        String type = getIntent().getExtras().getString("type");
        Log.v("type",type);

        caching = Caching.getCaching(this);


        editText = findViewById(R.id.mine_single_text);
        if(type.equals(type_name)){
            editText.setHint("请输入姓名");
        }else if(type.equals(type_sign)){
            editText.setHint("请输入个性签名");
        } else if (type.equals(type_email)){
            editText.setHint("请输入邮箱地址");
        }else if (type.equals(type_card)){
            editText.setHint("请输入身份证号码");
        }



        Button save = findViewById(R.id.head_button_right);
        save.setVisibility(View.VISIBLE);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A JSONException from saveClick, such as from a cached user record without
                    // UserName or UserEmail, is only printed and no dialog appears.
                    saveClick(type,editText.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public void saveClick(String type,String text) throws JSONException {
        // Only a zero-length string counts as empty; a string of spaces passes this check.
        if(text.length()<=0){
            showAlertDialog("输入为空");
        }else {

            JSONObject userMarked = caching.getJSONObjectValue(KeyList.key_user_marked);
            String phone = null;
            try {
                phone = userMarked.get("phone").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The phone taken from the marked-user entry is itself the cache key of that account's
            // record, the record LoginActivity fills with token and pwd.
            JSONObject user = caching.getJSONObjectValue(phone);
            String token = user.get("token").toString();
            String pwd = user.get("pwd").toString();

            // args starts from the cached UserName and UserEmail so the general edit method always
            // receives both; changing the name resends the current email, and changing the email
            // resends the current name.
            JSONObject args = new JSONObject();
            args.put("name",user.get("UserName").toString());
            args.put("email",user.get("UserEmail").toString());
            if (type.equals(type_name)) {//修改用户名字
                args.put("name", text);


                saveClickToNet(method_user, args.toString(),token,pwd);
            } else if (type.equals(type_sign)) {//修改个性签名
                // Signature and card edits send a separate object holding only their own field, so
                // args goes unused in those branches.
                JSONObject sign = new JSONObject();
                sign.put("sign", text);

                saveClickToNet(method_user_sign, sign.toString(),token,pwd);
            } else if (type.equals(type_card)) {//修改身份证
                if(!checkCard(text)){
                    showAlertDialog("请输入正确的身份证号");
                }else {
                    JSONObject card = new JSONObject();
                    card.put("card", text);

                    saveClickToNet(method_user_card, card.toString(), token, pwd);
                }
            } else if (type.equals(type_email)) {//修改邮箱地址
                if(!checkEmail(text)){
                    showAlertDialog("请输入正确的邮箱格式");
                }else {
                    args.put("email", text);

                    saveClickToNet(method_user, args.toString(), token, pwd);
                }
            }
        }
    }


    public void saveClickToNet(final String method,final String args,final String token,final String pwd){

        // 修改信息网络请求
        String url = getResources().getString(R.string.user_api);

        //建立请求队列
        RequestQueue mQueue = VolleyQueue.getQueue(this);

        // 建立请求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    saveClickToNetSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showAlertDialog("登录失败,请稍后重试.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // 定制请求内容
                Map<String, String> map = new HashMap<String, String>();
                // Each request authenticates with the token and pwd saved at login, plus a
                // timestamp in seconds.
                map.put("token",token);
                map.put("pwd",pwd);
                map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
                map.put("method", method);
                map.put("args", args);
                return map;
            }
        };

        // 添加请求到队列中
        mQueue.add(stringRequest);
    }



    public void saveClickToNetSuccess(String responseString) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseString);
        String code = jsonObject.get("code").toString();
        // Code "201" is treated as an expired login.
        if(code.equals("100")){
            showAlertDialogDone("修改成功");
        }else if(code.equals("201")){
            JSONObject userMarked = new JSONObject();
            // The phone is set to the string "null", not a JSON null, so the entry still exists
            // but no longer names an account record.
            userMarked.put("phone","null");
            caching.setJSONObjectValue(KeyList.key_user_marked,userMarked);
            showAlertDialogoverdue("登录过期,请重新登录");

        }else{
            showAlertDialog("修改失败");
        }


    }

    public void showAlertDialogoverdue(String message){
        new AlertDialog(this).builder().setMsg(message).setNegativeButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing this dialog both closes the edit screen and opens LoginActivity.
                MineSingleActivity.this.finish();
                Intent intent = new Intent(MineSingleActivity.this, LoginActivity.class);
                startActivity(intent);
            }


        }).show();
    }

    public void showAlertDialogDone(String message){
        new AlertDialog(this).builder().setMsg(message).setNegativeButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineSingleActivity.this.finish();
            }
        }).show();
    }

    public void showAlertDialog(String message){
        new AlertDialog(this).builder().setMsg(message).setNegativeButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                }
        }).show();
    }

    //验证邮箱正则表达式
    public boolean checkEmail(String email){
        String format_mail = "\\p{Alpha}[\\w.]{2,15}[@]([a-z0-9]+[.])+\\p{Lower}{2,}";
        return  email.matches(format_mail);
    }
    //验证身份证正则表达式
   public boolean checkCard(String idCard) {
       // Accepts 15 or 18 characters: 14 or 17 digits followed by one digit or letter, for example
       // seventeen digits ending in X. Only the format is checked, not any checksum.
       Pattern idNumPattern = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
       Matcher idNumMatcher = idNumPattern.matcher(idCard);
       return idNumMatcher.matches();
   }

}
