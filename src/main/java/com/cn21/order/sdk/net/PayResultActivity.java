/*
 * Shows the outcome of a payment from its intent extras. On success it shows the phone number and
 * fee; on failure it shows a tip, with a different title and icon when the status check timed out.
 * The "codeMsg" extra is reported to ResponseUtil when the screen is destroyed. The retry button
 * starts a login task again.
 */
package com.cn21.order.sdk.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.chinatelecom.account.lib.apk.UserInfo;
import cn.com.chinatelecom.account.lib.ct.Authorizer;

public class PayResultActivity extends Activity implements View.OnClickListener {
	
	/**
	 * failureType values. Type 1 shows a fixed message about the phone number; any other type
	 * shows the failureMsg extra.
	 */
	public static final int PAY_FAILED_PHONE_NUM = 1;
	public static final int PAY_FAILED_OTHER = 2;
	
	Context ctx = this;
	private ResMap resMap = new ResMap(ctx);
	UserInfo user = null;
	String mobile = null;
	
	private TextView mPayResult;
	private TextView mPayPhoneNumber;
	private TextView mTotalPayFee;
	private TextView mFailedTips;
	private Button mConfirmOrRePay;
	private View mLayoutPhoneNumber;
	private View mLayoutPayFee;
	
	private boolean mSuccess = false;
	
	private String mPhoneNumber;
	private String mPayFee;
	
	private int mFailureType;
	private String mFailureMsg;
	private int mCurrentOrientation;
	CpInfo mCpInfo;
	private boolean mCheckTimeout;
	Authorizer auth = null;
	private String mPayStatusCodeAndMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentOrientation = getResources().getConfiguration().orientation;
		// Views are set up before the extras are read because showSuccessTips and showFailedTips
		// write to them.
		resetViews();
		
		Intent intent = this.getIntent();
		mPayStatusCodeAndMsg = intent.getStringExtra("codeMsg");
		mCheckTimeout = intent.getBooleanExtra("checkTimeout", false);
		mCpInfo = intent.getParcelableExtra("cpInfo");
		mSuccess = intent.getBooleanExtra("payResult", false);
		if (mSuccess) {
			mPhoneNumber = intent.getStringExtra("mobile");
			mPayFee = intent.getStringExtra("price");
			showSuccessTips();
		} else {
			// A missing failureType counts as PAY_FAILED_OTHER, so the failureMsg extra is shown.
			mFailureType = intent.getIntExtra("failureType", PAY_FAILED_OTHER);
			mFailureMsg = intent.getStringExtra("failureMsg");
			showFailedTips();
		}
	}

	@Override
	protected void onDestroy() {
		// Reports once per instance. A missing codeMsg reaches ResponseUtil as null and becomes
		// -701.
		ResponseUtil.getInstance().onResult(mPayStatusCodeAndMsg);
		super.onDestroy();
	}

	private void resetViews() {
		setContentView(resMap.layoutOf("activity_pay_result"));
		setupViews();
	}

	private void setupViews() {
		findViewById(resMap.idOf("imgBtn_back")).setOnClickListener(this);
		findViewById(resMap.idOf("btn_agreement")).setOnClickListener(this);
		mPayResult = (TextView) findViewById(resMap.idOf("text_pay_result"));
		mPayPhoneNumber = (TextView) findViewById(resMap.idOf("text_pay_phone_number"));
		mTotalPayFee = (TextView) findViewById(resMap.idOf("text_pay_fee"));
		mFailedTips = (TextView) findViewById(resMap.idOf("text_failed_tips"));
		mConfirmOrRePay = (Button) findViewById(resMap.idOf("btn_confirm_or_repay"));
		mConfirmOrRePay.setOnClickListener(this);
		mLayoutPhoneNumber = findViewById(resMap.idOf("layout_pay_phone_number"));
		mLayoutPayFee = findViewById(resMap.idOf("layout_pay_fee"));
	}
	
	private void showFailedTips() {
		mLayoutPhoneNumber.setVisibility(View.GONE);
		mLayoutPayFee.setVisibility(View.GONE);
		mFailedTips.setVisibility(View.VISIBLE);
		if (mFailureType == PAY_FAILED_PHONE_NUM) {
			mFailedTips.setText(resMap.stringOf("order_sdk_pay_failed_msg_no"));
		} else {
			mFailedTips.setText(mFailureMsg);
		}
		// The timeout flag changes only the title and icon; the tip text follows mFailureType.
		mPayResult.setText(mCheckTimeout ? resMap.stringOf("order_sdk_already_commit_order") : resMap.stringOf("order_sdk_pay_failed"));
		mPayResult.setCompoundDrawablesWithIntrinsicBounds(0, 
				mCheckTimeout ? resMap.drawableOf("pay_failure_with_timeout") : resMap.drawableOf("pay_failure")
				, 0, 0);
		mConfirmOrRePay.setText(resMap.stringOf("order_sdk_repay"));
	}

	private void showSuccessTips() {
		mLayoutPhoneNumber.setVisibility(View.VISIBLE);
		mLayoutPayFee.setVisibility(View.VISIBLE);
		mFailedTips.setVisibility(View.GONE);
		mPayResult.setText(resMap.stringOf("order_sdk_pay_success"));
		mPayResult.setCompoundDrawablesWithIntrinsicBounds(0, resMap.drawableOf("pay_success"), 0, 0);
		mPayPhoneNumber.setText(mPhoneNumber);
		mTotalPayFee.setText(mPayFee);
		mConfirmOrRePay.setText(resMap.stringOf("order_sdk_confirm"));
	}

	/**
	 * The agreement button's branch takes no action.
	 */
	public void onClick(View view) {
		if (resMap.idOf("imgBtn_back") == view.getId()) {
			finish();
		} else if (resMap.idOf("btn_agreement") == view.getId()) {
		} else if (resMap.idOf("btn_confirm_or_repay") == view.getId()) {
			if (mSuccess) {
				finish();
			} else {
				// Retrying gets the Authorizer instance and then runs the login task.
				auth = Authorizer.getInstance(ctx);
				this.requestESurfingLogin();
			}
		}
	}

	private void requestESurfingLogin() {
		new PayResultLoginTask(this).execute();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds and then reapplies whichever result view matches mSuccess, since the new views
		// start empty.
		if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		        && mCurrentOrientation != newConfig.orientation) {
			mCurrentOrientation = newConfig.orientation;
			resetViews();
			if (mSuccess) {
				showSuccessTips();
			} else {
				showFailedTips();
			}
		}
	}
}
