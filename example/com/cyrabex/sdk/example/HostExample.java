/*
 * Runs one whole payment the way a host app would, with Robolectric standing in for Android. It
 * starts the local backend, points ConstValue.api at it, registers the app keys and tokens, and
 * waits until the settings callback answers. It then starts CashierActivity with the order as JSON
 * and builds the cashier from the intent the host recorded. After printing what the page shows, it
 * picks the payment with code "5", presses pay, and passes the cashier's result back to the host.
 * The run helper moves the main looper forward so that network answers and UI updates get
 * delivered.
 */
package com.cyrabex.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrabex.sdk.R;
import com.cyrabex.sdk.activity.CashierActivity;
import com.cyrabex.sdk.base.ConfigParams;
import com.cyrabex.sdk.base.ConstValue;
import com.cyrabex.sdk.common.QTCallBack;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.common.QTPayCommon;
import com.cyrabex.sdk.entity.ExtraInfo;
import com.cyrabex.sdk.entity.Good;
import com.cyrabex.sdk.entity.QTHolder;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * What a host app does, with Robolectric as the Android host: join the backend, open the cashier
 * for an order, pay cash on delivery and read pay_result.
 * Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The host's page: it opens the cashier and reads its answer. */
    public static class HostActivity extends Activity {
        /**
         * Stays null until onActivityResult runs, so a printed null means no result ever reached
         * the host.
         */
        Integer payResult;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // On RESULT_OK this reads the pay_result extra, defaulting to 0 when it is absent. Any
            // other result code is stored negated, so a code of 3 is stored as -3.
            payResult = resultCode == RESULT_OK ? data.getIntExtra(QTConst.PAY_RESULT, 0) : -resultCode;
        }
    }

    @Test
    public void payAnOrder() throws Exception {
        // The backend is running and its URL is stored in ConstValue.api before the SDK instance
        // is created or called.
        BackendServer backend = BackendServer.start(BackendServer.DATA_FILE);
        ConstValue.api = backend.baseUrl();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        QTPayCommon qt = QTPayCommon.getInstance(host.getApplicationContext());
        qt.setAppInfo("qt-demo-app", "qt-demo-key", "wx-demo-app");
        qt.setUserToken("user-token-1");
        qt.setOutOrderToken("host-order-1");
        // The flag is a one-element array so the anonymous callback can change it; a captured
        // local variable must be effectively final.
        final boolean[] ready = {false};
        qt.getSettingConfiguration(new QTCallBack() {
            public void onSuccess(Map<String, Object> dataMap) {
                ready[0] = true;
            }

            public void onError(Map<String, String> options) {
                // A settings error is raised as IllegalStateException, with the options in the
                // message.
                throw new IllegalStateException("settings: " + options);
            }
        });
        // Waits until onSuccess sets the flag. run stops silently after 1000 rounds, so a missing
        // answer shows up as later failures rather than as a timeout.
        run(() -> ready[0]);

        // Amounts are in cents: 2 x 150 + 1 x 300 = 600, which matches the total of 600 passed as
        // the second argument.
        QTHolder order = new QTHolder(QTConst.ServerType_PAY, 600,
                Arrays.asList(new Good("咖啡", 2, 150), new Good("蛋糕", 1, 300)),
                Arrays.asList(new ExtraInfo("桌号", "A3")));
        // The whole order reaches the cashier as one JSON string under QTConst.EXTRO.
        Intent intent = new Intent(host, CashierActivity.class).putExtra(QTConst.EXTRO, new Gson().toJson(order));
        host.startActivityForResult(intent, 1);

        // Robolectric does not launch the next activity itself, so the cashier is built by hand
        // from the intent the host recorded as started for result.
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // A non-empty points field is the sign that the customer's account has loaded.
        run(() -> text(cashier, "tv_coupon_point_qt").length() > 0);
        LinearLayout names = cashier.findViewById(R.id(cashier, "id", "ll_goods_name_container_qt"));
        // The name, count and amount containers run in parallel: child i of each describes the
        // same good.
        for (int i = 0; i < names.getChildCount(); i++) {
            System.out.println("goods:    " + ((TextView) names.getChildAt(i)).getText() + " "
                    + child(cashier, "ll_goods_count_container_qt", i) + " " + child(cashier, "ll_goods_amount_container_qt", i));
        }
        System.out.println("total:    " + text(cashier, "tv_total_amt_qt"));
        System.out.println("payments: " + ConfigParams.paymentList);
        System.out.println("points:   " + text(cashier, "tv_coupon_point_qt") + ", balance: " + text(cashier, "tv_balance_qt")
                + ", " + text(cashier, "tv_has_coupon_qt"));
        System.out.println("to pay:   " + text(cashier, "tv_need_pay_amt_qt"));

        ListView payments = cashier.findViewById(R.id(cashier, "id", "ll_payment_type_qt"));
        // populateItems lays out the ListView rows so that getChildAt returns real row views.
        shadowOf(payments).populateItems();
        // Rows appear in ConfigParams.paymentList order, so the index of code "5" is the row to
        // click.
        int cod = ConfigParams.paymentList.indexOf("5");
        // The click goes to the row's ll_payment_container_qt view, not through the ListView's
        // item click.
        payments.getChildAt(cod).findViewById(R.id(cashier, "id", "ll_payment_container_qt")).performClick();
        cashier.findViewById(R.id(cashier, "id", "tv_pay_qt")).performClick();
        // The cashier finishing marks the end of the payment; its result code and intent are then
        // read from its shadow.
        run(cashier::isFinishing);
        // Delivers the cashier's result to the host by hand under the original intent; this calls
        // onActivityResult and sets payResult.
        shadowOf(host).receiveResult(intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        System.out.println("pay_result: " + host.payResult);
        backend.stop();
    }

    /**
     * Finds a view by resource name through R.id and returns its text as a String.
     */
    private static String text(Activity page, String id) {
        return ((TextView) page.findViewById(R.id(page, "id", id))).getText().toString();
    }

    /**
     * Returns the text of child number index inside the LinearLayout found by name.
     */
    private static CharSequence child(Activity page, String container, int index) {
        return ((TextView) ((LinearLayout) page.findViewById(R.id(page, "id", container))).getChildAt(index)).getText();
    }

    /** Lets the main looper run until the condition holds. */
    private static void run(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper by 10 ms and also sleeps 5 ms of real time, so background
        // threads can post their answers. The limit is 1000 rounds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
