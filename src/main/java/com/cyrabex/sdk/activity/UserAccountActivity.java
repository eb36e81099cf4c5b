/*
 * Shows the customer's coupons in a pull-to-refresh list, lets the user mark one, and hands that
 * choice back to the caller. onCreate reads a cache key, a preselected position and an order total
 * from the intent. It then loads the cached customer info and wires up the back button, the
 * refresh listener and row clicks. A refresh fetches fresh customer info, caches it under a new
 * key and replaces the coupon list. Row clicks and redraws share mPosition, which counts the list
 * header, so the adapter compares it with its own index plus one.
 */
package com.cyrabex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrabex.sdk.R;
import com.cyrabex.sdk.common.QTCallBack;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.common.QTPayCommon;
import com.cyrabex.sdk.entity.Coupon;
import com.cyrabex.sdk.entity.CustomerInfo;
import com.cyrabex.sdk.utils.CacheData;
import com.cyrabex.sdk.utils.T;

import java.util.List;
import java.util.Map;

@SuppressLint("ShowToast")
public class UserAccountActivity extends Activity {

	private Context mContext;
    /**
     * Header-inclusive list position of the chosen coupon, or -1 for none, so the first coupon is
     * 1 rather than 0.
     */
    private int mPosition = -1;
    private String mKey;
    private QTPayCommon mqt;
    private boolean isSelect = false;
    private PullToRefreshListView mPullRefreshListView;
    private CouponAdapter mCouponAdapter;
    private LayoutInflater inflater;
    /**
     * Coupons backing the adapter; replaced as a whole on a successful refresh, and left null when
     * onCreate's guard fails.
     */
    private List<Coupon> dataList;
    /**
     * Order total taken from the intent; it is -1 when the extra is missing, which keeps the
     * screen unwired.
     */
    private int totalAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept for resource lookups, while the inflater below is built
		// from the activity itself.
		mContext = getApplication();
		mCouponAdapter = new CouponAdapter();
		setContentView(R.id(mContext, "layout", "qt_activity_user_account"));
		String key = getIntent().getStringExtra("key");
        mPosition = getIntent().getIntExtra("pos", -1);
        totalAmt = getIntent().getIntExtra("total_amt", -1);
        T.i("当前选中的position为："+mPosition);
        // Without a key, or with a negative total, the layout is shown but no listener or adapter
        // is attached, so the list stays empty.
        if (!TextUtils.isEmpty(key) && (totalAmt >= 0)) {
			inflater = LayoutInflater.from(this);
			findViewById(R.id(mContext, "id", "back_qt"))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// Extras are added only after some row has been drawn as selected.
							// mKey stays null unless a refresh has succeeded.
							if (isSelect) {
								intent.putExtra("position", mPosition);
								intent.putExtra("key", mKey);
							}
							// 注意此时返回值为0
							setResult(Activity.RESULT_CANCELED, intent);
							finish();
						}
					});
			CustomerInfo customerInfo = (CustomerInfo) CacheData.getInstance()
					.getData(key, true);
			// This cached coupon list backs the adapter until a successful refresh replaces it.
			dataList = customerInfo.getCoupons();
			mqt = QTPayCommon.getInstance(UserAccountActivity.this);
			mPullRefreshListView = findViewById(R.id(
					mContext, "id", "pull_refresh_list_qt"));

			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Points, coupons and balance are requested together, though only the
							// coupon list is used on this screen.
							int types[] = new int[] { QTConst.CustomerInfo_Point, QTConst.CustomerInfo_Coupon,
									QTConst.CustomerInfo_Balance };
							mqt.getCustomerInfo(totalAmt + "", types, new QTCallBack() {
								@SuppressWarnings("unchecked")
								@Override
								public void onSuccess(
										Map<String, Object> dataMap) {
										if (dataMap
												.containsKey("customer_info")) {
											CustomerInfo custInfo = (CustomerInfo) dataMap
													.get("customer_info");
											// The refreshed info is cached under a new timestamp
											// key, and the back button returns that key so the
											// caller can read the same data.
											mKey = System.currentTimeMillis()
													+ "";
											CacheData.getInstance().setData(mKey, custInfo);
											dataList = custInfo.getCoupons();
											mCouponAdapter.notifyDataSetChanged();
										}
									// onRefreshComplete runs on both success and error, so the
									// pull header stops spinning even when the map lacks
									// customer_info.
									mPullRefreshListView.onRefreshComplete();
								}
								@Override
								public void onError(
										Map<String, String> errorInfo) {
									Toast.makeText(UserAccountActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
									mPullRefreshListView.onRefreshComplete();
								}
							});
						}
					});
			ListView actualListView = mPullRefreshListView
					.getRefreshableView();
			actualListView.setAdapter(mCouponAdapter);

			actualListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							T.i("当前点击的position = "+position);
							// Tapping the selected row clears the choice and tapping another row
							// moves it; position here includes the header, so the first coupon is
							// 1.
							if (mPosition == position) {
								mPosition = -1;
							} else {
								mPosition = position;
							}
							// Redrawing every row lets getView restyle both the old and the new
							// selection.
							mCouponAdapter.notifyDataSetChanged();
						}
					});

		}
	}

	private class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself, boxed, not the Coupon; code needing coupon data reads
			// dataList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			T.w("==>getView:position" + position);

			ViewHolder viewHolder;
			// Rows are recycled, so the holder caches the four views that are found once per
			// inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.id(mContext, "layout", "qt_item_coupon_list"),
						null);
				viewHolder.tvAmt = convertView
						.findViewById(R.id(mContext, "id", "tv_amt_qt"));

				viewHolder.tvCondition = convertView
						.findViewById(R.id(mContext, "id", "tv_condition_qt"));

				viewHolder.llAll = convertView
						.findViewById(R.id(mContext, "id", "ll_all"));

                viewHolder.tvDate = convertView
                        .findViewById(R.id(mContext, "id", "tv_date_qt"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			setAmtFormat(position, viewHolder);
			viewHolder.tvCondition.setText(dataList.get(position).getTitle());
			viewHolder.tvDate.setText(dataList.get(position).getExpire_time());
			// 列表带有下拉刷新的头部，点击位置比数据位置大1
			if (mPosition == position + 1) {
				T.i(position + "当前选中");
				// Both branches restyle the whole row, since a recycled row may still carry the
				// other state's colours and tick.
				viewSelected(convertView, viewHolder);
			} else {

				viewNoSelected(convertView, viewHolder);
			}
			return convertView;
		}
		private void setAmtFormat(int position, ViewHolder viewHolder) {
            // The amount is divided by 100.0, so 1250 becomes "12.5" and 300 becomes "3.0"; the
            // double's string always contains a dot.
            String amt = ((dataList.get(position).getAmt()) / 100.0) + "";
            int start = 0;
            int dotIndex = amt.indexOf('.');
            Spannable word = new SpannableString(amt);
            // Text before the dot is drawn at 43 dp bold, and the dot with the decimals at 22 dp
            // normal, e.g. "12" large and ".5" small.
            word.setSpan(new AbsoluteSizeSpan(43, true), start, dotIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            word.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start,
                    dotIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            word.setSpan(new AbsoluteSizeSpan(22, true), dotIndex, amt.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            word.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), dotIndex,
                    amt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            viewHolder.tvAmt.setText(word);
        }
		/**
		 * Caches per-row views; the tick and the two extra labels are looked up again on every
		 * restyle instead.
		 */
		private class ViewHolder {
			TextView tvAmt;
			TextView tvCondition;
            TextView tvDate;
			LinearLayout llAll;
		}

		/**
		 * Unselected style: the first background, white text on every label, and the tick hidden
		 * but still taking its space.
		 */
		private void viewNoSelected(View convertView, ViewHolder viewHolder) {
			viewHolder.llAll.setBackgroundResource(R.id(mContext, "drawable",
					"qt_coupon1_bg"));
			viewHolder.tvAmt.setTextColor(getResources().getColor(R.id(mContext, "color", "qtTextWhite")));
			viewHolder.tvCondition.setTextColor(getResources().getColor(R.id(mContext, "color", "qtTextWhite")));
            viewHolder.tvDate.setTextColor(getResources().getColor(R.id(mContext, "color", "qtTextWhite")));

			((TextView) convertView
					.findViewById(R.id(mContext, "id", "tv_text1_qt")))
					.setTextColor(getResources().getColor(R.id(mContext, "color", "qtTextWhite")));
			((TextView) convertView
					.findViewById(R.id(mContext, "id", "tv_rmb_qt")))
					.setTextColor(getResources().getColor(R.id(mContext, "color", "qtTextWhite")));
			convertView
					.findViewById(R.id(mContext, "id", "iv_tiick_qt"))
					.setVisibility(View.INVISIBLE);
		}

		/**
		 * Selected style: the second background, pink text and a visible tick; it also sets
		 * isSelect, which the back button checks before adding extras.
		 */
		private void viewSelected(View convertView, ViewHolder viewHolder) {
			isSelect = true;
			viewHolder.llAll.setBackgroundResource(R.id(mContext, "drawable",
					"qt_coupon2_bg"));
			viewHolder.tvAmt.setTextColor(getResources().getColor(
					R.id(mContext, "color", "qtTextPink")));
			viewHolder.tvCondition.setTextColor(getResources().getColor(
					R.id(mContext, "color", "qtTextPink")));
            viewHolder.tvDate.setTextColor(getResources().getColor(
                    R.id(mContext, "color", "qtTextPink")));

			((TextView) convertView
					.findViewById(R.id(mContext, "id", "tv_text1_qt")))
					.setTextColor(getResources().getColor(R.id(mContext, "color", "qtTextPink")));
			((TextView) convertView
					.findViewById(R.id(mContext, "id", "tv_rmb_qt")))
					.setTextColor(getResources().getColor(R.id(mContext, "color", "qtTextPink")));
			convertView
					.findViewById(R.id(mContext, "id", "iv_tiick_qt"))
					.setVisibility(View.VISIBLE);
		}

	}
}
