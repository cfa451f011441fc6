package com.example.jit_llh.jitandroidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.DBHelper;
import com.example.jit_llh.jitandroidapp.Cache.KeyList;
import com.example.jit_llh.jitandroidapp.activity.LoginActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * Runs the app under Robolectric against the server stand-in of stubs/server, started once on the
 * port that the app's string resources name; each test starts with an empty store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static Backend server;
    protected Application app;

    @Before
    public void startServerAndEmptyStore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = startServer();
        }
        // The store's singletons would otherwise keep the previous test's database.
        DBHelper.destroyInstance();
        for (Field field : new Field[] {Caching.class.getDeclaredField("caching"), DBHelper.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static Backend startServer() throws Exception {
        return Backend.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.user_api)).getPort(), "stubs/server/backend/data.txt");
    }

    protected interface Block {
        void run() throws Exception;
    }

    /** Runs the block with the server down, as when the device is offline; the server comes back empty. */
    protected static void offline(Block block) throws Exception {
        server.stop();
        try {
            block.run();
        } finally {
            server = startServer();
        }
    }

    /** Runs the main looper, where Volley delivers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T startWith(Class<T> activity, String... extras) {
        Intent intent = new Intent(app, activity);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(activity, intent);
    }

    /** The activity the app started last, checked to be the given one. */
    protected Intent started(Class<? extends Activity> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(activity.getName())) {
            throw new AssertionError("expected " + activity.getSimpleName() + ", started " + intent);
        }
        return intent;
    }

    /** Waits for a shown dialog whose message is the given text. */
    protected static Dialog waitForDialog(final String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the dialog with the given message by its button with the given word. */
    protected static void answerDialog(String message, String button) {
        View view = find(waitForDialog(message).getWindow().getDecorView(), button);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the tab of the main screen's tab bar. */
    protected static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.navigateTabBar)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected LoginActivity login(String phone, String password) {
        LoginActivity login = startWith(LoginActivity.class);
        type(login, R.id.login_username_text, phone);
        type(login, R.id.login_password_text, password);
        click(login, R.id.login_button_login);
        return login;
    }

    /** Registers a phone and logs it in through the login screen; returns the phone. */
    protected String loggedIn() throws Exception {
        String phone = registered("secret1");
        LoginActivity login = login(phone, "secret1");
        waitFor(login::isFinishing);
        return phone;
    }

    /** Marks the phone as the logged-in user, as the login screen does. */
    protected void mark(String phone) throws Exception {
        Caching.getCaching(app).setJSONObjectValue(KeyList.key_user_marked, new JSONObject().put("phone", phone));
    }

    protected static String newPhone() {
        return "138" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Registers a phone on the server as another device would, and returns the phone. */
    protected static String registered(String password) throws Exception {
        String phone = newPhone();
        post("pf.user.login.ic.phone", "{phone:" + phone + "}");
        post("pf.user.sign.up", "{phone:" + phone + ",password:" + password + ",code:" + server.sentCode(phone) + "}");
        return phone;
    }

    protected static void post(String method, String args) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.user_api)).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("token=tourists&method=" + method + "&args=" + URLEncoder.encode(args, "UTF-8")).getBytes("UTF-8"));
        }
        connection.getInputStream().readAllBytes();
    }
}
