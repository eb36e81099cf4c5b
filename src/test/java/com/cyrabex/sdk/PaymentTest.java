/*
 * Drives CashierActivity under Robolectric against the test backend, one wallet per test. pay
 * opens the cashier for a QTHolder, waits until points and coupons are shown, clicks a payment row
 * and the pay button, and returns once the order exists. payResultAfterReturn then pauses and
 * resumes the page as a wallet hand-back would, and reads the PAY_RESULT the page finishes with.
 * Wallet outcomes are steered through PayTask.setAnswers and read from PayTask.payingActivity and
 * WXAPIFactory.SENT. An order with something to pay counts as paid only after server.markPaid.
 */
package com.cyrabex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.cyrabex.sdk.activity.CashierActivity;
import com.cyrabex.sdk.base.ConfigParams;
import com.cyrabex.sdk.common.AlipayQT;
import com.cyrabex.sdk.common.CommonValue;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.common.WeChatQT;
import com.cyrabex.sdk.entity.Good;
import com.cyrabex.sdk.entity.QTHolder;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Paying from the cashier with each wallet, sharing, and the Alipay account check. */
public class PaymentTest extends BackendTestBase {

    /** Opens the cashier, picks the payment row and pays; waits for the order. */
    private ActivityController<CashierActivity> pay(QTHolder holder, int row) {
        ActivityController<CashierActivity> controller = openCashier(holder);
        CashierActivity cashier = controller.get();
        await(() -> !text(cashier, "tv_coupon_point_qt").isEmpty());
        assertTrue(view(cashier, "ll_payment_type_qt").isShown());
        // Rows follow the settings' order 1, 2, 4, 5, so row 2 gives pay type 4 and row 3 gives 5,
        // as the tests below assert.
        paymentRow(cashier, row).findViewById(R.id(cashier, "id", "ll_payment_container_qt")).performClick();
        view(cashier, "tv_pay_qt").performClick();
        // A non-empty qtOrderId means the backend created the order; tests clear it before a
        // second pay so the old id does not end this wait.
        await(() -> !ConfigParams.qtOrderId.isEmpty());
        return controller;
    }

    /** The wallet hands back to the page, which asks the backend for the result. */
    private static int payResultAfterReturn(ActivityController<CashierActivity> controller) {
        controller.pause().resume();
        await(() -> controller.get().isFinishing());
        return resultOf(controller.get());
    }

    private static int resultOf(Activity page) {
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // PAY_RESULT defaults to 0, so a missing extra fails the callers' checks for 1 or a
        // PAYMENT_RETURN_ value.
        return shadowOf(page).getResultIntent().getIntExtra(QTConst.PAY_RESULT, 0);
    }

    @Test
    public void cashOnDeliveryReturnsSuccess() {
        // Cash on delivery has no wallet step: the page finishes by itself with 1, and the balance
        // ends at 0.
        CashierActivity cashier = pay(payOrder(), 3).get();
        await(cashier::isFinishing);
        assertEquals(1, resultOf(cashier));
        assertEquals("5", server.order(ConfigParams.qtOrderId).get("pay_type").getAsString());
        assertEquals(100, server.order(ConfigParams.qtOrderId).get("pay_amt").getAsInt());
        assertEquals(0, server.customer("user-token-1").get("balance").getAsInt());
    }

    @Test
    public void alipayRunsWithThePayParamsThenAsksTheResult() {
        // PayTask answers not paid by default, so the first order stays unpaid and comes back as
        // PAYMENT_RETURN_FAIL.
        ActivityController<CashierActivity> unpaid = pay(payOrder(), 0);
        assertTrue(CommonValue.alipayTradeInfo.contains("out_trade_no=" + ConfigParams.qtOrderId));
        await(() -> logged("支付宝返回交易失败"));
        assertEquals(QTConst.PAYMENT_RETURN_FAIL, payResultAfterReturn(unpaid));

        // The backend refuses a reused order token with 2001, so the second order needs its own
        // token.
        qt.setOutOrderToken("second-order");
        ConfigParams.qtOrderId = "";
        ActivityController<CashierActivity> paid = pay(payOrder(), 0);
        // Waiting for payingActivity to be this cashier makes sure Alipay ran before the order is
        // marked paid.
        await(() -> PayTask.payingActivity == paid.get());
        server.markPaid(ConfigParams.qtOrderId);
        assertEquals(QTConst.PAYMENT_RETURN_SUCCESS, payResultAfterReturn(paid));
    }

    @Test
    public void weChatPaySendsThePayReqOfTheOrder() {
        ActivityController<CashierActivity> controller = pay(payOrder(), 1);
        await(() -> !WXAPIFactory.SENT.isEmpty());
        PayReq req = (PayReq) WXAPIFactory.SENT.get(0);
        // prepayId is wx plus the order id, as the backend builds it; nothing marks this order
        // paid, so the result is a failure.
        assertEquals("wx" + ConfigParams.qtOrderId, req.prepayId);
        assertEquals("wx-demo-app", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals(CommonValue.wxPaySign, req.sign);
        assertEquals(QTConst.PAYMENT_RETURN_FAIL, payResultAfterReturn(controller));
    }

    @Test
    public void aTypeWithNoWalletStepLetsThePageBeLeft() {
        CashierActivity byCard = pay(payOrder(), 2).get();
        assertEquals("4", server.order(ConfigParams.qtOrderId).get("pay_type").getAsString());
        // Back is clicked on every poll until the page finishes; only leaving the page is checked,
        // not a pay result.
        await(() -> { view(byCard, "back_qt").performClick(); return byCard.isFinishing(); });

        qt.setOutOrderToken("cash-recharge");
        ConfigParams.qtOrderId = "";
        CashierActivity cashRecharge = pay(new QTHolder(QTConst.ServerType_RECHARGE, 5000, null, null), 2).get();
        await(() -> { view(cashRecharge, "back_qt").performClick(); return cashRecharge.isFinishing(); });
    }

    @Test
    public void nothingLeftToPayNeedsNoWallet() {
        // All 400 comes from the balance, so pay_amt is 0 and the backend creates the order
        // already paid. The page finishes with 1, and Alipay never runs.
        QTHolder covered = new QTHolder(QTConst.ServerType_PAY, 400,
                Collections.singletonList(new Good("茶", 2, 200)), new ArrayList<>());
        CashierActivity cashier = pay(covered, 0).get();
        await(cashier::isFinishing);
        assertEquals(1, resultOf(cashier));
        assertEquals(0, server.order(ConfigParams.qtOrderId).get("pay_amt").getAsInt());
        assertEquals(400, server.order(ConfigParams.qtOrderId).get("balance_amt").getAsInt());
        assertFalse(logged("支付宝支付结果"));
    }

    @Test
    public void rechargeCreatesARechargeOrderAndStartsTheWallet() {
        ActivityController<CashierActivity> controller = pay(new QTHolder(QTConst.ServerType_RECHARGE, 5000, null, null), 1);
        assertEquals("recharge", server.order(ConfigParams.qtOrderId).get("kind").getAsString());
        await(() -> !WXAPIFactory.SENT.isEmpty());
        server.markPaid(ConfigParams.qtOrderId);
        assertEquals(QTConst.PAYMENT_RETURN_SUCCESS, payResultAfterReturn(controller));
        // markPaid credits a paid recharge: a starting balance of 500, plus pay_amt 5000, plus the
        // rule's award of 500.
        assertEquals(500 + 5000 + 500, server.customer("user-token-1").get("balance").getAsInt());
    }

    @Test
    public void sharingSendsTheFetchedPageToAChatOrTheTimeline() {
        WeChatQT weChat = WeChatQT.init(app);
        // Before getShareInfo there is nothing to share, so share gives false.
        assertFalse(weChat.share(WeChatQT.WEIXIN));
        Answer answer = new Answer();
        qt.getShareInfo(answer);
        answer.await();
        assertTrue(weChat.share(WeChatQT.WEIXIN));
        assertTrue(weChat.share(WeChatQT.WEIXIN_PENGYOUQUAN));
        SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
        SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.SENT.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals("示例好商户的优惠", chat.message.title);
        assertEquals(ConfigParams.weixin_share_url, chat.message.mediaObject.webpageUrl);
        assertArrayEquals(ConfigParams.shareIcon, timeline.message.thumbData);
    }

    @Test
    public void alipayAnswersReachItsHandler() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each answer holds for the calls after setAnswers, so check and the first pay see 9000
        // and true, and the last pay sees 8000.
        PayTask.setAnswers("resultStatus={9000};memo={};result={success=\"true\"}", true);
        AlipayQT.init(host).check();
        await(() -> logged("检查结果为：true"));
        AlipayQT.init(host).pay();
        await(() -> logged("支付宝返回交易成功"));
        PayTask.setAnswers("resultStatus={8000};memo={};result={}", false);
        AlipayQT.init(host).pay();
        await(() -> logged("支付宝返回交易结果确认中"));
    }
}
