/*
 * Turns a Volley error into a user-facing message from the app resources. getMessage checks the
 * type in a fixed order: timeout first, then server or auth failures, then network failures, else
 * a generic message. Server and auth failures go through handleServerError, the only path that can
 * return text taken from the response body rather than a resource string.
 */
package com.bm.zhengpinmao.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VolleyErrorHelper {

	public static String getMessage(Object error, Context context) {

		if (error instanceof TimeoutError) {
			return context.getResources().getString(
					R.string.general_server_down);
		}

		else if (isServerProblem(error)) {

			return handleServerError(error, context);
		} else if (isNetworkProblem(error)) {
			return context.getResources().getString(
					R.string.general_no_internet);
		}
		return context.getResources().getString(R.string.general_error);
	}

	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	private static String handleServerError(Object err, Context context) {
		// The cast holds because only ServerError and AuthFailureError reach here, and both are
		// Volley errors.
		VolleyError error = (VolleyError) err;

		NetworkResponse response = error.networkResponse;

		if (response != null) {
			// For these three statuses the body, decoded with the platform default charset, is
			// read as a flat JSON object of strings. A body of {"error":"bad code"} yields "bad
			// code". Every other status maps to the server-down message.
			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:
				try {
					Map<String, String> result = (new Gson()).fromJson(
							new String(response.data),
							new TypeToken<Map<String, String>>() {
							}.getType());

					if (result != null && result.containsKey("error")) {
						return result.get("error");
					}

				} catch (Exception e) {
					// A body that is not a flat map of strings lands here and falls through to the
					// generic message.
					e.printStackTrace();
				}

				return context.getResources().getString(R.string.general_error);

			default:
				return context.getResources().getString(
						R.string.general_server_down);
			}
		}
		return context.getResources().getString(R.string.general_error);
	}

}
