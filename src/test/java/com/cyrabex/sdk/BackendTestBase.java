/*
 * Base for tests that run the SDK against a local backend under Robolectric. Before each test it
 * stops the previous Volley queue and clears the SDK's singleton slots by reflection. It also
 * resets the wallet recordings and the ConfigParams fields, starts the backend, points
 * ConstValue.api at it, and registers app info with a new out-order token. The helpers open the
 * cashier only after settings have answered, find views by resource name, and pump the main looper
 * until a condition holds. Answer records callbacks so a test can wait on them.
 */
package com.cyrabex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cyrabex.sdk.base.ConfigParams;
import com.cyrabex.sdk.base.ConstValue;
import com.cyrabex.sdk.activity.CashierActivity;
import com.cyrabex.sdk.common.AlipayQT;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.common.QTCallBack;
import com.cyrabex.sdk.common.QTPayCommon;
import com.cyrabex.sdk.common.WeChatQT;
import com.cyrabex.sdk.entity.ExtraInfo;
import com.cyrabex.sdk.entity.Good;
import com.cyrabex.sdk.entity.QTHolder;
import com.cyrabex.sdk.network.engine.VolleyController;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.BackendServer;

/**
 * Starts the backend stand-in on loopback and joins the SDK to it as a host does. The SDK's
 * singletons outlive a Robolectric test, so each test starts them afresh on its own application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    /**
     * These three are replaced for every test by joinBackend and released in stopBackend.
     */
    protected Application app;
    protected BackendServer server;
    protected QTPayCommon qt;

    @Before
    public void joinBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The old queue is stopped before its owner is cleared, so requests from a previous test
        // are not delivered into this one.
        if (VolleyController.getInstance().getRequestQueue() != null) {
            VolleyController.getInstance().getRequestQueue().stop();
        }
        for (Class<?> singleton : new Class<?>[] {QTPayCommon.class, VolleyController.class, WeChatQT.class, AlipayQT.class}) {
            for (java.lang.reflect.Field field : singleton.getDeclaredFields()) {
                // Any static field whose type is the class itself counts as the singleton slot and
                // is set to null, so no instance survives from an earlier test.
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Clears what the WeChat factory recorded as sent, and the answers PayTask gives, so
        // nothing from an earlier test can be seen.
        WXAPIFactory.SENT.clear();
        PayTask.setAnswers(null, false);
        ConfigParams.shareIcon = null;
        // qtOrderId is reset because tests wait for it to become non-empty as the sign that a
        // payment has started.
        ConfigParams.qtOrderId = "";
        server = BackendServer.start(BackendServer.DATA_FILE);
        ConstValue.api = server.baseUrl();
        qt = QTPayCommon.getInstance(app);
        qt.setAppInfo("qt-demo-app", "qt-demo-key", "wx-demo-app");
        qt.setUserToken("user-token-1");
        // nanoTime keeps each test's out-order token distinct from the tokens of other tests.
        qt.setOutOrderToken("out-order-" + System.nanoTime());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** A pay order: coffee 2 x 1.50 and cake 1 x 3.00 (6.00 in all), with one extra row. */
    public static QTHolder payOrder() {
        return new QTHolder(QTConst.ServerType_PAY, 600, Arrays.asList(new Good("咖啡", 2, 150),
                new Good("蛋糕", 1, 300)), Arrays.asList(new ExtraInfo("桌号", "A3")));
    }

    /** Fetches the settings, then opens the cashier for the order as a host does. */
    public ActivityController<CashierActivity> openCashier(QTHolder holder) {
        Answer settings = new Answer();
        // The settings answer must arrive before the cashier is built. Either callback ends the
        // wait, and an error answer is not checked here.
        qt.getSettingConfiguration(settings);
        settings.await();
        Intent intent = new Intent(app, CashierActivity.class).putExtra(QTConst.EXTRO, new Gson().toJson(holder));
        // setup() runs create, start, resume and visible, so the page is on screen when it is
        // returned.
        return Robolectric.buildActivity(CashierActivity.class, intent).setup();
    }

    /** Opens the cashier and waits for the customer's account. */
    public CashierActivity openLoaded(QTHolder holder) {
        CashierActivity cashier = openCashier(holder).get();
        // A non-empty points field is taken to mean the account has loaded.
        await(() -> !text(cashier, "tv_coupon_point_qt").isEmpty());
        return cashier;
    }

    public static <V extends View> V view(Activity activity, String name) {
        // The view type is inferred at the call site, so asking for the wrong type fails there
        // with ClassCastException.
        return activity.findViewById(R.id(activity, "id", name));
    }

    public static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    /** Row position of the cashier's payment list, laid out. */
    public static View paymentRow(Activity activity, int position) {
        ListView list = view(activity, "ll_payment_type_qt");
        // populateItems forces the rows to be laid out so that getChildAt returns them. Callers
        // fetch the row again after a click to see its redrawn state.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // The 10 s limit is wall time, not looper time. Each round advances the main looper by 20
        // ms and sleeps 5 ms so background threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // await declares no checked exception, so an interruption becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    public static boolean logged(String text) {
        // Only messages under the QTPay tag that T uses are searched, and a substring match
        // counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QTPay")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Records what a QTCallBack receives. */
    public static class Answer implements QTCallBack {
        /**
         * done turns true on either callback; a second call would overwrite the fields it sets.
         */
        public Map<String, Object> success;
        public Map<String, String> error;
        public boolean done;

        @Override
        public void onSuccess(Map<String, Object> dataMap) {
            success = dataMap;
            done = true;
        }

        @Override
        public void onError(Map<String, String> options) {
            error = options;
            done = true;
        }

        /**
         * Returns this so the caller can read success or error right after waiting.
         */
        public Answer await() {
            BackendTestBase.await(() -> done);
            return this;
        }
    }
}
