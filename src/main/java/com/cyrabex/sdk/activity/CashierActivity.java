/*
 * Checkout screen that reads an order holder from the launching intent and checks it against
 * service type 1 (recharge) or 2 (pay). It then builds either the recharge panel or the goods and
 * extra-info columns, lists the payment methods and loads the customer's points, coupons and
 * balance through QTPayCommon. setNeedPayAmt turns the total, the chosen coupon and the balance
 * toggle into the amount due, and the pay button sends a recharge or order request before handing
 * off to a wallet. When the page resumes with isPaying still set, it asks QTPayCommon for the
 * payment result and returns success or failure to the caller through setResult. The loading flags
 * decide when the shared loading dialog shows, and isPaying blocks leaving or paying twice while
 * an attempt is open.
 */
package com.cyrabex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrabex.sdk.R;
import com.cyrabex.sdk.base.ConfigParams;
import com.cyrabex.sdk.base.ConstValue;
import com.cyrabex.sdk.common.AlipayQT;
import com.cyrabex.sdk.common.QTCallBack;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.common.QTPayCommon;
import com.cyrabex.sdk.common.QTPaymentCallBack;
import com.cyrabex.sdk.common.WeChatQT;
import com.cyrabex.sdk.entity.Coupon;
import com.cyrabex.sdk.entity.CustomerInfo;
import com.cyrabex.sdk.entity.ExtraInfo;
import com.cyrabex.sdk.entity.Good;
import com.cyrabex.sdk.entity.Order;
import com.cyrabex.sdk.entity.QTHolder;
import com.cyrabex.sdk.utils.CacheData;
import com.cyrabex.sdk.utils.T;
import com.cyrabex.sdk.utils.Utils;
import com.cyrabex.sdk.widget.PaymentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收银台的界面activity
 * 功能：展示接收到的商品、支付方式；积分和优惠券信息
 * 接口：基于QTCallBack接口实现
 */
@SuppressLint("ShowToast")
public class CashierActivity extends Activity {
    /**
     * Set to the Application in onCreate and passed as the context argument to every R.id call, so
     * it must be assigned before initView runs.
     */
    private Context mContext;

    /**
     * Only one of these is visible: initPaymentView shows the payment container for PAY, and
     * initRechargeView shows the recharge container for RECHARGE.
     */
    private LinearLayout llPaymentContainer, llRechargeContainer;

    private RelativeLayout myAccountLayout;

    private TextView tvRechargeRealAmt, tvRechargeAwardAmt, tvNeedPayAmt, tvPoint, tvBalance, tvCoupon, tvTotalAmt,
            tvHasCouponInfo;

    /**
     * Its selected state and visibility are kept in step with isUseBalance by the balance row's
     * click handler and showCustomerInfo.
     */
    private ImageView ivUseBalance;

    /**
     * 去支付的buttoon
     */
    private TextView mBtnPay;

    /**
     * 自定义进度条
     */
    private Dialog dialog;

    /**
     * Grows by one line per good in initPaymentView and is sent unchanged as the order's
     * goods_info.
     */
    private String goodsInfo = "";

    private ListView lvPayment;

    /**
     * 支付工具类实例
     */
    private QTPayCommon mqt;

    /**
     * 接口上送的订单参数
     */
    private QTHolder mHolder;

    /**
     * 使用的优惠券
     */
    private Coupon useCoupon;

    /**
     * 用户账户实体类
     */
    private CustomerInfo mCustomerInfo;

    /**
     * 用户选中的优惠券的位置
     */
    private int mCouponPos = -1;

    /**
     * 缓存优惠券和账户余额的唯一标识
     */
    private String key;

    /**
     * For PAY, the sum of good_amount times good_count over all goods; for RECHARGE, the holder's
     * totalAmt. It is the starting point of setNeedPayAmt and the amount sent with the account
     * query.
     */
    private int mTotalAmt = 0;

    /**
     * One flag per pending request. updateLoadingDialog keeps the dialog up until both are false.
     */
    private boolean isLoadingCustomerInfo, isLoadingMatchRule;

    /**
     * Compared with the holder's serviceType and with mServerType; any value other than these two
     * is rejected in onCreate.
     */
    private static final int RECHARGE = 1;

    private static final int PAY = 2;

    /**
     * 交易类型
     */
    private int mServerType = -1;

    /**
     * 支付方式
     */
    private int paymentType;

    /**
     * 判断是否是在home按下的情况下，主动遣返用户
     */
    private boolean homePress;

    // 优惠券只能作用于支付
    private LinearLayout llCoupon;

    /**
     * Balance from the account info. It stays 0 until that info loads, so the balance toggle does
     * nothing before then.
     */
    private int useBalance;

    private boolean isUseBalance = false;

    // 计算得出的需要支付的金额
    private int currentPayAmt;

    /**
     * Used to scale the 4-unit row margins in initPaymentView into pixels.
     */
    private float density;

    private LinearLayout llGoodsContainer, llGoodsNameContainer, llGoodsCountContainer, llGoodsAmountContainer,
            llExtraContainer, llExtraTitleContainer, llExtraInfoContainer, llOrderInfo;

    /**
     * Part of the balance applied to this order, computed by setNeedPayAmt and sent as
     * balance_amt.
     */
    private int realBalance;

    /**
     * Set by createOrder when the amount due is 0. doAlipay and doWeChatPay then skip the wallet
     * and report success directly.
     */
    private boolean isNoNeedPay;

    /**
     * Set in payment and cleared on request errors, on types with no wallet step and by the result
     * query in onResume. While true, the back button and pay button are blocked and onResume asks
     * for the payment result.
     */
    private boolean isPaying;

    /**
     * 初始化相关控件
     */
    private void initView() {
        // Loading dialog that cannot be cancelled by the user. updateLoadingDialog, recharge,
        // createOrder and onResume show and hide it.
        dialog = new Dialog(CashierActivity.this, R.id(mContext, "style", "DialogStyleQt"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.id(mContext, "layout", "qt_loading_dialog"));
        dialog.setCancelable(false);

        llPaymentContainer = findViewById(R.id(mContext, "id", "ll_payment_container_qt"));
        llGoodsContainer = findViewById(R.id(mContext, "id", "ll_goods_qt"));
        llGoodsNameContainer = findViewById(R.id(mContext, "id", "ll_goods_name_container_qt"));
        llGoodsCountContainer = findViewById(R.id(mContext, "id", "ll_goods_count_container_qt"));
        llGoodsAmountContainer = findViewById(R.id(mContext, "id", "ll_goods_amount_container_qt"));
        llExtraContainer = findViewById(R.id(mContext, "id", "ll_extra_container_qt"));
        llExtraTitleContainer = findViewById(R.id(mContext, "id", "ll_extra_title_container_qt"));
        llExtraInfoContainer = findViewById(R.id(mContext, "id", "ll_extra_info_container_qt"));
        llOrderInfo = findViewById(R.id(mContext, "id", "ll_order_info_qt"));
        tvTotalAmt = findViewById(R.id(mContext, "id", "tv_total_amt_qt"));

        llRechargeContainer = findViewById(R.id(mContext, "id", "ll_recharge_container_qt"));
        tvRechargeRealAmt = findViewById(R.id(mContext, "id", "tv_recharge_real_amt_qt"));
        tvRechargeAwardAmt = findViewById(R.id(mContext, "id", "tv_recharge_award_amt_qt"));

        lvPayment = findViewById(R.id(mContext, "id", "ll_payment_type_qt"));

        llCoupon = findViewById(R.id(mContext, "id", "ll_coupon_qt"));

        tvHasCouponInfo = findViewById(R.id(mContext, "id", "tv_has_coupon_qt"));

        tvBalance = findViewById(R.id(mContext, "id", "tv_balance_qt"));
        tvPoint = findViewById(R.id(mContext, "id", "tv_coupon_point_qt"));
        tvCoupon = findViewById(R.id(mContext, "id", "tv_coupon_amt_qt"));
        tvNeedPayAmt = findViewById(R.id(mContext, "id", "tv_need_pay_amt_qt"));

        ivUseBalance = findViewById(R.id(mContext, "id", "iv_use_balance_qt"));

        // Density is read here, so initView must run before initPaymentView, which uses it for
        // margins.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        myAccountLayout = findViewById(R.id(mContext, "id", "ll_my_account_qt"));
        myAccountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // key is null until account info loads with at least one coupon, so the row is
                // inert until then.
                if (key == null) {
                    return;
                }
                Intent intent = new Intent(CashierActivity.this, UserAccountActivity.class);
                intent.putExtra("key", key);
                intent.putExtra("total_amt", mTotalAmt);
                intent.putExtra("pos", mCouponPos);
                // Request code 1. onActivityResult does not check the request code and reads the
                // "position" and "key" extras from the returned intent.
                startActivityForResult(intent, 1);
            }
        });

        findViewById(R.id(mContext, "id", "back_qt")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is blocked while a payment attempt is open, because onResume still has
                // to collect the result.
                if (isPaying) {
                    Toast.makeText(CashierActivity.this, "请等待支付结果！", Toast.LENGTH_SHORT).show();
                    return;
                }
                finish();
            }
        });

        findViewById(R.id(mContext, "id", "ll_balance_qt")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle only works in PAY mode and only once a positive balance has loaded.
                if (useBalance > 0 && mServerType == PAY) { // 必须要有余额才允许
                    // 状态变更
                    isUseBalance = !isUseBalance;
                    // 重新计算需要支付的金额
                    ivUseBalance.setSelected(isUseBalance);
                    if (isUseBalance) {
                        ivUseBalance.setVisibility(View.VISIBLE);
                    } else {
                        ivUseBalance.setVisibility(View.INVISIBLE);
                    }
                    // Recomputes the amount due with the new toggle state so the shown amount and
                    // realBalance stay in step.
                    setNeedPayAmt();

                }
            }
        });

        mBtnPay = findViewById(R.id(mContext, "id", "tv_pay_qt"));
        mBtnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payment();
            }
        });
    }

    /**
     * 初始化支付界面
     */
    private void initPaymentView() {
        // Payment mode shows the order, goods and coupon sections and hides the recharge panel.
        llPaymentContainer.setVisibility(View.VISIBLE);
        llRechargeContainer.setVisibility(View.GONE);

        // When onCreate calls this, account info has not loaded yet, so useBalance is still 0 and
        // the indicator is left for showCustomerInfo to show.
        if (useBalance > 0) {
            ivUseBalance.setVisibility(View.VISIBLE);
            ivUseBalance.setSelected(isUseBalance);
        }
        llOrderInfo.setVisibility(View.VISIBLE);
        llCoupon.setVisibility(View.VISIBLE);
        // One LayoutParams object is shared by every generated row. With density 2.0 the margins
        // are 8 px above and below.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, (int) (4 * density), 0, (int) (4 * density));

        // 商品列表
        if (mHolder.goods.size() > 0) {
            llGoodsContainer.setVisibility(View.VISIBLE);
            // Each good adds one TextView to each of three column containers, so row i of the
            // name, count and amount columns all describe the same good.
            for (Good good : mHolder.goods) {
                TextView goodName = new TextView(CashierActivity.this);
                goodName.setTextAppearance(this, R.id(mContext, "style", "QTOrderText"));
                goodName.setText(good.good_name);
                goodName.setLayoutParams(lp);
                llGoodsNameContainer.addView(goodName);
                TextView goodCount = new TextView(CashierActivity.this);
                goodCount.setTextAppearance(this, R.id(mContext, "style", "QTOrderText"));
                goodCount.setText(getString(R.id(mContext, "string", "qt_goods_count"), good.good_count));
                goodCount.setLayoutParams(lp);
                llGoodsCountContainer.addView(goodCount);
                TextView goodAmount = new TextView(CashierActivity.this);
                goodAmount.setTextAppearance(this, R.id(mContext, "style", "QTOrderText"));
                goodAmount.setText(getString(R.id(mContext, "string", "qt_goods_amount"),
                        Utils.num2String(good.good_amount * good.good_count)));
                goodAmount.setLayoutParams(lp);
                llGoodsAmountContainer.addView(goodAmount);
                // The text record keeps the unit amount, not the line total shown on screen.
                goodsInfo = goodsInfo + "商品名：" + good.good_name + "\r 个数：" + good.good_count + "\r 金额：" + good.good_amount
                        + "\n";
                // mTotalAmt starts at 0 and this runs once per onCreate. For example, goods 250×3
                // and 100×1 give 850.
                mTotalAmt += good.good_amount * good.good_count;
            }
        }

        // 其他信息
        if (mHolder.extraInfo.size() > 0) {
            llExtraContainer.setVisibility(View.VISIBLE);

            // Titles and info texts go into two parallel columns, one row per ExtraInfo entry.
            for (ExtraInfo extra : mHolder.extraInfo) {
                TextView extraTitle = new TextView(CashierActivity.this);
                extraTitle.setTextAppearance(this, R.id(mContext, "style", "QTHeadBondBlackText"));
                extraTitle.setText(extra.title);
                extraTitle.setLayoutParams(lp);
                llExtraTitleContainer.addView(extraTitle);
                TextView extraInfo = new TextView(CashierActivity.this);
                extraInfo.setTextAppearance(this, R.id(mContext, "style", "QTOrderText"));
                extraInfo.setText(extra.info);
                extraInfo.setLayoutParams(lp);
                llExtraInfoContainer.addView(extraInfo);
            }
        }

        tvTotalAmt
                .setText(getString(R.id(mContext, "string", "qt_goods_amount"), Utils.num2String(mTotalAmt)));
    }

    /**
     * 初始化充值界面
     */
    private void initRechargeView() {
        // Recharge has no goods, so the holder's total is used as given.
        mTotalAmt = mHolder.totalAmt;
        llRechargeContainer.setVisibility(View.VISIBLE);
        llPaymentContainer.setVisibility(View.GONE);
        llCoupon.setVisibility(View.GONE);
        ivUseBalance.setVisibility(View.GONE);
        // The amount is sent as a decimal string. The award text is filled in asynchronously by
        // the callback.
        getRechargeAwardInfo(mHolder.totalAmt + "");
        tvRechargeRealAmt.setText(getString(R.id(mContext, "string", "qt_goods_amount"),
                Utils.num2String(mHolder.totalAmt)));
    }

    /**
     * 充值获得奖励金额网络请求
     *
     * @param rechargeAmt
     */
    private void getRechargeAwardInfo(String rechargeAmt) {
        isLoadingMatchRule = true;
        updateLoadingDialog();
        mqt.matchRule(rechargeAmt, new QTCallBack() {

            @Override
            public void onSuccess(Map<String, Object> dataInfo) {

                // The award is read as a String and parsed with Integer.valueOf. A response
                // without "award" leaves the text unchanged.
                if (dataInfo.containsKey("award")) {
                    String award = (String) dataInfo.get("award");
                    tvRechargeAwardAmt.setText(getString(R.id(mContext, "string", "qt_goods_amount"),
                            Utils.num2String(Integer.valueOf(award))));
                }
                isLoadingMatchRule = false;
                updateLoadingDialog();
            }

            @Override
            public void onError(Map<String, String> errorInfo) {
                // On error the award text is blanked, and the loading flag is still cleared so the
                // dialog can close.
                tvRechargeAwardAmt.setText("");
                isLoadingMatchRule = false;
                updateLoadingDialog();
            }
        });

    }

    /**
     * 设置选中的支付方式
     *
     * @param selectPaymentType
     */
    public void setSelectPayment(int selectPaymentType) {
        // Replaces the default chosen in showPaymentType. recharge and createOrder later send this
        // value as the pay type and use it to pick the wallet step.
        this.paymentType = selectPaymentType;
    }

    /**
     * 控制进度条是不是动画在播放着
     */
    private void updateLoadingDialog() {
        // The dialog stays up while either request is pending. In recharge mode, matchRule and
        // getCustomerInfo can overlap, and the dialog closes only after the second one returns.
        if (!isLoadingCustomerInfo && !isLoadingMatchRule) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * 显示支付方式
     */
    private void showPaymentType() {
        List<String> list = new ArrayList<String>();
        if (mHolder.serviceType == RECHARGE) {
            // Recharge lists every configured method except the QPOS entry. Pay mode uses the
            // configured list as it is.
            for (String payment : ConfigParams.paymentList) {
                if (payment.equals(ConstValue.QPOS)) {
                    continue;
                }
                list.add(payment);
            }
        } else {
            // The shared ConfigParams list itself is used here, not a copy.
            list = ConfigParams.paymentList;
        }
        // With no methods left, the page ends with an error result. onCreate checks isFinishing
        // right after this call to stop further setup.
        if (list.size() <= 0) {
            onErrorReturn();
            return;
        }
        // Entries are numeric strings, and the first one becomes the default payment type until
        // setSelectPayment changes it.
        paymentType = Integer.valueOf(list.get(0));
        PaymentAdapter paymentAdapter = new PaymentAdapter(this, list);
        lvPayment.setAdapter(paymentAdapter);
        lvPayment.setDivider(null);

        int totalHeight = 0;

        // Each row is built and measured so the list can be sized to show all rows at once.
        for (int i = 0; i < paymentAdapter.getCount(); i++) {
            View listItem = paymentAdapter.getView(i, null, lvPayment);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        /* 按全部条目的高度设置列表高度 */
        ViewGroup.LayoutParams params = lvPayment.getLayoutParams();
        // Height is the sum of the row heights plus dividers between rows. For example, three 48
        // px rows give 144 plus twice the divider height.
        params.height = totalHeight + (lvPayment.getDividerHeight() * (paymentAdapter.getCount() - 1));
        lvPayment.setLayoutParams(params);

    }

    /**
     * 界面跳转失败显示错误或原因
     *
     * @param errorInfo
     */
    private void pageOpenErrorWithTag(String errorInfo) {
        // Shows the reason and then returns the error result through onErrorReturn, which finishes
        // the page.
        Toast.makeText(this, "唤起页面失败，" + errorInfo, Toast.LENGTH_LONG).show();
        onErrorReturn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Application context is used for resource lookups, so lookups do not depend on this
        // activity instance.
        mContext = getApplication();
        setContentView(R.id(mContext, "layout", "qt_activity_cashier"));

        // The holder is parsed from the "qt" string extra. The launching intent must carry extras,
        // or getExtras returns null here.
        mHolder = Utils.getHolder(getIntent().getExtras().getString("qt"));

        T.d(String.valueOf(mHolder));

        if (mHolder == null) {
            // 广播接收器尚未注册，onDestroy中不应注销
            mHomeKeyEventReceiver = null;
            onErrorReturn();
            return;
        }

        mServerType = mHolder.serviceType;

        // Each failed check ends the page through pageOpenErrorWithTag. The switch itself does not
        // return, so the isFinishing test below stops the setup.
        switch (mServerType) {
            case RECHARGE:
                if (mHolder.totalAmt < 0) {
                    pageOpenErrorWithTag("充值金额不对！");
                }
                break;
            case PAY:
                if (mHolder.goods.size() <= 0) {
                    pageOpenErrorWithTag("商品列表不能为空！");
                }
                if (mHolder.totalAmt < 0) {
                    pageOpenErrorWithTag("总金额不对！");
                }
                break;

            default:
                pageOpenErrorWithTag("交易类型出错！");
                break;
        }

        // A launch error above has ended the page before the receiver is registered.
        if (isFinishing()) {
            mHomeKeyEventReceiver = null;
            return;
        }

        // Obtained only after validation passes, so a rejected launch makes no QTPayCommon calls.
        mqt = QTPayCommon.getInstance(getApplicationContext());

        // initView must run before the mode-specific init, because those methods use the views it
        // looks up.
        initView();
        // 添加订单信息
        switch (mServerType) {
            case RECHARGE:
                initRechargeView();
                break;
            case PAY:
                initPaymentView();
                break;

            default:
                break;
        }

        // Registered after the early returns above, so it is only registered when mHolder parsed
        // and was accepted.
        // The receiver marks homePress when the system closes dialogs for the home or recent-apps
        // keys.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // 展示支付方式
        showPaymentType();
        // An empty list has ended the page: no account request, and no loading dialog left open.
        if (isFinishing()) {
            dialog.dismiss();
            return;
        }
        // 设置需要支付的金额数
        setNeedPayAmt();
        // 获取用户账户信息
        getCustomerInfo();
    }

    /**
     * 获得用户账户信息
     */
    private void getCustomerInfo() {
        // Asks for points, coupons and balance for the current total. The loading flag keeps the
        // dialog up until the callback clears it.
        isLoadingCustomerInfo = true;
        updateLoadingDialog();
        int[] queryInfo = {QTConst.CustomerInfo_Point, QTConst.CustomerInfo_Coupon, QTConst.CustomerInfo_Balance};
        mqt.getCustomerInfo(mTotalAmt + "", queryInfo, new QTCallBack() {

            @Override
            public void onSuccess(Map<String, Object> dataMap) {
                isLoadingCustomerInfo = false;
                updateLoadingDialog();
                if (dataMap.containsKey("customer_info")) {
                    mCustomerInfo = (CustomerInfo) dataMap.get("customer_info");
                    // Caches the CustomerInfo in CacheData under a timestamp key so
                    // UserAccountActivity can fetch it through the "key" extra.
                    key = System.currentTimeMillis() + "";
                    CacheData.getInstance().setData(key, mCustomerInfo);
                    showCustomerInfo();
                }
            }

            @Override
            public void onError(Map<String, String> errorInfo) {
                isLoadingCustomerInfo = false;
                updateLoadingDialog();
                // Failure only shows a toast. The page stays usable without coupons or balance.
                Toast.makeText(CashierActivity.this, "获取用户余额，积分，优惠券信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 展示用户账户信息
     */
    private void showCustomerInfo() {
        // Called after the first load and again when UserAccountActivity returns a refreshed cache
        // key.
        List<Coupon> coupons = mCustomerInfo.getCoupons();
        if (coupons.size() > 0) {
            tvHasCouponInfo.setText("有" + coupons.size() + "张优惠券");
            tvHasCouponInfo.setVisibility(View.VISIBLE);
        } else {
            tvHasCouponInfo.setVisibility(View.GONE);
            // Clearing key disables the account row, since there are no coupons to pick.
            key = null;
        }

        useBalance = mCustomerInfo.getBalance();
        // In pay mode a positive balance is applied by default. Recharge never uses the balance.
        if (useBalance > 0 && mServerType == PAY) {
            // 默认使用余额
            isUseBalance = true;
            ivUseBalance.setVisibility(View.VISIBLE);
        }
        // The balance text shows the full balance, while the amount actually applied goes to
        // realBalance.
        tvPoint.setText(mCustomerInfo.getPoint() + "");
        tvBalance
                .setText(getString(R.id(mContext, "string", "qt_goods_amount"), Utils.num2String(useBalance)));
        setNeedPayAmt();
    }

    /**
     * 计算需要支付的金额
     */
    private void setNeedPayAmt() {

        // Worked example: total 1000 with coupon 300 leaves 700. With balance 500, tempAmt is 200,
        // so 200 is due and realBalance is 500. With balance 900, tempAmt is -200, so realBalance
        // is 700 and 0 is due.
        currentPayAmt = mTotalAmt;

        // 使用优惠券
        if (useCoupon != null) {
            currentPayAmt = currentPayAmt - useCoupon.getAmt();
            // A coupon larger than the total clamps the amount due to 0 rather than going
            // negative. The balance branch then applies no balance.
            if (currentPayAmt <= 0) {
                currentPayAmt = 0;
            }
        }

        if (isUseBalance) {
            if (currentPayAmt == 0) {
                realBalance = 0;
            } else {
                int tempAmt = currentPayAmt - useBalance;
                if (tempAmt <= 0) {
                    realBalance = currentPayAmt;
                    currentPayAmt = 0;
                } else {
                    currentPayAmt = tempAmt;
                    realBalance = useBalance;
                }
            }
        } else {
            realBalance = 0;
        }

        tvNeedPayAmt.setText(getString(R.id(mContext, "string", "qt_goods_amount"),
                Utils.num2String(currentPayAmt)));
    }

    /**
     * 跳转付款
     */
    private void payment() {
        // A second tap while a request or wallet step is open only shows a toast.
        if (isPaying) {
            Toast.makeText(this, "支付中，请等待支付结果！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the request, so onResume treats the next return to this page as the end of a
        // payment attempt.
        isPaying = true;

        switch (mServerType) {
            case RECHARGE:
                // 充值
                recharge();
                break;
            case PAY:
                // 支付
                createOrder();
                break;

            default:
                break;
        }
    }

    /**
     * 构造充值请求并发起支付
     */
    private void recharge() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Sends the payment type and the computed amount as decimal strings.
        mqt.recharge(paymentType + "", currentPayAmt + "", new QTCallBack() {

            @Override
            public void onSuccess(Map<String, Object> dataMap) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Only types 1 and 2 launch a wallet after a recharge order; any other type ends the
                // attempt here, so the page can be left or paid again.
                switch (paymentType) {
                    case ConstValue.ALI_PAY:
                        doAlipay();
                        break;
                    case ConstValue.WECHAT_PAY:
                        doWeChatPay();
                        break;

                    default:
                        isPaying = false;
                        break;
                }
            }

            @Override
            public void onError(Map<String, String> errorInfo) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                isPaying = false;
                if (errorInfo != null) {
                    // The error text shown is the "resperr" entry of the error map.
                    Toast.makeText(CashierActivity.this, errorInfo.get("resperr"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 创建订单并发起支付
     */
    private void createOrder() {

        if (!dialog.isShowing()) {
            dialog.show();
        }
        Order order = new Order();
        // The order carries the total, the balance applied, the coupon and the amount due, all as
        // decimal strings.
        order.setOrder_token(ConfigParams.prePayOrderToken);
        order.setTotal_amt(mTotalAmt + "");
        order.setBalance_amt(realBalance + "");
        order.setPay_type(paymentType + "");
        if (useCoupon != null) {
            order.setCoupon_amt(useCoupon.getAmt() + "");
            order.setCoupon_code(useCoupon.getCoupon_code());
        }
        // Recorded here because the wallet steps run later in the success callback and must know
        // whether any money is still due.
        if (currentPayAmt == 0) {
            isNoNeedPay = true;
        } else {
            isNoNeedPay = false;
        }
        order.setPay_amt(currentPayAmt + "");
        order.setGoods_name("钱方订单");
        order.setGoods_info(goodsInfo);
        T.d("order = " + order.toString());
        mqt.createOrder(order, new QTCallBack() {

            @Override
            public void onSuccess(Map<String, Object> dataMap) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                switch (paymentType) {
                    case ConstValue.ALI_PAY:
                        doAlipay();
                        break;
                    case ConstValue.WECHAT_PAY:
                        doWeChatPay();
                        break;

                    // This type needs no wallet. doJump returns success to the caller and finishes
                    // the page at once.
                    case ConstValue.COD_PAY:
                        doJump();
                        break;

                    // No wallet step for other types, such as 4: the attempt ends here.
                    default:
                        isPaying = false;
                        break;
                }
            }

            @Override
            public void onError(Map<String, String> errorInfo) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                isPaying = false;
                if (errorInfo != null) {
                    Toast.makeText(CashierActivity.this, errorInfo.get("resperr"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 启动支付宝支付
     */
    private void doAlipay() {
        // When nothing is due, the wallet is skipped and success is returned directly.
        if (isNoNeedPay) {
            doJump();
            return;
        }
        Toast.makeText(CashierActivity.this, "正在唤起支付宝，请稍等！", Toast.LENGTH_SHORT).show();
        // 支付宝支付
        AlipayQT alipayQT = AlipayQT.init(CashierActivity.this);
        alipayQT.pay();
    }

    /**
     * 启动微信支付
     */
    private void doWeChatPay() {
        if (isNoNeedPay) {
            doJump();
            return;
        }
        Toast.makeText(CashierActivity.this, "正在唤起微信，请稍等！", Toast.LENGTH_SHORT).show();
        // 支付
        WeChatQT wechatQt = WeChatQT.init(CashierActivity.this);
        // The success callback does nothing and failure only shows a toast. The final outcome is
        // still decided by the result query in onResume.
        wechatQt.doWechatPayment(new QTPaymentCallBack() {

            @Override
            public void onPaymentSuccess() {
            }

            @Override
            public void onPaymentFailed(String errorMessage) {
                Toast.makeText(CashierActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 跳转到回调页面
     */
    private void doJump() {
        // Returns RESULT_OK with the success marker under PAY_RESULT, then closes the page.
        Intent intent = new Intent();
        intent.putExtra(QTConst.PAY_RESULT, QTConst.PAYMENT_RETURN_SUCCESS);
        // 设置返回结果
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 选中优惠券处理函数
     *
     * @param pos
     */
    private void doSelectCoupon(int pos) {
        // A negative position clears the coupon. Otherwise positions are taken as one-based, so
        // pos 1 selects coupon index 0.
        if (pos < 0) {
            tvCoupon.setVisibility(View.INVISIBLE);
            useCoupon = null;
        } else {
            useCoupon = mCustomerInfo.getCoupons().get(pos - 1);
            tvCoupon.setVisibility(View.VISIBLE);
            tvCoupon.setText(getString(R.id(mContext, "string", "qt_goods_amount"),
                    Utils.num2String(useCoupon.getAmt())));
        }
        // Recomputes the amount due so the coupon change shows up in the amount and in
        // realBalance.
        setNeedPayAmt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume, but isPaying is false then, so only a return after a
        // payment attempt triggers the query.
        if (isPaying) {
            // 支付结果
            T.i("onResume");
            if (!dialog.isShowing()) {
                dialog.show();
            }
            // Asks QTPayCommon for the payment result. Success returns RESULT_OK with the success
            // marker and finishes the page.
            mqt.setResult("1", new QTCallBack() {

                @Override
                public void onSuccess(Map<String, Object> dataInfo) {
                    isPaying = false;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // 返回成功
                    Intent intent = new Intent();
                    intent.putExtra(QTConst.PAY_RESULT, QTConst.PAYMENT_RETURN_SUCCESS);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(Map<String, String> errorInfo) {
                    isPaying = false;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(CashierActivity.this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
                    T.i(errorInfo.toString());
                    // If the user left with the home or recent-apps key, the page stays open for
                    // another try. Otherwise the failure is returned to the caller and the page
                    // closes.
                    if (!homePress) {
                        // 非home情况下的失败处理
                        Intent intent = new Intent();
                        intent.putExtra(QTConst.PAY_RESULT, QTConst.PAYMENT_RETURN_FAIL);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                }
            });

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UserAccountActivity's answer arrives as RESULT_CANCELED with extras. Any other result,
        // or a null intent, leaves the coupon and account state unchanged.
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
            mCouponPos = data.getIntExtra("position", -1);

            // This local key shadows the field, so the field is not overwritten here.
            String key = data.getStringExtra("key");
            T.i("pos = " + mCouponPos + " : " + "key = " + key);
            if (!TextUtils.isEmpty(key)) {
                // Reloads the cached account info under the returned key and redraws it before the
                // coupon is applied.
                mCustomerInfo = (CustomerInfo) CacheData.getInstance().getData(key, false);
                showCustomerInfo();
            }
            doSelectCoupon(mCouponPos);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created as the field is initialised, so it is non-null unless onCreate clears it on an early
     * exit. onDestroy uses that null to skip unregistering.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // 监听程序当应用处于当前应用、其他应用和桌面的切换
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY) || TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    // 按home的情况下
                    homePress = true;
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only when onCreate reaches registerReceiver, and the early
        // exits null this field, so a null here means there is nothing to unregister.
        if (mHomeKeyEventReceiver != null) {
            unregisterReceiver(mHomeKeyEventReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is blocked while a payment attempt is open. Otherwise it closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPaying) {
                Toast.makeText(this, "请等待支付结果！", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * 返回错误结果并关闭页面
     */
    public void onErrorReturn() {
        // Sets only a result code, with no intent, so the caller gets no PAY_RESULT extra.
        setResult(QTConst.ACTIVITY_RETURN_ERROR);
        finish();
    }
}
