/*
 * Drives the payment screen. It checks the network, starts the SDK from the CpInfo extra, and then
 * either logs the user in or checks the given phone number on a worker thread. The user asks for
 * an SMS code and confirms payment; both steps run on threads and are timed by messages on
 * mHandler. Results from the threads come back to the UI through runOnUiThread. Screen state lives
 * in fields such as mMessage, mSmsCode, mPayStatus and count, so setupViews can restore it after a
 * rotation rebuilds the layout.
 */
package com.cn21.order.sdk.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.lib.apk.UserInfo;
import cn.com.chinatelecom.account.lib.ct.Authorizer;

import com.cn21.order.sdk.Order;
import com.cn21.order.sdk.entity.Channel;
import com.cn21.order.sdk.net.util.EditTextWithLabel;
import com.cn21.order.sdk.util.Util;

import org.json.JSONObject;

public class PayInfoActivity extends Activity implements View.OnClickListener {
	Context ctx = this;
	ResMap resMap = new ResMap(ctx);
	Authorizer auth = null;
	UserInfo user = null;
	Channel mChannel = null;
	String mobile = null;
	String outOrderNo = null;
	CpInfo mCpInfo;
	
	private TextView mTotalFee;
	private TextView mAppName;
	private TextView mProvider;
	private TextView mNameOfGood;
	private TextView mPayWay;
	EditTextWithLabel mPhoneNumber;
	TextView mSendSmsResult;
	EditText mSmsVerifyCode;
	Button mBtnGetSmsCode;
	Button mConfirmToPay;
	private ImageButton btnBack;
	
	/**
	 * Stays null until set outside the methods shown here; confirmPay refuses to pay while it is
	 * empty.
	 */
	String otid = null;
	/**
	 * Volatile, so other threads see the true value set in onDestroy.
	 */
	volatile boolean mInterrupted = false;
	int mPayStatusCount = 30;
	private int mCurrentOrientation;
	private boolean logined = false;
	/**
	 * Error text shown under the phone field. Null hides the text and sets a 20 px bottom margin
	 * on the tips layout in setupViews.
	 */
	String mMessage = null;
	private LinearLayout linearLayout;
	private SmsReceiver mSmsReceiver;
	/**
	 * Keeps the submitted verification code so a rebuilt layout can put it back.
	 */
	String mSmsCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before the receiver is registered, which is why onDestroy checks mSmsReceiver
		// for null.
		if (!Util.isNetworkAvailable(ctx)) {
			finish();
			return;
		}
		Intent intent = this.getIntent();
		outOrderNo = intent.getStringExtra("outOrderNo");
		logined = intent.getBooleanExtra("logined", false);
		mobile = intent.getStringExtra("mobile");
		mCpInfo = intent.getParcelableExtra("cpInfo");
		
		// Assumes the caller passed a "cpInfo" extra; the SDK must be set up before any Order call
		// below.
		init(mCpInfo.cpId, mCpInfo.cpSecret, mCpInfo.needLogin, mCpInfo.channelId);
		
		mCurrentOrientation = getResources().getConfiguration().orientation;
		resetViews();
		
		// With a 189 login required, a caller that already logged in skips straight to the number
		// check with the mobile it passed.
		if (Order.needLogin189Account) {
			if (!logined) {
				auth = Authorizer.getInstance(ctx);
				this.requestESurfingLogin();
			} else {
				setOrderInfo(mobile);
			}
		} else {
			//不需要登录天翼帐号的，一定要传mobile，没有传的就出错
			if (!TextUtils.isEmpty(mobile)) {
				setOrderInfo(mobile);
			} else {
				Toast.makeText(ctx, "不登录天翼帐号时必须提供订购手机号", Toast.LENGTH_SHORT).show();
			}
		}
		
		// Registered last, after every branch above, so that onDestroy has a receiver to
		// unregister.
		registerSmsReceiver();
	}
	
	private void registerSmsReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");  
		// 1000 is the highest priority a filter may declare, so this receiver asks to see incoming
		// SMS before lower-priority ones.
		filter.setPriority(1000);
		mSmsReceiver = new SmsReceiver(new SmsListener(this));
		this.registerReceiver(mSmsReceiver, filter);
	}

	@Override
	public void onBackPressed() {
		Log.d("order", "on back pressed");
		// Reports "not committed" unless mCodeMsg has since been changed.
		ResponseUtil.getInstance().onResult(mCodeMsg);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mSmsReceiver != null) {
			this.unregisterReceiver(mSmsReceiver);
		}
		// Raised before pending messages are dropped.
		mInterrupted = true;
		// A null token removes all pending messages, including the countdown (1) and pay polling
		// (2) scheduled here.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void requestESurfingLogin() {
		new LoginTask(this).execute();
	}
	
	final void setOrderInfo(String phoneNum) {
		// A non-telecom number goes straight to the failure screen. That screen's onDestroy
		// reports code -704 with this text to ResponseUtil.
		if (Util.isTelecomNumber(phoneNum)) {
			new Thread(new TelecomCheckRunnable(this)).start();
		} else {
			Intent intent = new Intent(ctx, PayResultActivity.class);
			intent.putExtra("payResult", false);
			intent.putExtra("failureType", PayResultActivity.PAY_FAILED_PHONE_NUM);
			intent.putExtra("codeMsg", ResponseUtil.PAY_STATUS_UNBINDING_TELECOM_NUMBER + ",您的天翼帐号未捆绑中国电信手机号码");
			intent.putExtra("cpInfo", mCpInfo);
			intent.putExtra("outOrderNo", outOrderNo);
			startActivity(intent);
			finish();
		}
	 }

	final void fillContents() {
		if (mChannel == null) {
			return;
		}
		// Only charge types "0" (per use) and "3" (per month) produce a price. For example, price
		// 2 with empName X gives "2元/次（X）". Any other type leaves strPrice null, so setText shows
		// the label alone.
		final int textColor = getResources().getColor(resMap.colorOf("order_sdk_black"));
		mPhoneNumber.setText(mobile);
		String strPrice = null;
		if (mChannel.getChargeType().equals("0")) {
			strPrice = mChannel.getPrice() + "元/次（" + mChannel.getEmpName() + "）";
		} else if (mChannel.getChargeType().equals("3")) {
			strPrice = mChannel.getPrice() + "元/月（" + mChannel.getEmpName() + "）";
		}
		setText(mTotalFee, getString(resMap.stringOf("order_sdk_pay_money")), strPrice, textColor);
		setText(mAppName, getString(resMap.stringOf("order_sdk_app_name")), mChannel.getAppName(), textColor);
		setText(mProvider, getString(resMap.stringOf("order_sdk_pay_provider")), mChannel.getCpName(), textColor);
		setText(mNameOfGood, getString(resMap.stringOf("order_sdk_pay_good")), mChannel.getChannelName(), textColor);
		setText(mPayWay, getString(resMap.stringOf("order_sdk_account_way")), "中国电信话费支付（免短信版）", textColor);
	}

	private void resetViews() {
		// Rebuilding the layout drops every old view, so setupViews must look all of them up
		// again.
		setContentView(resMap.layoutOf("activity_pay_with_net"));
		setupViews();
	}

	private void setupViews() {
		mTotalFee = (TextView) findViewById(resMap.idOf("text_total_pay_fee"));
		mAppName = (TextView) findViewById(resMap.idOf("text_app_name"));
		mProvider = (TextView) findViewById(resMap.idOf("text_provider"));
		mNameOfGood = (TextView) findViewById(resMap.idOf("text_good"));
		mPayWay = (TextView) findViewById(resMap.idOf("text_pay_way"));
		mPhoneNumber = (EditTextWithLabel) findViewById(resMap.idOf("text_pay_phone_number"));
		mPhoneNumber.addTextChangedListener(textWatcher);
		mSendSmsResult = (TextView) findViewById(resMap.idOf("text_send_sms_result"));
		mSmsVerifyCode = (EditText) findViewById(resMap.idOf("editor_sms_verify_code"));
		// Restores the code from before a rotation.
		if (!TextUtils.isEmpty(mSmsCode)) {
			mSmsVerifyCode.setText(mSmsCode);
		}
		mBtnGetSmsCode = (Button) findViewById(resMap.idOf("btn_get_sms_verify_code"));
		mConfirmToPay = (Button) findViewById(resMap.idOf("btn_confirm_to_pay"));
		btnBack = (ImageButton) findViewById(resMap.idOf("imgBtn_back"));
		
		// Keeps the pay button disabled and showing "paying" across a rebuild if a payment is in
		// progress.
		if (mPayStatus == BTN_STATE_PAYING) {
			mConfirmToPay.setEnabled(false);
			mConfirmToPay.setText(resMap.stringOf("order_sdk_paying"));
		} else {
			mConfirmToPay.setEnabled(true);
			mConfirmToPay.setText(resMap.stringOf("order_sdk_confirm_to_pay"));
		}
		
		linearLayout = (LinearLayout)findViewById(resMap.idOf("onto_tips"));
		
		mBtnGetSmsCode.setOnClickListener(this);
		mConfirmToPay.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		// count starts at 60. Any value other than 0 or 60 keeps the get-code button disabled
		// after a rebuild.
		mBtnGetSmsCode.setEnabled(count == 0 || count == 60);
		mSendSmsResult.setVisibility(mMessage == null ? View.GONE : View.VISIBLE);
		mSendSmsResult.setText(mMessage);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
		layoutParams.bottomMargin =  mMessage == null ? 20 : 10;
		linearLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Appends info after the label and colors only the info part. With a 5-character label, the
	 * span covers index 5 to the end. An empty or null info shows the label uncolored.
	 */
	private void setText(TextView view, String show, String info, int color) {
		if (TextUtils.isEmpty(info)) {
			view.setText(show);
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(show);
		builder.append(info);
		builder.setSpan(new ForegroundColorSpan(color), show.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		view.setText(builder);
	}
	
	private TextWatcher textWatcher = new PhoneTextWatcher(this);
	
	public void onClick(View view) {
		// View ids are resolved by name through resMap, so they are compared with if/else rather
		// than a switch on constants.
		if (resMap.idOf("imgBtn_back") == view.getId()) {
			// The back button reports the same way as onBackPressed.
			ResponseUtil.getInstance().onResult(mCodeMsg);
			finish();
		} else if (resMap.idOf("btn_confirm_to_pay") == view.getId()) {
			confirmPay();
		} else if (resMap.idOf("btn_get_sms_verify_code") == view.getId()) {
			sendCode();
		}
	}

	private void confirmPay() {
		// Reads the number from the field each time, so edits after fillContents count.
		mobile = mPhoneNumber.getText();
		if (TextUtils.isEmpty(mobile) || !Util.isTelecomNumber(mobile)) {
			mMessage = "请输入正确的天翼手机号码";
			mSendSmsResult.setText(mMessage);
			mSendSmsResult.setVisibility(View.VISIBLE);
			return;
		}
		
		String smsCode = mSmsVerifyCode.getText().toString();
		// An empty otid blocks payment the same way a missing code does.
		if (TextUtils.isEmpty(otid) || TextUtils.isEmpty(smsCode)) {
			mSendSmsResult.setText("请输入验证码");
			mSendSmsResult.setVisibility(View.VISIBLE);
			mMessage = mSendSmsResult.getText().toString();
			return;
		}
		if (!Util.isNetworkAvailable(ctx)) {
			mSendSmsResult.setText("网络连接错误");
			mSendSmsResult.setVisibility(View.VISIBLE);
			mMessage = mSendSmsResult.getText().toString();
			return;
		}
		
		if (mChannel == null) {
			Toast.makeText(ctx, "没有渠道信息，请重新开始", Toast.LENGTH_SHORT).show();
			return;
		}
		// From here on, the button state and the stored code must be saved before the thread
		// starts, so that a rotation during payment restores them.
		mSendSmsResult.setVisibility(View.INVISIBLE);
		mMessage = null;
		mPayStatus = BTN_STATE_PAYING;
		mConfirmToPay.setEnabled(false);
		mConfirmToPay.setText(resMap.stringOf("order_sdk_paying"));
		
		this.mSmsCode = smsCode;
		new Thread(new PayRunnable(this, smsCode)).start();
		
		// Message 2 fires one second after the payment thread starts.
		mHandler.sendEmptyMessageDelayed(2, 1000);
	}
	
	/**
	 * Falls back to "70003,支付请求处理中" when the query throws or still returns 70003. Otherwise it
	 * returns "status,msg", for example "0,ok" for status 0 with msg "ok". This matches the
	 * "code,text" form that ResponseUtil.onResult parses.
	 */
	final String getOrderStatus() {
		String status = "70003,支付请求处理中";
		try {
			JSONObject json = Order.getOrderStatus(otid, "v1.0");
			if (70003 != json.getInt("status")) {
				status = json.getInt("status") +"," + json.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Can be called from a worker thread; the view work is posted to the UI thread.
	 */
	final void displayPayResult(boolean paySuccess, boolean paySuccessWithTimeout, String failTips) {
		runOnUiThread(new DisplayResultRunnable(this, paySuccess, failTips, paySuccessWithTimeout));
	}

	private void sendCode() {
		mobile = mPhoneNumber.getText();
		if (TextUtils.isEmpty(mobile) || !Util.isTelecomNumber(mobile)) {
			mMessage = "请输入正确的天翼手机号码";
			mSendSmsResult.setText(mMessage);
			mSendSmsResult.setVisibility(View.VISIBLE);
			return;
		}
		
		// Disabled before the thread starts so the code cannot be requested twice.
		mBtnGetSmsCode.setEnabled(false);

		new Thread(new SendCodeRunnable(this)).start();
		//倒计时
		mHandler.sendEmptyMessageDelayed(1, this.count);
	}
	
	/**
	 * Safe to call from SendCodeRunnable's thread because the update is posted to the UI thread.
	 */
	final void updateSmsCodeViews(boolean success, String message) {
		runOnUiThread(new UpdateSmsRunnable(this, success, message));
	}

	private void init(String cpId, String cpSecret, boolean needLogin, String channelId) {
		// Authorizer and Order are both set up against the application context. This has to happen
		// before login or any Order query.
		Authorizer.init(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_SECRET");
		Order.init(getApplicationContext(), cpId, cpSecret, needLogin, channelId);
	}
	
	//未发起支付时回调的状态码和信息
	String mCodeMsg = ResponseUtil.PAY_STATUS_UNCOMMIT_ORDER + ",未发起支付";
	//支付按钮状态值
	private final int BTN_STATE_IDLE = 1;
	/**
	 * Read by setupViews to decide how the pay button looks after a rebuild.
	 */
	private final int BTN_STATE_PAYING = 2;
	private int mPayStatus = BTN_STATE_IDLE;
	int count = 60;
	
	/**
	 * Receives the countdown (1) and polling (2) messages; onDestroy clears them.
	 */
	Handler mHandler = new PayInfoHandler(this);
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reacts only to a real switch between landscape and portrait. The layout is rebuilt and
		// then refilled, because fillContents needs the fresh views.
		if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		        && mCurrentOrientation != newConfig.orientation) {
			mCurrentOrientation = newConfig.orientation;
			resetViews();
			fillContents();
		}
	}
}
