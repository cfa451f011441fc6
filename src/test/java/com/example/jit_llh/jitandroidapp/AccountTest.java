/*
 * Robolectric tests that drive the login, registration and password-reset screens against the test
 * server, checking dialogs by their text and the stored data by Caching keys. Each test registers
 * a fresh random phone straight on the server, so accounts from different tests do not collide.
 * The failed-login record lives under key_user_violence_login plus the phone, as JSON whose "time"
 * and "number" are strings.
 */
package com.example.jit_llh.jitandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.KeyList;
import com.example.jit_llh.jitandroidapp.activity.ForgetPwdActivity;
import com.example.jit_llh.jitandroidapp.activity.LoginActivity;
import com.example.jit_llh.jitandroidapp.activity.NewUserActivity;
import com.example.jit_llh.jitandroidapp.activity.UserAgreementActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J05 to J07: logging in with its lock, registering, resetting the password. */
public class AccountTest extends AppTestSupport {

    @Test
    public void loginStoresTheSessionAndMarksTheUser() throws Exception {
        // Registered straight on the server, so the local store has no entry for this phone until
        // the login succeeds.
        String phone = registered("secret1");
        LoginActivity login = login(phone, "secret1");
        // Edited while the request is out: the answer still belongs to the phone that was sent.
        type(login, R.id.login_username_text, newPhone());
        // Pumps the main looper until Volley's answer has finished the login screen.
        waitFor(login::isFinishing);
        // The session is stored under the phone itself, and both the token and the password must
        // be non-empty.
        JSONObject user = Caching.getCaching(app).getJSONObjectValue(phone);
        assertFalse(user.getString("token").isEmpty());
        assertFalse(user.getString("pwd").isEmpty());
        // key_user_marked names the logged-in user by phone.
        assertEquals(phone, Caching.getCaching(app).getJSONObjectValue(KeyList.key_user_marked).getString("phone"));
    }

    @Test
    public void loginChecksItsFieldsAndThePhoneFormat() {
        // An empty phone fails the completeness check before any format check.
        login("", "secret1");
        waitForDialog("账户信息不完整");
        // Eleven digits yet refused, so the format check goes beyond length.
        login("15412345678", "secret1");
        waitForDialog("请输入正确的手机号");
    }

    @Test
    public void threeWrongPasswordsWithinFiveMinutesLockTheLoginUntilTheyPass() throws Exception {
        String phone = registered("secret1");
        // Each wrong attempt raises the stored count by one, checked as the strings "1", "2" and
        // "3".
        for (int i = 1; i <= 3; i++) {
            login(phone, "wrong");
            answerDialog("账户密码错误", "我知道了");
            assertEquals(String.valueOf(i), violence(phone).getString("number"));
        }
        // The fourth attempt, with the right password, is still refused.
        LoginActivity locked = login(phone, "secret1");
        // The lock answers at once, with no request.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("五分钟内累计错误登录三次,请在五分钟后尝试."));
        assertFalse(locked.isFinishing());

        // Moves the first failure 5*60*1000+1000 = 301000 ms into the past, one second beyond the
        // five-minute window.
        JSONObject passed = violence(phone).put("time", String.valueOf(System.currentTimeMillis() - 5 * 60 * 1000 - 1000));
        Caching.getCaching(app).setJSONObjectValue(KeyList.key_user_violence_login + phone, passed);
        LoginActivity again = login(phone, "secret1");
        waitFor(again::isFinishing);
        // A successful login after the window resets the count to "0".
        assertEquals("0", violence(phone).getString("number"));
    }

    @Test
    public void registeringSendsACodeMakesTheUserAndRefusesAnExistingAccount() throws Exception {
        String phone = newPhone();
        NewUserActivity register = startWith(NewUserActivity.class);
        type(register, R.id.newUser_username_text, phone);
        click(register, R.id.newUser_send_code);
        answerDialog("验证码已发送", "我知道了");
        Button send = (Button) register.findViewById(R.id.newUser_send_code);
        // While counting down, the button shows "重新发送(" with the seconds left and cannot be
        // clicked.
        assertTrue(send.getText().toString().startsWith("重新发送("));
        assertFalse(send.isClickable());
        // A password containing a comma is accepted.
        type(register, R.id.newUser_password_text, "secret,1");
        // sentCode reads the code the server made for this phone.
        type(register, R.id.newUser_code_text, server.sentCode(phone));
        click(register, R.id.newUser_make);
        answerDialog("注册成功", "返回登录界面");
        assertTrue(register.isFinishing());
        // Finishing the screen restores the button label.
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(Caching.getCaching(app).getJSONObjectValue(phone).has("token"));

        // Registering the same phone again, even with a fresh code, is refused.
        NewUserActivity twice = startWith(NewUserActivity.class);
        type(twice, R.id.newUser_username_text, phone);
        type(twice, R.id.newUser_password_text, "secret2");
        type(twice, R.id.newUser_code_text, server.sentCode(phone));
        click(twice, R.id.newUser_make);
        waitForDialog("账户已存在");
    }

    @Test
    public void theSendButtonCountsDownSixtySeconds() {
        NewUserActivity register = startWith(NewUserActivity.class);
        type(register, R.id.newUser_username_text, newPhone());
        click(register, R.id.newUser_send_code);
        Button send = (Button) register.findViewById(R.id.newUser_send_code);
        // idleFor advances the looper clock: at 30 s the button is still locked, and by 61 s the
        // sixty-second countdown has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(send.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(send.isClickable());
        assertEquals("发送验证码", send.getText().toString());
    }

    @Test
    public void theAgreementLinkOpensTheAgreement() {
        NewUserActivity register = startWith(NewUserActivity.class);
        click(register, R.id.newUser_agreement);
        // started checks the next intent the app launched and fails on any other class.
        started(UserAgreementActivity.class);
    }

    @Test
    public void resettingThePasswordFromLoginSetsItAndClearsTheLock() throws Exception {
        String phone = registered("secret1");
        // A count of 3 stamped now is an active lock.
        JSONObject lock = new JSONObject().put("time", String.valueOf(System.currentTimeMillis())).put("number", "3");
        Caching.getCaching(app).setJSONObjectValue(KeyList.key_user_violence_login + phone, lock);
        LoginActivity login = startWith(LoginActivity.class);
        type(login, R.id.login_username_text, phone);
        click(login, R.id.login_forget_password);
        // The forget link carries the typed phone to ForgetPwdActivity; that intent is then used
        // to start the screen.
        Intent intent = started(ForgetPwdActivity.class);

        ForgetPwdActivity forget = start(ForgetPwdActivity.class, intent);
        // The phone arrives already filled in.
        assertEquals(phone, ((TextView) forget.findViewById(R.id.forget_username_text)).getText().toString());
        click(forget, R.id.forget_send_code);
        answerDialog("验证码已发送", "我知道了");
        type(forget, R.id.forget_password_text, "secret,2");
        type(forget, R.id.forget_code_text, server.sentCode(phone));
        click(forget, R.id.forget_buttonSure);
        answerDialog("修改成功", "我知道了");
        assertTrue(forget.isFinishing());
        // A successful reset also clears the failed-login count.
        assertEquals("0", violence(phone).getString("number"));

        // The new password works at once, since the lock is gone.
        LoginActivity again = login(phone, "secret,2");
        waitFor(again::isFinishing);
    }

    @Test
    public void aWrongCodeDoesNotResetThePassword() throws Exception {
        String phone = registered("secret1");
        ForgetPwdActivity forget = startWith(ForgetPwdActivity.class, "text", phone);
        type(forget, R.id.forget_password_text, "secret2");
        type(forget, R.id.forget_code_text, "000000");
        click(forget, R.id.forget_buttonSure);
        answerDialog("修改失败,请稍后重试", "我知道了");
        // After a failed reset the screen stays open so the user can try again.
        assertFalse(forget.isFinishing());
    }

    /**
     * Reads this phone's failed-login record from the store.
     */
    private JSONObject violence(String phone) {
        return Caching.getCaching(app).getJSONObjectValue(KeyList.key_user_violence_login + phone);
    }
}
