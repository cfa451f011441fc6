/*
 * Robolectric tests that drive the settings screens through their views. The settings rows open
 * the about, help and support screens, the help web view loads the home page URL string, and each
 * support row fires a view or send-to intent. The suggestion tests go through suggest, which opens
 * a fresh suggestions screen, picks a spinner type, fills in the text and submits. The test then
 * answers the resulting dialog by its message and button text. The app object and helpers such as
 * startWith, click and answerDialog come from AppTestSupport.
 */
package com.example.jit_llh.jitandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.KeyList;
import com.example.jit_llh.jitandroidapp.SettingActivity.SettingAboutActivity;
import com.example.jit_llh.jitandroidapp.SettingActivity.SettingHelpActivity;
import com.example.jit_llh.jitandroidapp.SettingActivity.SupportAndfeedbackActivity;
import com.example.jit_llh.jitandroidapp.SettingActivity.UserSuggestionsActivity;
import com.example.jit_llh.jitandroidapp.activity.LoginActivity;
import com.example.jit_llh.jitandroidapp.activity.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J25 to J29: settings, about, help, support and feedback, suggestions. */
public class SettingsTest extends AppTestSupport {

    @Test
    public void settingsLeadToAboutHelpAndSupport() {
        SettingActivity settings = startWith(SettingActivity.class);
        click(settings, R.id.setting_about);
        started(SettingAboutActivity.class);
        click(settings, R.id.setting_help);
        started(SettingHelpActivity.class);
        click(settings, R.id.setting_support);
        started(SupportAndfeedbackActivity.class);
    }

    @Test
    public void aboutShowsTheManifestsVersionName() {
        SettingAboutActivity about = startWith(SettingAboutActivity.class);
        // The whole string is compared, label included, so both the label and the version text
        // must match exactly.
        assertEquals("当前版本:V1.0", ((TextView) about.findViewById(R.id.setting_about_ben)).getText().toString());
    }

    @Test
    public void helpLoadsTheHelpPage() {
        SettingHelpActivity help = startWith(SettingHelpActivity.class);
        // Robolectric's WebView shadow records the URL passed to the last load call, so this
        // checks what the screen asked for without any network access.
        assertEquals(app.getString(R.string.home_page_url), shadowOf((WebView) help.findViewById(R.id.Setting_help_webView)).getLastLoadedUrl());
    }

    @Test
    public void supportLeadsToSuggestionsDialMailAndTheTwoWebPages() {
        SupportAndfeedbackActivity support = startWith(SupportAndfeedbackActivity.class);
        click(support, R.id.support_say);
        started(UserSuggestionsActivity.class);
        // The two arrays are parallel: row i must produce expected[i], written as the action, a
        // space, then the data URI, for example "android.intent.action.VIEW tel:000-00000000" for
        // the call row.
        int[] rows = {R.id.support_call, R.id.support_email, R.id.support_web, R.id.support_tai};
        String[] expected = {Intent.ACTION_VIEW + " tel:000-00000000", Intent.ACTION_SENDTO + " mailto:support@company.example",
                Intent.ACTION_VIEW + " http://link.company.example/app", Intent.ACTION_VIEW + " http://www.company.example/"};
        for (int i = 0; i < rows.length; i++) {
            click(support, rows[i]);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // An intent without data would print as "... null" here and fail the comparison.
            assertEquals(expected[i], intent.getAction() + " " + intent.getData());
        }
        // With no mail app on the device, the mail row says so.
        shadowOf(app).checkActivities(true);
        click(support, R.id.support_email);
        assertEquals("未找到邮件应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSuggestionOfAChosenTypeIsSent() throws Exception {
        loggedIn();
        UserSuggestionsActivity suggestions = suggest(1, "请增加舱单查询");
        answerDialog("提交成功", "我知道了");
        // The success dialog's button closes the suggestions screen itself.
        assertTrue(suggestions.isFinishing());
    }

    @Test
    public void aSuggestionNeedsTextAndATypeAndAnExpiredSessionLeadsToLogin() throws Exception {
        UserSuggestionsActivity empty = suggest(1, "");
        answerDialog("请输入内容", "我知道了");
        assertFalse(empty.isFinishing());
        // 类型, the first entry, means no type was chosen. Either hint leaves the form open.
        UserSuggestionsActivity untyped = suggest(0, "请增加舱单查询");
        answerDialog("请选择类型", "我知道了");
        assertFalse(untyped.isFinishing());

        mark("13800000000");
        // Marks this phone as the current user and stores that user with the token "ended". The
        // third submission below therefore carries that token and gets the expired-session dialog.
        Caching.getCaching(app).setJSONObjectValue("13800000000", new JSONObject().put("token", "ended").put("pwd", "p"));
        suggest(2, "请增加舱单查询");
        answerDialog("登录过期,请重新登录", "去重新登录");
        // getString gives the text "null" here, so the marked entry still has a phone key whose
        // value reads null. A missing key would make getString throw instead.
        assertEquals("null", Caching.getCaching(app).getJSONObjectValue(KeyList.key_user_marked).getString("phone"));
        started(LoginActivity.class);
    }

    /** Opens the suggestions screen, chooses the type at the position (coming from another, so the spinner reports even the first), types the text and submits. */
    private UserSuggestionsActivity suggest(int type, String text) {
        UserSuggestionsActivity suggestions = startWith(UserSuggestionsActivity.class);
        Spinner spinner = (Spinner) suggestions.findViewById(R.id.user_suggestions_spinner_xx);
        // For type 0 this selects 3 then 0, and for type 2 it selects 1 then 2. 3 - type never
        // equals type for an int, so the second selection is always a change, and the spinner must
        // have at least four entries.
        for (int position : new int[] {3 - type, type}) {
            spinner.setSelection(position);
            // Lets the main looper run its pending work, through which the spinner reports a
            // selection, before the next position is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        type(suggestions, R.id.user_suggestions_text, text);
        click(suggestions, R.id.user_suggestions_button);
        return suggestions;
    }
}
