package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.bm.zhengpinmao.activity.CheckOutActivity;
import com.bm.zhengpinmao.activity.CheckoutNextActivity;
import com.bm.zhengpinmao.activity.MyOrderActivity;
import com.bm.zhengpinmao.activity.PayResultActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.Order;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

/** The cashier's totals from the server; Alipay and UnionPay end not paid, cash on delivery is accepted. */
public class OrderCashierTest extends OrderTestBase {

	@After
	public void restoreBilling() {
		PayTask.setTestResult(null);
		PayActivity.setTestResult(null);
		System.clearProperty("alipay.rsa_private");
	}

	private CheckOutActivity cashier;
	private List<Order> orders;

	private void checkOut() {
		putInCart(501, 1, 1, 1); // shop 1: 2888
		putInCart(502, 3, 4, 2); // shop 2: 2 x 599 and 2 x 10 freight
		cashier = checkOutCart();
		// The cashier's intent carries the orders that submitting created, one per shop, in the
		// order that held(0) and held(1) use.
		orders = (List<Order>) cashier.getIntent().getSerializableExtra("actualPay");
	}

	/**
	 * Looks the order up in the backend by number, so the test sees the server's current state
	 * rather than the copy the intent carried; null if no number matches.
	 */
	private Store.Order held(int i) {
		return order(orders.get(i).orderNumber);
	}

	/** The payment screen that the cashier opens for the way chosen. */
	private CheckoutNextActivity payOnline(int way) {
		pay(cashier, way);
		return next(cashier, CheckoutNextActivity.class);
	}

	/** What the result screen that the payment opens says. */
	private String result(CheckoutNextActivity from) {
		// The result screen is started only after the payment answers, so wait until some activity
		// has been started before building it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return text(next(from, PayResultActivity.class), R.id.tv_result);
	}

	private String says(int id) {
		return cashier.getString(id);
	}

	/** Runs the UnionPay plug-in stand-in on the transaction the server issued and hands its answer back. */
	private void runUnionPay(CheckoutNextActivity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent plugin = shadowOf(from).getNextStartedActivity();
		// The transaction number handed to the plug-in must be the one the server stored on the
		// first order.
		assertEquals(held(0).tn, plugin.getStringExtra("tn"));
		PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
		// Feeds the plug-in's result code and intent back to the payment screen as if the plug-in
		// had returned.
		shadowOf(from).receiveResult(plugin, shadowOf(payActivity).getResultCode(), shadowOf(payActivity).getResultIntent());
	}

	@Test
	public void onlinePaymentsEndUnpaidAndCashOnDeliveryIsAccepted() throws Exception {
		checkOut();
		// Worked totals: shop 1 gives 2888 and shop 2 gives 2 x 599 + 2 x 10 = 1218, so the price
		// is 4106.0, the goods alone are 2888 + 1198 = 4086.0, and the count is 1 + 2 = 3.
		assertEquals("￥ 4106.0", text(cashier, R.id.tv_price));
		assertEquals("商品总金额: 4086.0", text(cashier, R.id.tv_total_fee));
		assertEquals("3", text(cashier, R.id.tv_count));

		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair(); // a throw-away merchant key
		// The private key goes in as Base64 of its encoded form, so the signature the app makes
		// can be checked below against the matching public key.
		System.setProperty("alipay.rsa_private", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
		CheckoutNextActivity alipay = payOnline(R.id.ll_zhifubao);
		alipay.findViewById(R.id.btn_submit).performClick();
		assertEquals(says(R.string.result_err), result(alipay));
		String payInfo = PayTask.getLastOrderInfo();
		// Everything before the sign field is the signed content; both orders' numbers are joined
		// with a bar into one Alipay order.
		String info = payInfo.substring(0, payInfo.indexOf("&sign=\""));
		assertTrue(info.contains("&total_fee=\"4106.0\""));
		assertTrue(info.contains("orderNos=" + orders.get(0).orderNumber + "|" + orders.get(1).orderNumber + "\""));
		Signature verify = Signature.getInstance("SHA1WithRSA");
		verify.initVerify(keys.getPublic());
		verify.update(info.getBytes("UTF-8"));
		// The signature starts 7 characters after the content, the length of &sign=", and ends
		// before the sign_type field; it is URL-encoded Base64, so it is decoded twice before it
		// is verified.
		String sign = payInfo.substring(info.length() + 7, payInfo.indexOf("\"&sign_type=\"RSA\""));
		assertTrue(verify.verify(Base64.getDecoder().decode(URLDecoder.decode(sign, "UTF-8"))));

		CheckoutNextActivity union = payOnline(R.id.ll_yinlian);
		union.findViewById(R.id.btn_submit).performClick();
		runUnionPay(union);
		assertEquals(says(R.string.result_err), result(union));
		// A failed UnionPay answer leaves the first order in state 1, and both orders share one
		// transaction number.
		assertEquals(1, held(0).payStatus);
		assertEquals(held(0).tn, held(1).tn);

		// Cash on delivery opens no payment screen: the cashier itself starts the result screen,
		// and both orders move to state 5.
		pay(cashier, R.id.ll_huodao);
		waitFor(() -> shadowOf(cashier).peekNextStartedActivity() != null);
		PayResultActivity done = next(cashier, PayResultActivity.class);
		assertEquals(says(R.string.result_hd), text(done, R.id.tv_result));
		assertEquals(5, held(0).payStatus);
		assertEquals(5, held(1).payStatus);
		// The result screen's order button opens my orders with 1 as the tab extra.
		done.findViewById(R.id.btn_order).performClick();
		Intent mine = shadowOf(done).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(1, mine.getIntExtra("UserCheack", 0));
	}

	@Test
	public void paidAnswersShowPaidAndFailuresAreReported() {
		checkOut();
		// Pressing ok with no way selected only shows a toast; cancel then closes the dialog
		// without starting any screen.
		cashier.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // no way chosen
		waitFor(() -> "请选择付款方式".equals(ShadowToast.getTextOfLatestToast()));
		ShadowDialog.getLatestDialog().findViewById(R.id.calcel).performClick();
		waitFor(() -> true);
		assertNull(shadowOf(cashier).getNextStartedActivity());

		PayTask.setTestResult("resultStatus={9000};memo={};result={}");
		CheckoutNextActivity alipay = payOnline(R.id.ll_zhifubao);
		alipay.findViewById(R.id.btn_submit).performClick();
		assertEquals(says(R.string.result_ok), result(alipay));

		PayActivity.setTestResult("success");
		CheckoutNextActivity union = payOnline(R.id.ll_yinlian);
		union.findViewById(R.id.btn_submit).performClick();
		runUnionPay(union);
		assertEquals(says(R.string.result_ok), result(union));

		// When the server fails to issue a transaction, the payment screen shows a toast and never
		// starts the plug-in.
		backend.fail("unionPay");
		union = payOnline(R.id.ll_yinlian);
		union.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "订单信息获取失败, 请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(union).getNextStartedActivity());

		alipay = payOnline(R.id.ll_zhifubao); // Alipay after UnionPay: still its own form of the order numbers
		alipay.findViewById(R.id.btn_submit).performClick();
		assertEquals(says(R.string.result_ok), result(alipay));
		assertTrue(PayTask.getLastOrderInfo().contains("orderNos=" + orders.get(0).orderNumber + "|" + orders.get(1).orderNumber + "\""));

		held(1).payStatus = 4; // cancelled meanwhile: the server refuses cash on delivery
		pay(cashier, R.id.ll_huodao);
		waitFor(() -> "数据异常, 请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(cashier).getNextStartedActivity());
		// The refusal also leaves the still-open first order in state 1, so cash on delivery is
		// not applied to part of the checkout.
		assertEquals(1, held(0).payStatus);
	}
}
