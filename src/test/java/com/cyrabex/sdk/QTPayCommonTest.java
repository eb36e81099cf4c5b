/*
 * Calls each backend-facing method of the qt client against the test backend. Each test checks
 * both what reaches the Answer callbacks and what the SDK caches in ConfigParams and CommonValue.
 * order builds an Order on ConfigParams.prePayOrderToken with amounts as strings in hundredths,
 * and createdOrder turns it into an order id. The backend spends an order token per order, so a
 * test that makes two orders sets a new token in between. Effects on the server side are read back
 * through server.order and server.customer, and the error tests cover each refusal code in turn.
 */
package com.cyrabex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.cyrabex.sdk.base.ConfigParams;
import com.cyrabex.sdk.base.ConstValue;
import com.cyrabex.sdk.common.CommonValue;
import com.cyrabex.sdk.entity.Balance;
import com.cyrabex.sdk.entity.Coupon;
import com.cyrabex.sdk.entity.CustomerInfo;
import com.cyrabex.sdk.entity.Order;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

public class QTPayCommonTest extends BackendTestBase {

    private Order order(String payType, String total, String pay, String balance) {
        Order order = new Order();
        order.setOrder_token(ConfigParams.prePayOrderToken);
        order.setPay_type(payType);
        order.setTotal_amt(total);
        order.setPay_amt(pay);
        order.setBalance_amt(balance);
        order.setGoods_name("订单");
        return order;
    }

    /**
     * Total equals pay with no balance or coupon, so the backend's sum check always passes.
     */
    private String createdOrder(String payType, String pay) {
        Answer created = new Answer();
        qt.createOrder(order(payType, pay, pay, "0"), created);
        return (String) created.await().success.get("order_id");
    }

    @Test
    public void settingsCacheThePaymentTypes() {
        Answer answer = new Answer();
        qt.getSettingConfiguration(answer);
        answer.await();
        // The list is the merchant's pay_seq, cached in ConfigParams and also returned under
        // payment_list.
        assertEquals(Arrays.asList("1", "2", "4", "5"), ConfigParams.paymentList);
        assertEquals(ConfigParams.paymentList, answer.success.get("payment_list"));
    }

    @Test
    public void customerInfoHoldsPointBalanceAndCoupons() {
        Answer answer = new Answer();
        // Types 3, 2 and 1 ask for points, unused coupons and balance.
        qt.getCustomerInfo("600", new int[] {3, 2, 1}, answer);
        CustomerInfo info = (CustomerInfo) answer.await().success.get("customer_info");
        assertEquals(120, info.getPoint());
        assertEquals(500, info.getBalance());
        assertEquals(2, info.getCoupons().size());
        Coupon coupon = info.getCoupons().get(0);
        assertEquals("CP300", coupon.getCoupon_code());
        assertEquals(300, coupon.getAmt());
        assertEquals("2027-12-31 23:59:59", coupon.getExpire_time());

        Answer balanceOnly = new Answer();
        // Only type 1 is asked for, so point falls back to 0 and coupons to an empty list rather
        // than null.
        qt.getCustomerInfo("", new int[] {1}, balanceOnly);
        CustomerInfo onlyBalance = (CustomerInfo) balanceOnly.await().success.get("customer_info");
        assertEquals(500, onlyBalance.getBalance());
        assertEquals(0, onlyBalance.getPoint());
        assertTrue(onlyBalance.getCoupons().isEmpty());
    }

    @Test
    public void createOrderKeepsTheWalletFields() {
        // 1000 = pay 200 + balance 500 + coupon 300, so the sum check passes; the balance of 500
        // is then used up, leaving 0.
        Order order = order("2", "1000", "200", "500");
        order.setCoupon_code("CP300");
        order.setCoupon_amt("300");
        Answer answer = new Answer();
        qt.createOrder(order, answer);
        String orderId = (String) answer.await().success.get("order_id");
        assertEquals("2", answer.success.get("pay_type"));
        assertEquals(orderId, ConfigParams.qtOrderId);
        assertEquals("wx" + orderId, CommonValue.wxPayPrepayId);
        assertEquals("wx-demo-app", CommonValue.wxPayAppId);
        assertEquals("Sign=WXPay", CommonValue.wxPayPackage);
        // noncestr is a UUID without its four dashes, which leaves 32 hex characters.
        assertEquals(32, CommonValue.wxPayNoncestr.length());
        assertEquals(0, server.customer("user-token-1").get("balance").getAsInt());
        assertEquals("订单", server.order(orderId).get("goods_name").getAsString());
    }

    @Test
    public void createOrderErrorsReachOnError() {
        // 100 + 0 + 0 is not 1000, so the order is refused with 2006.
        Answer uneven = new Answer();
        qt.createOrder(order("1", "1000", "100", "0"), uneven);
        assertEquals("2006", uneven.await().error.get("respCode"));

        // 1000 = 700 + 0 + 300 would add up, but NOT-MINE is not among the customer's coupons, so
        // 2005 comes first.
        Order foreignCoupon = order("1", "1000", "700", "0");
        foreignCoupon.setCoupon_code("NOT-MINE");
        foreignCoupon.setCoupon_amt("300");
        Answer coupon = new Answer();
        qt.createOrder(foreignCoupon, coupon);
        assertEquals("2005", coupon.await().error.get("respCode"));

        Answer tooMuchBalance = new Answer();
        // A balance of 1000 exceeds the customer's 500 and is refused before the coupon and the
        // sum are checked.
        qt.createOrder(order("1", "1000", "0", "1000"), tooMuchBalance);
        assertEquals("2004", tooMuchBalance.await().error.get("respCode"));

        // A wrong api_key makes the sign differ from the backend's, giving 1002; the key is
        // restored before the bad token so that only the token fails, with 1003.
        qt.setAppInfo("qt-demo-app", "wrong-key", "wx-demo-app");
        Answer badSign = new Answer();
        qt.getSettingConfiguration(badSign);
        assertEquals("1002", badSign.await().error.get("respCode"));

        qt.setAppInfo("qt-demo-app", "qt-demo-key", "wx-demo-app");
        qt.setUserToken("nobody");
        Answer badToken = new Answer();
        qt.getSettingConfiguration(badToken);
        assertEquals("1003", badToken.await().error.get("respCode"));
    }

    @Test
    public void rechargeMakesAnAlipayOrder() {
        Answer answer = new Answer();
        qt.recharge("1", "5000", answer);
        String orderId = (String) answer.await().success.get("order_id");
        assertEquals("1", answer.success.get("pay_type"));
        // 5000 hundredths show as total_fee=50.00.
        assertTrue(CommonValue.alipayTradeInfo.contains("out_trade_no=" + orderId + "&total_fee=50.00"));

        Answer again = new Answer();
        // The same prePayOrderToken was spent on the first recharge, so the second is refused with
        // 2001.
        qt.recharge("1", "5000", again);
        assertEquals("2001", again.await().error.get("respCode"));
    }

    @Test
    public void matchRuleGivesTheAward() {
        Answer answer = new Answer();
        // The largest rule amount that 12000 reaches wins; 100 reaches none, so success arrives
        // with an empty map.
        qt.matchRule("12000", answer);
        assertEquals("1500", answer.await().success.get("award"));

        Answer none = new Answer();
        qt.matchRule("100", none);
        assertTrue(none.await().success.isEmpty());
    }

    @Test
    public void setResultSucceedsOnlyForAPaidOrder() {
        String orderId = createdOrder("1", "100");
        Answer unpaid = new Answer();
        // The backend answers an unpaid order with 0000 and only errmsg in its data; the SDK hands
        // that to onError.
        qt.setResult("1", unpaid);
        assertEquals("订单未支付", unpaid.await().error.get("errmsg"));

        server.markPaid(orderId);
        Answer paid = new Answer();
        qt.setResult("1", paid);
        // After markPaid the data carries order_info, and trade_state comes back true.
        assertEquals(true, paid.await().success.get("trade_state"));
    }

    @Test
    public void shareInfoFetchesThePageAndItsIcon() {
        // An order is created first because the test expects the share URL to end with this
        // order's id.
        String orderId = createdOrder("5", "100");
        Answer answer = new Answer();
        qt.getShareInfo(answer);
        answer.await();
        assertNotNull(answer.success);
        assertEquals("示例好商户的优惠", ConfigParams.weixin_share_title);
        assertTrue(ConfigParams.weixin_share_url.endsWith("order_id=" + orderId));
        assertTrue(ConfigParams.shareIcon.length > 0);

        Answer icon = new Answer();
        qt.getShareIcon1(server.baseUrl() + "/icon.png", icon);
        assertTrue(icon.await().success.get("bitmap") instanceof Bitmap);
        Answer missing = new Answer();
        // A missing icon still calls back, with success left null.
        qt.getShareIcon1(server.baseUrl() + "/missing.png", missing);
        assertNull(missing.await().success);
    }

    @Test
    public void aSharePageWithoutContentIsAnError() throws Exception {
        Path dir = Files.createTempDirectory("backend");
        // A second backend runs on a copy of the data with the share content text blanked, and
        // ConstValue.api is pointed at it.
        Files.copy(Paths.get("stubs/server/icon.png"), dir.resolve("icon.png"));
        String data = new String(Files.readAllBytes(Paths.get(BackendServer.DATA_FILE)), StandardCharsets.UTF_8);
        Files.write(dir.resolve("backend.json"), data.replace("付款成功，分享给朋友一起省钱", "").getBytes(StandardCharsets.UTF_8));
        BackendServer noContent = BackendServer.start(dir.resolve("backend.json").toString());
        ConstValue.api = noContent.baseUrl();
        Answer answer = new Answer();
        qt.getShareInfo(answer);
        assertEquals("无分享内容！", answer.await().error.get("errmsg"));
        noContent.stop();
    }

    @Test
    public void closeOrderClosesTheGivenUnpaidOrder() {
        String first = createdOrder("1", "100");
        // A second order on a new token makes sure closeOrder closes the id it is given, not the
        // latest one.
        qt.setOutOrderToken("second-token");
        createdOrder("1", "200");
        Answer closed = new Answer();
        qt.closeOrder(first, closed);
        closed.await();
        assertNotNull(closed.success);
        assertTrue(server.order(first).get("closed").getAsBoolean());

        Answer again = new Answer();
        // Closing an order that is already closed is refused with 3002.
        qt.closeOrder(first, again);
        assertEquals("3002", again.await().error.get("respCode"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queryRuleListsTheRules() {
        Answer all = new Answer();
        // An empty rule id lists every rule, while r2 picks out one.
        qt.queryRule("", all);
        List<Balance> balances = (List<Balance>) all.await().success.get("balances");
        assertEquals(2, balances.size());
        assertEquals(2, all.success.get("count"));

        Answer one = new Answer();
        qt.queryRule("r2", one);
        Balance rule = ((List<Balance>) one.await().success.get("balances")).get(0);
        assertEquals(10000, rule.getAmt());
        assertEquals(1500, rule.getAward());
        assertEquals("充100送15", rule.getTitle());
    }

    @Test
    public void withoutNetworkEachCallShowsAToastAndReturns() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each call shows the toast and returns without a callback, so two
        // calls make two toasts and done stays false.
        shadowOf(manager).setActiveNetworkInfo(null);
        Answer answer = new Answer();
        qt.getSettingConfiguration(answer);
        qt.createOrder(order("1", "100", "100", "0"), answer);
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(answer.done);
    }
}
