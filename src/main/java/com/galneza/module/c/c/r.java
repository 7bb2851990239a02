package com.galneza.module.c.c;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * 等待支付结果的充值页，结果由PaymentActivity转发
 */
public class r extends a {

	@Override
	void pay(Intent intent) {
		getActivity().startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();
		if (resultCode == Activity.RESULT_OK) {
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		} else {
			// 未支付，留在充值页可再次支付
			Toast.makeText(activity, "充值失败", Toast.LENGTH_SHORT).show();
		}
	}
}
