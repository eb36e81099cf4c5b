package com.cyrabex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.cyrabex.sdk.base.ConfigParams;
import com.cyrabex.sdk.base.ConstValue;
import com.cyrabex.sdk.common.AlipayQT;
import com.cyrabex.sdk.common.QTCallBack;
import com.cyrabex.sdk.common.QTPayCommon;
import com.cyrabex.sdk.common.WeChatQT;
import com.cyrabex.sdk.network.engine.VolleyController;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.BackendServer;

/**
 * Starts the backend stand-in on loopback and joins the SDK to it as a host does. The SDK's
 * singletons outlive a Robolectric test, so each test starts them afresh on its own application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected Application app;
    protected BackendServer server;
    protected QTPayCommon qt;

    @Before
    public void joinBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (VolleyController.getInstance().getRequestQueue() != null) {
            VolleyController.getInstance().getRequestQueue().stop();
        }
        for (Class<?> singleton : new Class<?>[] {QTPayCommon.class, VolleyController.class, WeChatQT.class, AlipayQT.class}) {
            for (java.lang.reflect.Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        WXAPIFactory.SENT.clear();
        PayTask.setAnswers(null, false);
        ConfigParams.shareIcon = null;
        ConfigParams.qtOrderId = "";
        server = BackendServer.start(BackendServer.DATA_FILE);
        ConstValue.api = server.baseUrl();
        qt = QTPayCommon.getInstance(app);
        qt.setAppInfo("qt-demo-app", "qt-demo-key", "wx-demo-app");
        qt.setUserToken("user-token-1");
        qt.setOutOrderToken("out-order-" + System.nanoTime());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QTPay")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Records what a QTCallBack receives. */
    public static class Answer implements QTCallBack {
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

        public Answer await() {
            BackendTestBase.await(() -> done);
            return this;
        }
    }
}
