/*
 * Lists payment methods for the cashier screen. Each entry is a numeric string matching a
 * ConstValue payment constant, and a check image marks the single chosen row. selectData maps each
 * position to whether it is chosen. The constructor selects position 0 and reports it to
 * CashierActivity, while a row click rebuilds the map, reports the new method and redraws every
 * row. The host must be a CashierActivity and the list non-empty, since the constructor casts the
 * host and reads element 0.
 */
package com.cyrabex.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrabex.sdk.R;
import com.cyrabex.sdk.activity.CashierActivity;
import com.cyrabex.sdk.base.ConstValue;
import com.cyrabex.sdk.utils.T;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PaymentAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<String> mList;
	/**
	 * Keys run from 0 to size-1. After the constructor or any click, exactly one value is true.
	 */
	private Map<Integer, Boolean> selectData;

	public PaymentAdapter(Activity activity, List<String> list) {
		mActivity = activity;
		mList = list;

		selectData = new HashMap<Integer, Boolean>();

		for (int i = 0; i < mList.size(); i++) {

			// The first entry starts selected; for a list of three the map is {0=true, 1=false,
			// 2=false}.
			if (i == 0) {
				selectData.put(i, true);
			} else {
				selectData.put(i, false);
			}

		}

		((CashierActivity) mActivity).setSelectPayment(Integer.valueOf(mList
				.get(0)));

		T.d("+++++++++" + mList.toString());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and view lookup happen only for new rows. Recycled rows reuse the ViewHolder
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater
					.from(mActivity)
					.inflate(
							R.id(mActivity.getApplication(), "layout",
									"qt_adapter_payment"), null);

			holder = new ViewHolder();

			holder.container = convertView.findViewById(R.id(
					mActivity.getApplication(), "id",
					"ll_payment_container_qt"));
			holder.logo = convertView.findViewById(R.id(
					mActivity.getApplication(), "id", "logo_qt"));
			holder.paymentName = convertView.findViewById(R.id(
					mActivity.getApplication(), "id", "payment_name_qt"));
			holder.checkBox = convertView.findViewById(R.id(
					mActivity.getApplication(), "id", "cb_pay_qt"));
			holder.divider = convertView.findViewById(R.id(
					mActivity.getApplication(), "id", "divider_qt"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is set on every bind, so a recycled row captures its current position
		// rather than the one it was first built for.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing and refilling leaves only the clicked position true.
				selectData.clear();
				for (int i = 0; i < mList.size(); i++) {
					if (i == position) {
						selectData.put(i, true);
					} else {
						selectData.put(i, false);
					}
				}
				((CashierActivity) mActivity)
						.setSelectPayment(Integer.valueOf(mList.get(position)));
				// Redraws every visible row so the previously checked row hides its check image.
				notifyDataSetChanged();
			}
		});

		// A non-numeric entry throws NumberFormatException here. A number matching no case leaves
		// the logo, name and check as the recycled view last showed them.
		switch (Integer.valueOf(mList.get(position))) {
		case ConstValue.ALI_PAY:
			holder.logo.setImageResource(R.id(mActivity.getApplication(),
					"drawable", "qt_alipay_logo"));
			holder.paymentName.setText(R.id(mActivity.getApplication(),
					"string", "qt_payment_alipay"));
			// Every position has a key from the constructor, so unboxing the value here is never
			// done on a missing entry.
			if (selectData.get(position)) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}

			break;

		case ConstValue.QPOS_PAY:
			holder.logo.setImageResource(R.id(mActivity.getApplication(),
					"drawable", "qt_qpos_logo"));
			holder.paymentName.setText(R.id(mActivity.getApplication(),
					"string", "qt_payment_qpos"));
			if (selectData.get(position)) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}

			break;

		case ConstValue.COD_PAY:
			holder.logo.setImageResource(R.id(mActivity.getApplication(),
					"drawable", "qt_cod_logo"));
			holder.paymentName.setText(R.id(mActivity.getApplication(),
					"string", "qt_payment_cod"));
			if (selectData.get(position)) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}

			break;

		case ConstValue.WECHAT_PAY:
			holder.logo.setImageResource(R.id(mActivity.getApplication(),
					"drawable", "qt_weixin_logo"));
			holder.paymentName.setText(R.id(mActivity.getApplication(),
					"string", "qt_payment_wechat"));
			if (selectData.get(position)) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}

			break;

		default:
			break;
		}

		// The last row hides its divider; with three items, position 2 hides it and positions 0
		// and 1 show it.
		if (position == mList.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so that getView does not look them up again on recycled rows.
	 */
	class ViewHolder {
		LinearLayout container;
		ImageView logo;
		TextView paymentName;
		ImageView checkBox;
		View divider;
	}

}
