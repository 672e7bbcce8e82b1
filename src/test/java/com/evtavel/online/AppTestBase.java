package com.evtavel.online;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.server.BackendServer;
import com.example.refreshview.CustomRefreshView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the backend replacement, started once on the port of the
 * app's base_url setting and emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @Before
    public void startServer() {
        if (server == null) {
            String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
            server = BackendServer.start(Uri.parse(base).getPort());
        }
        server.reset();
        MyApplication.activityList.clear();
    }

    /** Stops the backend replacement, as a lost network would; the next test starts it again. */
    protected static void offline() {
        server.stop();
        server = null;
    }

    /** Asks the list for its next page, as scrolling to its last row does. */
    protected static void loadMore(CustomRefreshView list) throws Exception {
        Field f = CustomRefreshView.class.getDeclaredField("onLoadListener");
        f.setAccessible(true);
        ((CustomRefreshView.OnLoadListener) f.get(list)).onLoadMore();
    }

    /** The value of a screen's private int field, such as its page index. */
    protected static int intField(Object screen, String name) throws Exception {
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(screen);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a user through the app's own Retrofit call and stores it as the signed-in user. */
    protected static RegisterAndLoginData.DataBean signIn(String telephone, String name) throws Exception {
        RegisterAndLoginData.DataBean user = register(telephone, name, "pw");
        SPUtils.put(RuntimeEnvironment.getApplication(), "userID", user.getID());
        SPUtils.put(RuntimeEnvironment.getApplication(), "userName", user.getUserName());
        SPUtils.put(RuntimeEnvironment.getApplication(), "IsVip", user.getIsVIP());
        return user;
    }

    protected static RegisterAndLoginData.DataBean register(String telephone, String name, String password) throws Exception {
        return JsonUtil.getRetrofit().UserReg(body("Telephone", telephone, "Name", name, "Password", password))
                .toBlocking().first().response().body().getData();
    }

    /** A JSON request body of the given key, value pairs. */
    protected static RequestBody body(Object... keysAndValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return RequestBody.create(MediaType.parse("application/json"), json.toString());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog lastDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
