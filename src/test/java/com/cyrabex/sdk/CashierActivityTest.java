/*
 * Checks the cashier and account pages against the local backend. It covers what a pay order and a
 * recharge display, and how the payment choice, balance and coupon change the amount to pay. It
 * also covers which launch errors end the page with ACTIVITY_RETURN_ERROR, and that leaving is
 * refused once a payment is under way. Pages are built with Robolectric and driven by clicks and
 * raw touch events. Results pass between activities by hand through their shadows, and await pumps
 * the main looper between steps.
 */
package com.cyrabex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrabex.sdk.activity.CashierActivity;
import com.cyrabex.sdk.activity.UserAccountActivity;
import com.cyrabex.sdk.base.ConfigParams;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.entity.ExtraInfo;
import com.cyrabex.sdk.entity.Good;
import com.cyrabex.sdk.entity.QTHolder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CashierActivityTest extends BackendTestBase {

    /**
     * Reads row index of a container that holds one TextView per row.
     */
    private static String rowText(LinearLayout container, int index) {
        return ((TextView) container.getChildAt(index)).getText().toString();
    }

    /**
     * A payment row shows its cb_pay_qt mark as VISIBLE when selected and INVISIBLE otherwise.
     */
    private static int checkMark(View row) {
        return row.findViewById(R.id(row.getContext(), "id", "cb_pay_qt")).getVisibility();
    }

    /**
     * The pull-to-refresh header makes the adapter a HeaderViewListAdapter, so the wrapped
     * adapter's count is the number of coupons alone.
     */
    private static int coupons(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A finger pulling the list down from its top, as the list's parent sees it. */
    private static void pullDown(PullToRefreshListView pull) {
        long now = SystemClock.uptimeMillis();
        // The parent's intercept sees the down event and the first 50-pixel move, so the list
        // takes the gesture as its own.
        pull.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 60, 0));
        // Moves in 4-pixel steps from 64 to 400, far enough for the list to start refreshing when
        // the finger is released.
        for (int y = 64; y <= 400; y += 4) {
            pull.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void payOrderShowsGoodsTypesAccountAndAmountToPay() {
        CashierActivity cashier = openLoaded(payOrder());
        assertTrue(view(cashier, "ll_order_info_qt").isShown());
        LinearLayout names = view(cashier, "ll_goods_name_container_qt");
        assertEquals(2, names.getChildCount());
        assertEquals("蛋糕", rowText(names, 1));
        assertEquals("x2", rowText(view(cashier, "ll_goods_count_container_qt"), 0));
        assertEquals("¥3.00", rowText(view(cashier, "ll_goods_amount_container_qt"), 0));
        assertEquals("桌号", rowText(view(cashier, "ll_extra_title_container_qt"), 0));
        assertEquals("A3", rowText(view(cashier, "ll_extra_info_container_qt"), 0));
        assertEquals("¥6.00", text(cashier, "tv_total_amt_qt"));

        // This configuration offers four payment types, and row 0 starts out selected.
        assertEquals(4, ((ListView) view(cashier, "ll_payment_type_qt")).getAdapter().getCount());
        assertEquals(View.VISIBLE, checkMark(paymentRow(cashier, 0)));
        assertEquals(View.INVISIBLE, checkMark(paymentRow(cashier, 1)));
        // Selection is single: choosing row 1 clears the mark on row 0.
        paymentRow(cashier, 1).findViewById(R.id(cashier, "id", "ll_payment_container_qt")).performClick();
        assertEquals(View.INVISIBLE, checkMark(paymentRow(cashier, 0)));
        assertEquals(View.VISIBLE, checkMark(paymentRow(cashier, 1)));

        assertEquals("120", text(cashier, "tv_coupon_point_qt"));
        assertEquals("¥5.00", text(cashier, "tv_balance_qt"));
        assertEquals("有2张优惠券", text(cashier, "tv_has_coupon_qt"));
        // The 6.00 total less the 5.00 balance leaves 1.00. Toggling the balance off restores 6.00
        // and hides iv_use_balance_qt, and a second click brings back 1.00.
        assertEquals("¥1.00", text(cashier, "tv_need_pay_amt_qt"));
        view(cashier, "ll_balance_qt").performClick();
        assertEquals("¥6.00", text(cashier, "tv_need_pay_amt_qt"));
        assertEquals(View.INVISIBLE, view(cashier, "iv_use_balance_qt").getVisibility());
        view(cashier, "ll_balance_qt").performClick();
        assertEquals("¥1.00", text(cashier, "tv_need_pay_amt_qt"));
    }

    @Test
    public void aCouponChosenOnTheAccountPageIsApplied() {
        // Before loading, coupon 1's face value is set to 57 cents on the backend, so its row
        // later shows 0.57.
        server.customer("user-token-1").getAsJsonArray("coupons").get(1).getAsJsonObject().addProperty("amt", 57);
        CashierActivity cashier = openLoaded(payOrder());
        view(cashier, "ll_my_account_qt").performClick();
        Intent opened = shadowOf(cashier).getNextStartedActivityForResult().intent;
        // Clicking the account area opens UserAccountActivity for result.
        assertEquals(UserAccountActivity.class.getName(), opened.getComponent().getClassName());

        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, opened).setup().get();
        PullToRefreshListView pull = view(account, "pull_refresh_list_qt");
        ListView list = pull.getRefreshableView();
        assertEquals(2, coupons(list));
        // the list's first row is the pull-to-refresh header: coupon i sits at position i + 1
        list.performItemClick(null, 2, 2);
        // The rows are laid out again so the tick reflects the click.
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id(account, "id", "iv_tiick_qt")).getVisibility());
        assertEquals("0.57", ((TextView) list.getChildAt(2).findViewById(R.id(account, "id", "tv_amt_qt"))).getText().toString());
        // A second click on the same coupon unselects it.
        list.performItemClick(null, 2, 2);
        shadowOf(list).populateItems();
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id(account, "id", "iv_tiick_qt")).getVisibility());

        // the backend takes the second coupon away; a pull reloads the list
        server.customer("user-token-1").getAsJsonArray("coupons").get(1).getAsJsonObject().addProperty("status", 1);
        pullDown(pull);
        // The reload keeps only coupon 0, since coupon 1 now has status 1.
        await(() -> coupons(list) == 1);
        // An unknown token makes the next reload fail: the error toast appears and the list leaves
        // its refreshing state.
        qt.setUserToken("nobody");
        pullDown(pull);
        await(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pull.isRefreshing());
        // Position 1 is coupon 0, the only coupon left, and it is chosen before going back.
        list.performItemClick(null, 1, 1);
        // back_qt finishes the page with the chosen coupon as its result.
        view(account, "back_qt").performClick();
        ShadowActivity result = shadowOf(account);
        assertTrue(account.isFinishing());

        // The cashier receives that result in onActivityResult and shows a 3.00 coupon and one
        // coupon left.
        shadowOf(cashier).receiveResult(opened, result.getResultCode(), result.getResultIntent());
        assertEquals("¥3.00", text(cashier, "tv_coupon_amt_qt"));
        assertEquals("有1张优惠券", text(cashier, "tv_has_coupon_qt"));
        // 6.00 less the 3.00 coupon and the 5.00 balance would go below zero, and the amount to
        // pay shows 0.00. Without the balance it is 6.00 - 3.00 = 3.00.
        assertEquals("¥0.00", text(cashier, "tv_need_pay_amt_qt"));
        view(cashier, "ll_balance_qt").performClick();
        assertEquals("¥3.00", text(cashier, "tv_need_pay_amt_qt"));
    }

    @Test
    public void rechargeShowsTheAmountAwardAndNoCardPayment() {
        // A recharge holder carries only a total, 5000 cents, with no goods or extras.
        CashierActivity cashier = openLoaded(new QTHolder(QTConst.ServerType_RECHARGE, 5000, null, null));
        // The award field is filled separately from the account, so it gets its own wait.
        await(() -> !text(cashier, "tv_recharge_award_amt_qt").isEmpty());
        assertEquals("¥50.00", text(cashier, "tv_recharge_real_amt_qt"));
        assertEquals("¥5.00", text(cashier, "tv_recharge_award_amt_qt"));
        // The amount to pay is the recharge itself, 50.00; the award does not reduce it.
        assertEquals("¥50.00", text(cashier, "tv_need_pay_amt_qt"));
        ListView types = view(cashier, "ll_payment_type_qt");
        assertTrue(types.isShown());
        // A recharge offers only codes 1, 2 and 5. Code 4, which the test names treat as the card
        // type, is left out.
        assertEquals(Arrays.asList("1", "2", "5"), Arrays.asList(types.getAdapter().getItem(0),
                types.getAdapter().getItem(1), types.getAdapter().getItem(2)));
        assertEquals(3, types.getAdapter().getCount());
    }

    @Test
    public void launchErrorsEndThePageWithCodeThree() {
        ArrayList<Good> noGoods = new ArrayList<Good>();
        ArrayList<ExtraInfo> noExtras = new ArrayList<ExtraInfo>();
        // Each holder breaks one rule: a pay order with no goods, a negative pay total, a negative
        // recharge total, and an unknown service type 9.
        QTHolder[] broken = {
                new QTHolder(QTConst.ServerType_PAY, 600, noGoods, noExtras),
                new QTHolder(QTConst.ServerType_PAY, -1, payOrder().goods, noExtras),
                new QTHolder(QTConst.ServerType_RECHARGE, -1, null, null),
                new QTHolder(9, 600, payOrder().goods, noExtras)};
        for (QTHolder holder : broken) {
            Activity cashier = openCashier(holder).get();
            // Each one ends the page with ACTIVITY_RETURN_ERROR and a toast that starts with
            // 唤起页面失败.
            assertEquals(QTConst.ACTIVITY_RETURN_ERROR, shadowOf(cashier).getResultCode());
            assertTrue(cashier.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("唤起页面失败"));
        }
        assertNull(ShadowDialog.getLatestDialog());

        // Malformed JSON also ends the page with the error code, and so does an order put under
        // the key "order" instead of QTConst.EXTRO.
        Intent unparsable = new Intent(app, CashierActivity.class).putExtra(QTConst.EXTRO, "{not an order");
        Activity cashier = Robolectric.buildActivity(CashierActivity.class, unparsable).setup().get();
        assertEquals(QTConst.ACTIVITY_RETURN_ERROR, shadowOf(cashier).getResultCode());
        Intent missing = new Intent(app, CashierActivity.class).putExtra("order", "{}");
        cashier = Robolectric.buildActivity(CashierActivity.class, missing).setup().get();
        assertEquals(QTConst.ACTIVITY_RETURN_ERROR, shadowOf(cashier).getResultCode());

        // When card is the only configured type, a recharge has nothing to pay with, so the page
        // ends with the error code. The latest dialog exists but is no longer showing by then.
        ConfigParams.paymentList = Collections.singletonList("4");
        Intent rechargeByCard = new Intent(app, CashierActivity.class).putExtra(QTConst.EXTRO,
                "{\"serviceType\":1,\"totalAmt\":100}");
        cashier = Robolectric.buildActivity(CashierActivity.class, rechargeByCard).setup().get();
        assertEquals(QTConst.ACTIVITY_RETURN_ERROR, shadowOf(cashier).getResultCode());
        assertTrue(cashier.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingIsRefusedWhileAPaymentIsPending() {
        CashierActivity idle = openLoaded(payOrder());
        // With nothing pending, the back key finishes the page at once.
        idle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(idle.isFinishing());

        // A new out-order token is set before the second page, so its payment is made for a
        // different order.
        qt.setOutOrderToken("pending-order");
        CashierActivity paying = openLoaded(payOrder());
        // Pays with the preselected type, then waits for ConfigParams.qtOrderId to be filled.
        view(paying, "tv_pay_qt").performClick();
        await(() -> !ConfigParams.qtOrderId.isEmpty());
        // Both the page's back button and the hardware back key are refused, and the waiting toast
        // is shown.
        view(paying, "back_qt").performClick();
        paying.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(paying.isFinishing());
        assertEquals("请等待支付结果！", ShadowToast.getTextOfLatestToast());
    }
}
