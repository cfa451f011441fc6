/*
 * Robolectric tests cover the 我的 tab: how its five profile fields are shown and masked, picking
 * and uploading a head image, editing fields through MineSingleActivity, logging out, and the
 * input checks that run before an edit is sent. Most tests log in through a helper, open the main
 * screen on tab 3, and wait until the profile texts match an expected list. Several tests repeat
 * the check inside offline, which shows that the values then come from the cache. Every profile
 * list compared here follows the FIELDS order: name, sign, phone, email, ID.
 */
package com.example.jit_llh.jitandroidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.KeyList;
import com.example.jit_llh.jitandroidapp.activity.ForgetPwdActivity;
import com.example.jit_llh.jitandroidapp.activity.LoginActivity;
import com.example.jit_llh.jitandroidapp.activity.MineSingleActivity;
import com.example.jit_llh.jitandroidapp.fragment.MineFragment;
import com.yuyh.library.imgsel.ImgSelActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J20 to J24: the profile of 我的, its head image, editing one field, logging out. */
public class MineTest extends AppTestSupport {
    private static final int[] FIELDS = {R.id.mine_name, R.id.mine_sign, R.id.mine_phone, R.id.mine_email, R.id.mine_id};

    @Test
    public void theProfileShowsThePhoneMaskedUnsetFieldsAsNoInformationAndTheCacheOffline() throws Exception {
        String phone = loggedIn();
        // The phone mask keeps the first three characters and everything from index 9 on. For
        // example, 13812345678 becomes 138*****78. Every other field is unset and reads 无信息.
        List<String> expected = List.of("无信息", "无信息", phone.substring(0, 3) + "*****" + phone.substring(9), "无信息", "无信息");
        MainActivity main = mine();
        waitFor(() -> profile(main).equals(expected));
        click(main, R.id.row_password);
        // The password row passes the unmasked phone to the reset screen in the "text" extra.
        assertEquals(phone, started(ForgetPwdActivity.class).getStringExtra("text"));

        // A 我的 opened offline shows the same list, so the values must come from what the online
        // load cached.
        offline(() -> {
            MainActivity cached = mine();
            waitFor(() -> profile(cached).equals(expected));
        });
    }

    @Test
    public void aPickedHeadImageIsShownUploadedThenFetchedCachedAndShownOffline() throws Exception {
        String phone = loggedIn();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File file = new File(pictures, "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 3 by 2 PNG in the public Pictures folder is what the picker lists. Its width 3
            // and height 2 are the values the shown bitmaps are checked against below.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = mine();
        click(main, R.id.row_head);
        // The head row asks for a result with request code 0, and the picker is started from that
        // same intent.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, pick.requestCode);
        ImgSelActivity picker = start(ImgSelActivity.class, pick.intent);
        // The parent of the view showing head.png is treated as the list row. Clicking it as item
        // 0 is what makes the picker set the result read just below.
        View row = (View) find(picker.getWindow().getDecorView(), "head.png").getParent();
        ((ListView) row.getParent()).performItemClick(row, 0, 0);
        // Nothing routes the picker's result back to main in this test, so it is delivered by
        // hand.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked image is shown immediately, before the upload confirms with its toast.
        assertEquals(3, head(main).getWidth());
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));

        MainActivity fresh = mine();
        // A new 我的 has no local image yet, so it polls until the head image fetched from the
        // server is shown.
        waitFor(() -> head(fresh) != null);
        assertEquals(3, head(fresh).getWidth());
        // The server keeps the file's bytes as they are, and they come back into the cache.
        String stored = Caching.getCaching(app).getJSONObjectValue(phone + "userHeadImageData").getString("key");
        // The cache holds the image as Base64 under "key" in the phone + "userHeadImageData"
        // record. Decoding it must give back the file's exact bytes.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Base64.decode(stored, Base64.DEFAULT));
        offline(() -> {
            MainActivity cached = mine();
            waitFor(() -> head(cached) != null);
            assertEquals(2, head(cached).getHeight());
        });
    }

    @Test
    public void eachRowEditsItsFieldWhichTheProfileThenShows() throws Exception {
        loggedIn();
        // The controller allows pause and resume, which brings 我的 back to the front after each
        // edit.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tab(main, 3);
        // Waits for the first profile load, so that the edits start from a loaded profile.
        waitFor(() -> profile(main).get(0).equals("无信息"));
        int[] rows = {R.id.row_name, R.id.row_sign, R.id.row_email, R.id.row_id};
        String[] typed = {"张三", "天天向上", "zhang3@mail.com", "110101199001011234"};
        // The ID card mask keeps the first 4 and the last 3 characters with six stars between
        // them, so 110101199001011234 becomes 1101******234.
        String[] shown = {"张三", "天天向上", "zhang3@mail.com", "1101******234"};
        int[] fields = {R.id.mine_name, R.id.mine_sign, R.id.mine_email, R.id.mine_id};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            // The editor is started from the intent that the row asked to start.
            MineSingleActivity single = start(MineSingleActivity.class, started(MineSingleActivity.class));
            type(single, R.id.mine_single_text, typed[i]);
            click(single, R.id.head_button_right);
            // A successful edit shows 修改成功, and pressing 我知道了 closes the editor.
            answerDialog("修改成功", "我知道了");
            assertTrue(single.isFinishing());
            // Back on 我的, which reloads the profile and so caches the fields the next edit sends along.
            controller.pause().resume();
            final int edited = i;
            waitFor(() -> ((TextView) main.findViewById(fields[edited])).getText().toString().equals(shown[edited]));
        }
        // After all four edits the name still reads 张三, so later edits did not overwrite earlier
        // ones.
        assertEquals("张三", profile(main).get(0));
    }

    @Test
    public void loggingOutEndsTheSessionAndThenEveryRowLeadsToLogin() throws Exception {
        String phone = loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tab(main, 3);
        // Loaded first, so that its request does not meet the ended session.
        waitFor(() -> profile(main).get(0).equals("无信息"));
        click(main, R.id.row_out);
        // After logout the marked record's phone reads as the text "null".
        waitFor(() -> markedPhone().equals("null"));
        started(LoginActivity.class);

        controller.pause().resume();
        // Logged out, each field shows its label text instead of a value.
        assertEquals(List.of("名字", "签名", "手机号码", "邮箱", "仅用于实名认证"), profile(main));
        // Every row, including password and logout, sends the user to login.
        for (int row : new int[] {R.id.row_head, R.id.row_name, R.id.row_sign, R.id.row_email, R.id.row_id, R.id.row_password, R.id.row_out}) {
            click(main, row);
            started(LoginActivity.class);
        }

        // A marked phone with no record of its own is shown and treated as logged out.
        mark(newPhone());
        // Resuming reloads 我的, which must treat this phone as logged out because the cache holds
        // no record for it.
        controller.pause().resume();
        assertEquals(List.of("名字", "签名", "手机号码", "邮箱", "仅用于实名认证"), profile(main));
        click(main, R.id.row_name);
        started(LoginActivity.class);

        // Marked again with the ended session, 我的 is refused (201): it unmarks the user and asks to log in again.
        mark(phone);
        controller.pause().resume();
        // The refusal dialog must be answered before the phone is unmarked and login opens.
        answerDialog("登录过期,请重新登录", "去重新登录");
        assertEquals("null", markedPhone());
        started(LoginActivity.class);
    }

    @Test
    public void theProfileMasksPhoneAndCardAndShowsNoInformationForEmptyNullOrMissingFields() throws Exception {
        // getTextValue is called on a fragment that was never attached, so it depends only on the
        // JSON passed in.
        MineFragment mine = new MineFragment();
        JSONObject full = new JSONObject().put("UserPhoneNum", "13812345678").put("Card", "110101900101123").put("Sign", "null");
        assertEquals("138*****78", mine.getTextValue(full, "UserPhoneNum"));
        // A 15-character card becomes 1101, six stars and 123. The text "null", a missing key and
        // an empty string all give 无信息 instead of a masked value.
        assertEquals("1101******123", mine.getTextValue(full, "Card"));
        assertEquals("无信息", mine.getTextValue(full, "Sign"));
        assertEquals("无信息", mine.getTextValue(full, "UserName"));
        JSONObject empty = new JSONObject().put("UserPhoneNum", "").put("Card", "");
        assertEquals("无信息", mine.getTextValue(empty, "UserPhoneNum"));
        assertEquals("无信息", mine.getTextValue(empty, "Card"));
    }

    @Test
    public void editingRefusesEmptyInputAndBadEmailsAndCardsBeforeSending() throws Exception {
        mark("13800000000");
        // Gives the marked phone a cached record of its own, with empty name and email.
        Caching.getCaching(app).setJSONObjectValue("13800000000", new JSONObject().put("token", "t").put("pwd", "p").put("UserName", "").put("UserEmail", ""));
        // Each case holds three parts: the "type" extra that picks the field, the input, and the
        // message the refusal dialog must show.
        String[][] cases = {{"type_name", "", "输入为空"}, {"type_email", "zh@mail.com", "请输入正确的邮箱格式"}, {"type_card", "1101011990010112", "请输入正确的身份证号"}};
        MineSingleActivity single = null;
        for (String[] refused : cases) {
            single = startWith(MineSingleActivity.class, "type", refused[0]);
            type(single, R.id.mine_single_text, refused[1]);
            click(single, R.id.head_button_right);
            answerDialog(refused[2], "我知道了");
            // A refused edit keeps the editor open, so the user can correct the input.
            assertFalse(single.isFinishing());
        }
        assertTrue(single.checkEmail("zh3@mail.com") && single.checkEmail("a_b@163.cn") && single.checkEmail("li.ming@mail.qq.com"));
        // checkEmail rejects a local part that starts with a digit, a one-letter last domain part,
        // and an upper-case letter in the domain.
        assertFalse(single.checkEmail("3zh@mail.com") || single.checkEmail("zh3@mail.c") || single.checkEmail("zh3@Mail.com"));
        assertTrue(single.checkCard("110101900101123") && single.checkCard("11010119900101123X"));
        // checkCard accepts exactly 15 digits, or 17 digits followed by X. It rejects 17 digits
        // alone, an X that is not last, and a trailing space.
        assertFalse(single.checkCard("11010119900101123") || single.checkCard("1101011990010112X3") || single.checkCard("110101199001011234 "));
    }

    private MainActivity mine() {
        MainActivity main = startWith(MainActivity.class);
        tab(main, 3);
        return main;
    }

    private static List<String> profile(MainActivity main) {
        List<String> shown = new ArrayList<String>();
        for (int field : FIELDS) {
            shown.add(((TextView) main.findViewById(field)).getText().toString());
        }
        return shown;
    }

    private static Bitmap head(MainActivity main) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) main.findViewById(R.id.mine_headImage)).getDrawable();
        // Returns null while no drawable is set, so waitFor can poll until an image arrives.
        return drawable == null ? null : drawable.getBitmap();
    }

    private String markedPhone() {
        // A phone stored as JSON null also reads as "null" here.
        return Caching.getCaching(app).getJSONObjectValue(KeyList.key_user_marked).optString("phone");
    }
}
