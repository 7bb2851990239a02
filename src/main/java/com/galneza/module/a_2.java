/*
 * Base activity that sets its content view from the layout id a subclass supplies and can add
 * fragments into a container.
 */
package com.galneza.module;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * SDK界面的基类
 */
public abstract class a_2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
	}

	public abstract int getContentViewId();

	public void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
		// commit is asynchronous, so the fragment attaches later on the main thread, not before
		// this method returns.
		fragmentManager.beginTransaction().add(frameId, fragment).commit();
	}
}
