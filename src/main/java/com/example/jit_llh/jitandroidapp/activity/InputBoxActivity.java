/*
 * Search input screen for six query types, chosen by the "search_title" extra, which is matched
 * against six string resources. The match decides which of the three text fields and the scan
 * button are shown, what the fields' hints say, how input is checked, and which result activity
 * gets the values. Each valid search is saved to a per-type history through
 * Search_historical_manager. onResume redraws that history as buttons that replay a search, and a
 * confirm dialog deletes it. The scan button starts SimpleCaptureActivity for a result that fills
 * the first field, and an app indexing client is connected in onStart and disconnected in onStop.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.example.jit_llh.jitandroidapp.Cache.Search_historical_manager;
import com.example.jit_llh.jitandroidapp.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.client.android.Intents;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.xiaopan.android.widget.LinearLineWrapLayout;

public class InputBoxActivity extends AppCompatActivity {

    EditText   first_text;
    EditText   second_text;
    EditText   third_text;
    Button     buttonScan;
    //最外层的流式布局
    LinearLineWrapLayout linearLineWrapLayout;
    /**
     * Titles of the six query types, loaded in initInputBoxView. type is compared with them by
     * equals to choose fields, history and result activity, so a search_title matching none of
     * them leaves every branch unused.
     */
    String type1,type2,type3,type4,type5,type6;
    /**
     * Set from search_title after initInputBoxView. onResume and the delete button read it, and
     * onResume runs only after onCreate, so it is set by then.
     */
    String type;
    Button     deleteHistory;
    /**
     * Created on first use by set_historical, get_historical or delete_historical.
     */
    Search_historical_manager historical_manager ;
    private GoogleApiClient client;

    /**
     * Request code that onActivityResult matches to recognise the scanner's result.
     */
    private static final int REQUEST_QR_CODE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_input_box);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);

        linearLineWrapLayout = findViewById(R.id.history_box);
        deleteHistory = findViewById(R.id.history_delete);

        // The "search_title" extra is the only input that selects the query type.
        Bundle bundle = getIntent().getExtras();
        String search_title = bundle.getString("search_title");
        initInputBoxView(search_title);

        type = search_title;
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        //删除历史记录的点击事件
        deleteHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAlertDialog(type);

            }
        });
    }

    //刷新activity 重新显示历史记录
    @Override
    protected void onResume() {
        super.onResume();

        //初始化历史查询记录页面
        InitHistoryView(type);

    }

    //初始化历史查询记录页面
    public void InitHistoryView(final String type){

        //从缓存中取数据,判断该页面查询记录还有多少条
        List<String> list = get_historical(type);
        // Buttons are cleared and rebuilt only when the history is non-empty, so each onResume
        // redraws them without duplicates. An empty list leaves the layout untouched, which is why
        // deleteAlertDialog clears it itself.
        if (list.size() > 0 && !list.isEmpty()){//如果大于0条
            linearLineWrapLayout.removeAllViews();//先把所有的子view删除再重新添加
            for(int i = 0 ; i < list.size() ; i++){
                // Each button is a final local captured by its own listener, so a click replays
                // that button's text with this page's type.
                final Button button = new Button(this);
                button.setText(list.get(i));//设置字体的内容
                button.setTextSize(15);
                button.setPadding(30,0,30,0);
                button.setAllCaps(false);
                linearLineWrapLayout.addView(button);

                //设置历史记录按钮的点击事件
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        history_item_Click(type,button.getText().toString());
                    }
                });

            }
        }
    }

    //初始化查询
    public void initInputBoxView(final String type){

        //各查询类型的标题
        type1 = getBaseContext().getString(R.string.search_first);

        type2 = getBaseContext().getString(R.string.search_second);

        type3 = getBaseContext().getString(R.string.search_third);

        type4 = getBaseContext().getString(R.string.search_fourth);

        type5 = getBaseContext().getString(R.string.search_fifth);

        type6 = getBaseContext().getString(R.string.search_sixth);

        TextView title = findViewById(R.id.head_text_title);
        title.setText(type);
        Button search = findViewById(R.id.head_button_right);
        search.setVisibility(View.VISIBLE);
        search.setText("查询");
        //分别初始化输入框并且控制各自的显示
        first_text = findViewById(R.id.first_text);
        second_text = findViewById(R.id.second_text);
        third_text = findViewById(R.id.third_text);
        buttonScan = findViewById(R.id.button_Qr_code);

        //根据把类型传进来是什么类型就显示什么
        if (type.equals(type1)){
            first_text.setVisibility(View.VISIBLE);
            second_text.setVisibility(View.GONE);
            third_text.setVisibility(View.GONE);
            buttonScan.setVisibility(View.VISIBLE);
            first_text.setHint("报关单号");
        }else if (type.equals(type2)){
            first_text.setVisibility(View.VISIBLE);
            second_text.setVisibility(View.GONE);
            third_text.setVisibility(View.GONE);
            first_text.setHint("集装箱号");
        }else if (type.equals(type3)){
            first_text.setVisibility(View.VISIBLE);
            second_text.setVisibility(View.VISIBLE);
            third_text.setVisibility(View.VISIBLE);
            first_text.setHint("提单号(必填项)");
            second_text.setHint("船次");
            third_text.setHint("航次");
        }else if (type.equals(type4)){
            first_text.setVisibility(View.VISIBLE);
            second_text.setVisibility(View.VISIBLE);
            third_text.setVisibility(View.GONE);
            first_text.setHint("箱号");
            second_text.setHint("提单号");
        }else if (type.equals(type5)){
            first_text.setVisibility(View.VISIBLE);
            second_text.setVisibility(View.GONE);
            third_text.setVisibility(View.GONE);
            first_text.setHint("商品名称");
        }else if (type.equals(type6)){
            first_text.setVisibility(View.VISIBLE);
            second_text.setVisibility(View.GONE);
            third_text.setVisibility(View.GONE);
            first_text.setHint("商品编码");
        }

        //查询点击事件
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转查询结果页面
                searchClick(type);
            }
        });
        //二维码识别
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(InputBoxActivity.this,SimpleCaptureActivity.class);
                startActivityForResult(i, REQUEST_QR_CODE);

            }
        });

    }


    //扫描结果填入报关单号
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan is ignored. The scanned text is not checked here, only when
        // the search runs.
        if (requestCode == REQUEST_QR_CODE && resultCode == RESULT_OK) {
            first_text.setText(data.getStringExtra(Intents.Scan.RESULT));
        }
    }

    //历史记录的按钮点击事件
    public void history_item_Click(String type,String info){
        //判断是不是type1
        if (type.equals(type1)){
            Intent intent = new Intent(this,search_type1_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text",info);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //判断是不是type2
        else if (type.equals(type2)){
            Intent intent = new Intent(this,search_type2_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text",info);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //判断是不是type3
        else if (type.equals(type3)){
            Intent intent = new Intent(this,search_type3_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text",info);
            bundle.putString("second_text","");
            bundle.putString("third_text","");
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //判断是不是type4
        else if (type.equals(type4)){
            Intent intent = new Intent(this,search_type4_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text","");
            bundle.putString("second_text",info);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //判断是不是type5
        else if (type.equals(type5)){
            Intent intent = new Intent(this,search_type5_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text",info);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //判断是不是type6
        else if (type.equals(type6)){
            Intent intent = new Intent(this,search_type6_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text",info);
            intent.putExtras(bundle);
            startActivity(intent);
        }



    }


    //做一些逻辑管理 , 当没有输入数据 , 和当输入数据 , 以及类别为报关单号的至少输入18个数
    //查询点击事件
    public void searchClick(String type){

        //判断是不是类型1
        if (type.equals(type1)){
            //判断输入长度够不够
            if (first_text.getText().length() < 18){
                showAlertDialog("应输入18位阿拉伯数字");
                return;
            }
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher matcher = pattern.matcher(first_text.getText().toString());
            if (!matcher.matches()){
                showAlertDialog("只允许输入阿拉伯数字");
                return;
            }
            //把历史记录传进去
            set_historical(first_text.getText().toString(),type1);
            //跳转查询结果页面
            Intent intent = new Intent(this,search_type1_Activity.class);
            //把想要传值的放进bundle中
            Bundle bundle=new Bundle();
            bundle.putString("first_text",first_text.getText().toString());
            //把bundle跟intent搞到一块去
            intent.putExtras(bundle);
            //开始跳转
            startActivity(intent);
        }
        //判断是不是类型2
        else if (type.equals(type2)){
            //判断有没有输入
            if (first_text.getText().length() <=0 ){
                showAlertDialog("输入为空");
                return;
            }
            // The entry is stored before the result screen starts, so onResume shows it on return
            // to this page.
            set_historical(first_text.getText().toString(),type2);
            //跳转查询结果页面
            Intent intent = new Intent(this,search_type2_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text",first_text.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //判断是不是类型3
        else if (type.equals(type3)){
            //判断有没有输入
            if (first_text.getText().length() <= 0 ){
                showAlertDialog("必填项输入为空");
                return;
            }
            set_historical(first_text.getText().toString(),type3);
            //跳转查询结果页面
            Intent intent = new Intent(this,search_type3_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text",first_text.getText().toString());
            bundle.putString("second_text",second_text.getText().toString());
            bundle.putString("third_text",third_text.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //判断是不是类型4
        else if (type.equals(type4)){
            //判断有没有输入
            if (first_text.getText().length() <= 0 && second_text.getText().length() <=0 ){
                showAlertDialog("至少输入一个参数");
                return;
            }
            // Either field is enough to search. History stores only the second field, and only
            // when it was filled, since a replay puts the entry there.
            if (second_text.getText().length() > 0) {
                set_historical(second_text.getText().toString(),type4);
            }
            //跳转查询结果页面
            Intent intent = new Intent(this,search_type4_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text",first_text.getText().toString());
            bundle.putString("second_text",second_text.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //判断是不是类型5
        else if (type.equals(type5)){
            //判断有没有输入
            if (first_text.getText().length() <= 0 ){
                showAlertDialog("输入为空");
                return;
            }
            set_historical(first_text.getText().toString(),type5);
            //跳转查询结果页面
            Intent intent = new Intent(this,search_type5_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text",first_text.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //判断是不是类型6
        else if (type.equals(type6)){
            //判断有没有输入
            if (first_text.getText().length() <= 0 ){
                showAlertDialog("输入为空");
                return;
            }
            set_historical(first_text.getText().toString(),type6);
            //跳转查询结果页面
            Intent intent = new Intent(this,search_type6_Activity.class);
            Bundle bundle=new Bundle();
            bundle.putString("first_text",first_text.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }


    }

    //弹框框
    public void showAlertDialog(String message){
        // The negative button only dismisses the dialog.
        new AlertDialog(this).builder().setMsg(message)
                .setNegativeButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }


    /**
     * Builds the view action that onStart and onStop pass to the app indexing API.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("InputBox Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The start call follows connect here, and in onStop the end call comes before disconnect,
        // pairing the two around the time the page is visible.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //存放历史查询
    public void set_historical(String historical,String type){
        // All three history wrappers create the manager on first use and pass the type and this
        // activity as context, so entries are kept per query type.
        if (historical_manager == null){
            historical_manager = new Search_historical_manager();
        }
        historical_manager.save_historical(historical,type,this);
    }
    //获取历史查询
    public List<String> get_historical(String type){
        if (historical_manager == null){
            historical_manager = new Search_historical_manager();
        }
       return historical_manager.get_historical(type,this);

    }

    //删除历史查询
    public void delete_historical(String type){
        if (historical_manager == null){
            historical_manager = new Search_historical_manager();
        }
        historical_manager.delete_historical(type,this);
    }
    //删除查询历史,弹出确认框
    public void deleteAlertDialog(final String type){
        new AlertDialog(this).builder().setMsg("确定删除查询历史记录")
                .setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除
                        delete_historical(type);
                        //界面上删除历史记录
                        linearLineWrapLayout.removeAllViews();

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }
}
