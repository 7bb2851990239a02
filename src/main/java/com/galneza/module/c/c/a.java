/*
 * Fragment that shows the order found in its activity's Intent under "sj_pay_info" and, when the
 * pay button is clicked, starts the payment action with that same order. pay is the step a
 * subclass overrides to wait for a result instead of finishing.
 */
package com.galneza.module.c.c;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galneza.common.PaymentInfo;
import com.galneza.utils.k;

/**
 * 充值页：显示订单，点击支付后交给支付应用
 */
public class a extends Fragment implements View.OnClickListener {
	PaymentInfo info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		info = activity.getIntent().getParcelableExtra("sj_pay_info");
		// Layout and view ids are looked up by name at runtime through k.a, which gives 0 for a
		// name that does not exist.
		View view = inflater.inflate(k.a(activity, "sjfragment_payment", "layout"), container, false);
		TextView order = view.findViewById(k.a(activity, "sj_order", "id"));
		order.setText(info.getProductName() + " " + info.getMoney());
		view.findViewById(k.a(activity, "sj_pay", "id")).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		pay(new Intent("com.galneza.action.PAY").putExtra("sj_pay_info", info));
	}

	void pay(Intent intent) {
		startActivity(intent);
		// Finishes at once, so this page never sees the payment's result.
		getActivity().finish();
	}
}
