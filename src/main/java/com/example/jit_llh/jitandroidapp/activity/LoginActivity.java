/*
 * Runs the phone-and-password login screen. The login button checks that both fields are filled
 * and that the account looks like a mobile number. It then reads a per-phone failure counter from
 * the Caching store before posting the credentials with Volley. The counter is a JSON object
 * stored under KeyList.key_user_violence_login plus the phone, holding a millisecond "time" and a
 * "number", both as strings; three failures within five minutes block further attempts. A
 * successful response saves the returned token and pwd under the phone key, records that phone as
 * the marked user and closes the screen, while the other two buttons open registration and
 * password recovery.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText username,password;
    Button button_login,button_newuser,button_forget;

    private Caching caching = null;
    /**
     * Copies of the counter's time and number, reloaded from the cache on every login attempt and
     * read only inside loginClicktoNet.
     */
    private String violence_lastTime;
    private Integer violence_lastNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView, and the title layout
        // is attached only after the content view exists, so these three calls must stay in this
        // order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        TextView Text_head_title = findViewById(R.id.head_text_title);
        Text_head_title.setText("登录");

        caching = Caching.getCaching(this);

        username = findViewById(R.id.login_username_text);
        password = findViewById(R.id.login_password_text);
        button_login = findViewById(R.id.login_button_login);
        button_newuser = findViewById(R.id.login_new_user);
        button_forget = findViewById(R.id.login_forget_password);


        // 绑定登录 事件
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time, so the check always uses what is currently
                // typed.
                loginClick(username.getText().toString(),password.getText().toString());
            }
        });

        // 绑定新用户注册 事件
        button_newuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,NewUserActivity.class);
                startActivity(intent);
            }
        });

        // 绑定忘记密码 事件
        button_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent intent = new Intent(LoginActivity.this,ForgetPwdActivity.class);
                Bundle bundle = new Bundle();
                // Whatever is in the username field, even an empty string, is handed to
                // ForgetPwdActivity under the "text" extra.
                bundle.putString("text", username.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    //判断登录
    public void loginClick(String usernameString,String passwordString){
        // Both fields must be non-empty before the phone format is checked; a blank field shows
        // the incomplete-information dialog and sends nothing.
        if(usernameString.length()>0&&passwordString.length()>0){
            if(isMobileNO(usernameString)){//对账户是否是手机号进行判断
                loginClicktoNet(usernameString,passwordString);
            }else{
                showAlertDialog("请输入正确的手机号");
            }
        }else{
            showAlertDialog("账户信息不完整");
        }
    }

    //登录到网络
    public void loginClicktoNet(final String usernameString, final String passwordString){


        //本地缓存key_user_violence_login 为登录失败计数器,超过3次,登录请求不会被接收
        if(!caching.Exist(KeyList.key_user_violence_login+usernameString)){//第一次使用,初始化
            // Time "0" marks a counter with no recorded failure; fiveminutesWithTimeStamp treats
            // it as far in the past, because now minus 0 is far beyond five minutes.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("time","0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("number","0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            caching.setJSONObjectValue(KeyList.key_user_violence_login+usernameString,jsonObject);
        }

        // By this point the key always exists, because the block above creates it the first time a
        // phone is seen.
        JSONObject violence = caching.getJSONObjectValue(KeyList.key_user_violence_login+usernameString);

        try {
            violence_lastNumber = Integer.valueOf(violence.get("number").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            violence_lastTime = violence.get("time").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Login is blocked only when the count is 3 or more and the last failure is under five
        // minutes old. For example, number 3 with a failure 60000 ms ago gives a difference below
        // 300000, so no request is sent; a lower count or an older failure falls through to the
        // request.
        if(violence_lastNumber>=3&&!(fiveminutesWithTimeStamp(violence_lastTime))){//锁对象
            showAlertDialog("五分钟内累计错误登录三次,请在五分钟后尝试.");

        }else{
            // The counter is reset whenever the last failure is at least five minutes old,
            // including a fresh counter with time "0", so a lockout ends without any server call.
            if(fiveminutesWithTimeStamp(violence_lastTime)){//满足解锁条件，清空计数器
                JSONObject counter = caching.getJSONObjectValue(KeyList.key_user_violence_login+usernameString);
                try {
                    counter.put("time","0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    counter.put("number","0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                caching.setJSONObjectValue(KeyList.key_user_violence_login+usernameString,counter);
            }

            // 登录网络请求
            String url = getResources().getString(R.string.user_api);

            //建立请求队列
            RequestQueue mQueue = VolleyQueue.getQueue(this);

            // 建立请求
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Malformed JSON or a missing "code" key surfaces here as a JSONException
                        // and is reported as a generic failure.
                        loginClickSuccess(response, usernameString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlertDialog("登录失败,请稍后重试");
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
                    // The request carries a fixed visitor token from resources; its timestamp is
                    // in seconds, unlike the millisecond times kept in the counter.
                    map.put("token", getResources().getString(R.string.token_tourists));
                    map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
                    map.put("method", "pf.user.login");
                    // The args value is a hand-built object string. The phone is inserted
                    // unquoted, which stays well formed only because isMobileNO has limited it to
                    // digits, while JSONObject.quote escapes any quotes or backslashes in the
                    // password.
                    map.put("args", "{phone:" + usernameString + ",password:" + JSONObject.quote(passwordString) + ",code:123456}");
                    return map;
                }
            };

            // 添加请求到队列中
            mQueue.add(stringRequest);

        }



    }

    //登录到网络成功后
    public void loginClickSuccess(String responseString, String phone) throws JSONException {

        // Counter and user keys use the phone that the request sent, even if the username field
        // changed while it was out.

        JSONObject jsonObject = new JSONObject(responseString);


        String code = jsonObject.get("code").toString();
        // Only code "100" counts as success and "200" as a wrong password; any other code shows a
        // generic failure without touching the counter.
        if(code.equals("100")){//登录成功
            //清空错误登录计数器
            JSONObject counter = caching.getJSONObjectValue(KeyList.key_user_violence_login+phone);
            counter.put("time","0");
            counter.put("number","0");
            caching.setJSONObjectValue(KeyList.key_user_violence_login+phone,counter);

            JSONObject data = jsonObject.getJSONObject("data");//获取返回数据中的 data

            String token = data.get("token").toString();
            String pwd = data.get("pwd").toString();

            // An existing record for this phone is updated in place, so any other keys it holds
            // are kept and only token and pwd are replaced.
            if(caching.Exist(phone)){
                JSONObject jsonObjectSQL = caching.getJSONObjectValue(phone);
                jsonObjectSQL.put("token",token);
                jsonObjectSQL.put("pwd",pwd);
                caching.setJSONObjectValue(phone,jsonObjectSQL);
            }else{
                JSONObject jsonObjectSQL = new JSONObject();
                jsonObjectSQL.put("token",token);
                jsonObjectSQL.put("pwd",pwd);
                caching.setJSONObjectValue(phone,jsonObjectSQL);
            }

            // The marked-user entry is overwritten with just this phone; MineSingleActivity reads
            // it to find the current account's record.
            JSONObject user_marked = new JSONObject();
            user_marked.put("phone",phone);
            caching.setJSONObjectValue(KeyList.key_user_marked,user_marked);
            // finish() closes the login screen and returns to whatever launched it, passing
            // nothing back.
            finish();


        }else if(code.equals("200")){//用户密码错误，累计计数+1
            JSONObject counter = caching.getJSONObjectValue(KeyList.key_user_violence_login+phone);
            String  time = counter.get("time").toString();
            String timeString = getNowTimeStamp();

            // Worked through: a first failure sets time to now and number to "1". A later failure
            // within five minutes raises "2" to "3" and refreshes the time, so the next
            // loginClicktoNet call within five minutes hits the lockout. A failure more than five
            // minutes after the previous one resets both fields to "0" instead of counting.
            if(time.equals("0")){//第一次错误登录 记录时间以及错误+1
                counter.put("time",timeString);
                counter.put("number","1");
                caching.setJSONObjectValue(KeyList.key_user_violence_login+phone,counter);
            }else if(fiveminutesWithTimeStamp(time)){//上次 错误登录时间超过5分钟,将 时间记录为"0" 错误次数为"0"
                counter.put("time","0");
                counter.put("number","0");
                caching.setJSONObjectValue(KeyList.key_user_violence_login+phone,counter);
            }else{//仅在 0，和超过5分钟次数时被重置 剩下的+1
                Integer number = Integer.valueOf(counter.get("number").toString());
                Integer add = number + 1;
                counter.put("time",timeString);
                counter.put("number",add.toString());
                caching.setJSONObjectValue(KeyList.key_user_violence_login+phone,counter);
            }
            showAlertDialog("账户密码错误");
        } else
            showAlertDialog("登录失败,请稍后重试");
    }

    //弹窗，显示结果
    public void showAlertDialog(String message){
        new AlertDialog(this).builder().setMsg(message).setNegativeButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    //对手机号是否合法进行判断
    public boolean isMobileNO(String mobiles) {
        // Accepts exactly eleven digits that start with 13 or 18 followed by any digit, or with 15
        // followed by a digit other than 4. For example, "13812345678" matches and "15412345678"
        // does not; the pattern is compiled on every call.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //将指定时间与当前时间进行比较，大于等于5min 返回true
    public boolean fiveminutesWithTimeStamp(String timeStamp){
        // Compares milliseconds: 5 * 60 * 1000 = 300000. The absolute difference is used, so a
        // stored time up to five minutes in the future also counts as recent. A non-numeric string
        // makes Long.valueOf throw NumberFormatException.
        Long fiveminutes = 5 * 60 * 1000L;//5分钟
        Date date = new Date();
        Long nowTime = date.getTime();
        Long passTime = Long.valueOf(timeStamp);
        Long difference = nowTime - passTime;
        Long absolute = Math.abs(difference);//取时间差的绝对值
        if(absolute>=fiveminutes){
            return true;
        }else{
            return false;
        }
    }



    //获取当前时间戳  返回 string
    public String getNowTimeStamp(){
         Date date = new Date();
        Long nowTimeLong = date.getTime();
        // Milliseconds since the epoch as a decimal string, the same form that
        // fiveminutesWithTimeStamp parses back.
        return String.format("%d",nowTimeLong);
    }

}
