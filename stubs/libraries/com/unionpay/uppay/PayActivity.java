// Stand-in for the UnionPay plug-in's PayActivity (billing): takes no payment. It returns the
// extra "pay_result" = "cancel" and finishes, unless a test set another answer with setTestResult.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity
{
	private static String testResult;

	/** Test hook: the pay_result given from now on ("success", "fail"); null restores "cancel". */
	public static synchronized void setTestResult(String result)
	{
		testResult = result;
	}

	private static synchronized String result()
	{
		return testResult != null ? testResult : "cancel";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", result());
		setResult(RESULT_OK, data);
		finish();
	}
}
