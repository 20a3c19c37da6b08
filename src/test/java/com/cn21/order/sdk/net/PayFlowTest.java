/*
 * Runs the SDK's pay screens under Robolectric against a loopback order server on the port of the
 * order_sdk_server_url resource, and sign-in answers whatever account Authorizer.setAccount last
 * set. Each test opens PayInfoActivity through open(), drives it with clicks, a broadcast SMS and
 * the main looper's clock, and checks the screens it shows and the results reaching the host
 * listener. Helpers build on one another: codeDelivered opens the order and fills the code from
 * the delivered SMS, committed pays with it, and next follows the one screen that replaced an
 * activity.
 */
package com.cn21.order.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import cn.com.chinatelecom.account.lib.apk.UserInfo;
import cn.com.chinatelecom.account.lib.ct.Authorizer;

import com.cn21.order.sdk.R;
import com.cn21.order.sdk.net.util.EditTextWithLabel;
import com.cn21.order.server.OrderServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
	/**
	 * Passes isTelecomNumber through its 189 prefix.
	 */
	static final String MOBILE = "18912345678";
	Context app = RuntimeEnvironment.getApplication();
	OrderServer server;
	final List<String> results = new ArrayList<String>();
	/**
	 * Each call adds "result,extra" and marks one made off the main thread, so the exact list
	 * checks also prove delivery on the main looper.
	 */
	final OnPayResult listener = new OnPayResult() {
		public void onResult(int result, String extra) {
			results.add(result + "," + extra + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
		}
	};

	@Before
	public void setUp() throws Exception {
		// The server takes the port of the SDK's own server address, so Order's requests reach it;
		// setUp adds only channel cp1/ch1.
		server = new OrderServer(new URL(app.getString(R.string.order_sdk_server_url)).getPort());
		server.addChannel("cp1", "ch1", new JSONObject().put("chargeType", "0").put("price", "2").put("empName", "金币")
				.put("appName", "消消乐").put("cpName", "天翼游戏").put("channelName", "100金币"));
		ResponseUtil.getInstance().registerListener(listener);
		// Sign-in fails unless a test sets an account.
		Authorizer.setAccount(null);
	}

	@After
	public void tearDown() {
		ResponseUtil.getInstance().unregisterListener(listener);
		server.stop();
	}

	/**
	 * Starts the pay screen as a host would: a CpInfo for cp1 with the given login flag and
	 * channel, out order number out1 and a mobile that may be null; setup() takes it through
	 * create, start and resume.
	 */
	ActivityController<PayInfoActivity> open(boolean needLogin, String channelId, String mobile) {
		CpInfo cpInfo = new CpInfo();
		cpInfo.cpId = "cp1";
		cpInfo.needLogin = needLogin;
		cpInfo.channelId = channelId;
		Intent intent = new Intent(app, PayInfoActivity.class).putExtra("cpInfo", cpInfo).putExtra("outOrderNo", "out1").putExtra("mobile", mobile);
		return Robolectric.buildActivity(PayInfoActivity.class, intent).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, a second of Robolectric's clock at a time, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The sleep gives worker threads time for their HTTP round trip, and each idled second
		// also fires delayed messages such as countdown ticks and status polls; 300 rounds of 10
		// ms is about 3 s of sleeping before the test fails.
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 300);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	static void waitForText(final Activity activity, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		});
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The one screen that the activity opened in its own place. */
	static <T extends Activity> ActivityController<T> next(final Activity activity, Class<T> type) throws Exception {
		// One-element array so the anonymous Callable can hand the intent out.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// The old screen must be finishing, and no second start may be queued after the one found.
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Builds the new screen from that very intent, so it sees exactly the extras the old
		// screen passed.
		return Robolectric.buildActivity(type, next[0]).setup();
	}

	static PayInfoActivity showsOrder(ActivityController<PayInfoActivity> controller) throws Exception {
		PayInfoActivity activity = controller.get();
		// The fee line appears once the channel query has filled the screen; its texts come from
		// setUp's channel, e.g. price 2 and empName 金币 give 2元/次（金币）.
		waitForText(activity, R.id.text_total_pay_fee, "支付金额：2元/次（金币）");
		assertEquals("应用名称：消消乐", text(activity, R.id.text_app_name));
		assertEquals("服务提供商：天翼游戏", text(activity, R.id.text_provider));
		assertEquals("商品名称：100金币", text(activity, R.id.text_good));
		assertEquals("支付方式：中国电信话费支付（免短信版）", text(activity, R.id.text_pay_way));
		return activity;
	}

	/** Taps get-code and delivers the stand-in's SMS as a GSM SMS-DELIVER PDU in UCS-2. */
	PayInfoActivity codeDelivered() throws Exception {
		PayInfoActivity activity = showsOrder(open(false, "ch1", MOBILE));
		activity.findViewById(R.id.btn_get_sms_verify_code).performClick();
		// The button is disabled at the tap, before the server has answered.
		assertFalse(activity.findViewById(R.id.btn_get_sms_verify_code).isEnabled());
		waitForText(activity, R.id.text_send_sms_result, "验证码已发送至" + MOBILE);
		byte[] body = server.smsTo(MOBILE).getBytes("UTF-16BE");
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The last header byte is body.length, the byte count of the UCS-2 text that follows; the
		// (byte) cast keeps only 8 bits, so the text must stay within 255 bytes.
		pdu.write(new byte[] {0, 4, 4, (byte) 0x81, 0x01, 0x56, 0, 8, 0x62, 0x21, 0x21, 0, 0, 0, 0, (byte) body.length});
		pdu.write(body);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
		// idle() delivers the broadcast on the main looper.
		idle();
		// Stripping all but digits leaves just the code, the only digits in the server's SMS text.
		assertEquals(server.smsTo(MOBILE).replaceAll("\\D", ""), text(activity, R.id.editor_sms_verify_code));
		return activity;
	}

	PayInfoActivity committed() throws Exception {
		final PayInfoActivity activity = codeDelivered();
		activity.findViewById(R.id.btn_confirm_to_pay).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the message PayRunnable stores once the server accepts the pay; the
				// order stays 70003 until a test sets it.
				return activity.mCodeMsg.equals("-702,支付订单已提交");
			}
		});
		return activity;
	}

	@Test
	public void showsTheOrderAlsoAfterARotation() throws Exception {
		ActivityController<PayInfoActivity> controller = open(false, "ch1", MOBILE);
		PayInfoActivity activity = showsOrder(controller);
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// controller.get() returns a new instance if the change recreates the activity, so
		// assertSame checks that the same screen survives the rotation and still shows the order.
		controller.configurationChange(config);
		assertSame(activity, showsOrder(controller));
	}

	@Test
	public void refusesOtherNumbersAMissingMobileAndNoNetwork() throws Exception {
		// A 138 number fails the telecom check and goes straight to the failure screen.
		PayResultActivity result = next(open(false, "ch1", "13812345678").get(), PayResultActivity.class).get();
		assertEquals("您的天翼帐号未捆绑中国电信手机号码", text(result, R.id.text_failed_tips));

		// No mobile and no sign-in: a toast, and the screen stays open.
		assertFalse(open(false, "ch1", null).get().isFinishing());
		assertEquals("不登录天翼帐号时必须提供订购手机号", ShadowToast.getTextOfLatestToast());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the screen closes at once.
		assertTrue(open(false, "ch1", MOBILE).get().isFinishing());
	}

	@Test
	public void backReportsNotPaidOnceOnTheMainThread() throws Exception {
		// The listener is registered a second time, and another removes itself while being
		// notified; the list must still hold one result.
		ResponseUtil.getInstance().registerListener(listener);
		ResponseUtil.getInstance().registerListener(new OnPayResult() {
			public void onResult(int result, String extra) {
				ResponseUtil.getInstance().unregisterListener(this);
			}
		});
		PayInfoActivity activity = open(false, "ch1", MOBILE).get();
		activity.findViewById(R.id.imgBtn_back).performClick();
		assertTrue(activity.isFinishing());
		idle();
		assertEquals(Arrays.asList("-703,未发起支付"), results);
	}

	@Test
	public void fillsTheSmsCodeAndCountsDown() throws Exception {
		TextView button = (TextView) codeDelivered().findViewById(R.id.btn_get_sms_verify_code);
		assertTrue(button.getText().toString().matches("\\d+秒后重新获取"));
		assertFalse(button.isEnabled());
		// Sixty seconds of looper time runs every remaining tick, so the button is back with its
		// default text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(button.isEnabled());
		assertEquals("获取验证码", button.getText().toString());
	}

	@Test
	public void refusesWrongNumbersAndShowsFailedRequests() throws Exception {
		// Channel "none" was never added, so the channel query fails and the server's 1001 msg
		// shows.
		PayInfoActivity activity = open(false, "none", MOBILE).get();
		waitForText(activity, R.id.text_send_sms_result, "渠道不存在");
		final TextView button = (TextView) activity.findViewById(R.id.btn_get_sms_verify_code);
		EditTextWithLabel phone = (EditTextWithLabel) activity.findViewById(R.id.text_pay_phone_number);
		// 139 fails the local check: no request is sent and the button stays enabled.
		phone.setText("13912345678");
		button.performClick();
		assertEquals("请输入正确的天翼手机号码", text(activity, R.id.text_send_sms_result));
		assertTrue(button.isEnabled());

		phone.setText("18900000000");
		// Changing the number clears the message through the text watcher.
		assertEquals(null, activity.mMessage);
		button.performClick();
		// This number passes the check, so the request goes out, fails on the unknown channel and
		// re-enables the button.
		assertFalse(button.isEnabled());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return button.isEnabled();
			}
		});
		assertEquals("渠道不存在", text(activity, R.id.text_send_sms_result));
	}

	@Test
	public void paysAndReportsToTheHost() throws Exception {
		PayInfoActivity activity = committed();
		// Marks the order paid on the server; the next status poll ends on the result screen.
		server.setStatus(activity.otid, 0, "支付成功");
		ActivityController<PayResultActivity> result = next(activity, PayResultActivity.class);
		assertEquals("支付成功", text(result.get(), R.id.text_pay_result));
		assertEquals(MOBILE, text(result.get(), R.id.text_pay_phone_number));
		assertEquals("2", text(result.get(), R.id.text_pay_fee));
		// Confirming and then destroying the result screen reports the server's status and msg to
		// the host.
		result.get().findViewById(R.id.btn_confirm_or_repay).performClick();
		result.destroy();
		idle();
		assertEquals(Arrays.asList("0,支付成功"), results);
	}

	@Test
	public void paymentNeedsTheRightCode() throws Exception {
		PayInfoActivity activity = codeDelivered();
		activity.mSmsVerifyCode.setText("");
		activity.findViewById(R.id.btn_confirm_to_pay).performClick();
		// An empty code is refused on the screen without a request.
		assertEquals("请输入验证码", text(activity, R.id.text_send_sms_result));

		activity.mSmsVerifyCode.setText("000000");
		// A wrong code gets 1003 from the server and the pay screen is replaced by the failure
		// screen.
		activity.findViewById(R.id.btn_confirm_to_pay).performClick();
		assertEquals("验证码错误", text(next(activity, PayResultActivity.class).get(), R.id.text_failed_tips));
	}

	@Test
	public void unpaidOrderEndsAsCommitted() throws Exception {
		// Nobody pays, so the polls run out and the result screen shows the order as committed.
		ActivityController<PayResultActivity> result = next(committed(), PayResultActivity.class);
		assertEquals("订单已提交", text(result.get(), R.id.text_pay_result));
		result.destroy();
		idle();
		assertEquals(Arrays.asList("-702,支付订单已提交"), results);
	}

	@Test
	public void backWhilePayingReportsCommitted() throws Exception {
		// Back after the server accepted the pay reports the committed message instead of -703.
		committed().onBackPressed();
		idle();
		assertEquals(Arrays.asList("-702,支付订单已提交"), results);
	}

	@Test
	public void signsInAndShowsTheOrder() throws Exception {
		Authorizer.setAccount(new UserInfo(MOBILE));
		// With needLogin and a 189 account, the order opens for the account's mobile although the
		// intent has none.
		showsOrder(open(true, "ch1", null));
	}

	@Test
	public void retriesTheOrderWithATelecomAccount() throws Exception {
		Authorizer.setAccount(new UserInfo("13812345678"));
		// A 138 account fails first; the retry button signs in again and reopens the pay screen
		// for the new account.
		PayResultActivity result = next(open(true, "ch1", null).get(), PayResultActivity.class).get();
		assertEquals("您的天翼帐号未捆绑中国电信手机号码", text(result, R.id.text_failed_tips));
		Authorizer.setAccount(new UserInfo(MOBILE));
		result.findViewById(R.id.btn_confirm_or_repay).performClick();
		showsOrder(next(result, PayInfoActivity.class));
	}

	@Test
	public void failedSignInClosesAndReportsNotPaid() throws Exception {
		// No account set, so sign-in fails; the screen closes and reports not paid.
		final PayInfoActivity activity = open(true, "ch1", null).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("-703,未发起支付"), results);
	}
}
