/*
 * Pulls the resultStatus value out of a raw pay result. The other parts are read past and not
 * kept, and an empty input leaves the status null.
 */
package com.bm.zhengpinmao.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果: parses what PayTask.pay returns, resultStatus={..};memo={..};result={..}.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	/**
	 * 9000 paid, 8000 waiting for confirmation, 6001 cancelled, anything else failed.
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "resultStatus={" and the last "}", so resultStatus={9000} yields
		// 9000.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}
}
