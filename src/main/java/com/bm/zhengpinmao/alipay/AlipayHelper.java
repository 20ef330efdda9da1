/*
 * Builds and signs the order string handed to the Alipay mobile payment SDK. getOrderInfo lays out
 * the fields in a fixed order, sign produces a base64 RSA signature over that exact text, and
 * getSignType gives the sign_type pair ready to append. The signature covers the text byte for
 * byte, so the string must not change after it is signed. Merchant values come from system
 * properties, and an unset one leaves its field empty between the quotes.
 */
package com.bm.zhengpinmao.alipay;

import android.util.Base64;

import com.bm.zhengpinmao.utils.constant.Urls;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝订单信息的拼接与签名（移动支付 mobile.securitypay.pay）。
 * The merchant data are settings, not shipped: Java system properties alipay.partner (合作者身份ID),
 * alipay.seller (收款支付宝账号) and alipay.rsa_private (商户私钥, PKCS#8, base64).
 */
public class AlipayHelper {

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * 服务器异步通知页面路径; the order numbers ("|"-separated) tell the server which orders were
	 * paid.
	 */
	public static String getNotifyUrl(String orderNos) {
		// The order numbers are appended unencoded, so "A|B" yields ...?orderNos=A|B.
		return Urls.ROOT_URL + "/app/alipayNotify.htm?orderNos=" + orderNos;
	}

	/**
	 * 创建订单信息: key="value" pairs joined by &. A null outTradeNo gets a generated one.
	 */
	public static String getOrderInfo(String subject, String body, String price, String notifyUrl,
			String outTradeNo) {
		if (outTradeNo == null) {
			// A generated number is used when the caller has none to pass.
			outTradeNo = getOutTradeNo();
		}
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + System.getProperty("alipay.partner", "") + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + System.getProperty("alipay.seller", "") + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";
		// Every value is wrapped in double quotes as given, without escaping, and the keys keep
		// this fixed order.
		return orderInfo;
	}

	/**
	 * 对订单信息进行RSA签名 (base64). Empty when no merchant key is set, or when the key cannot be
	 * used.
	 */
	public static String sign(String content) {
		String privateKey = System.getProperty("alipay.rsa_private", "");
		if (privateKey.length() == 0) {
			return "";
		}
		try {
			// The property holds the PKCS#8 key in base64. Decoding and key creation throw on a
			// malformed value, and the catch below turns that into an empty signature.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, so it can sit inside the pay string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 签名方式, as the pay string takes it.
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 商户订单号: MMddHHmmss plus five random digits.
	 */
	private static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.US);
		// Ten time digits are followed by a zero-padded random part: a draw of 42 gives the suffix
		// 00042, making a 15-character number.
		return format.format(new Date()) + String.format(Locale.US, "%05d", new Random().nextInt(100000));
	}
}
