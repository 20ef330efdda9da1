// Stand-in for the Alipay SDK's PayTask (billing): takes no payment. pay() answers "user
// cancelled" (resultStatus 6001) unless a test set another answer with setTestResult.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask
{
	public static final String UNPAID_RESULT = "resultStatus={6001};memo={用户中途取消};result={}";

	private static String testResult;

	private static String lastOrderInfo;

	public PayTask(Activity activity)
	{
	}

	/** Test hook: the answer pay() gives from now on; null restores the unpaid answer. */
	public static synchronized void setTestResult(String result)
	{
		testResult = result;
	}

	/** Test hook: the order info passed to the last pay() call, or null. */
	public static synchronized String getLastOrderInfo()
	{
		return lastOrderInfo;
	}

	/**
	 * Returns at once with no Alipay screen; the real call blocks until the payment ends.
	 */
	public String pay(String orderInfo)
	{
		synchronized (PayTask.class)
		{
			lastOrderInfo = orderInfo;
			return testResult != null ? testResult : UNPAID_RESULT;
		}
	}
}
