/*
 * Turns numeric status codes into display text, with one table for registration-style requests and
 * one for call attempts. Most text comes from the app's string resources through the given
 * Context. Both methods fall back to a fixed message with the code appended when no case sets a
 * text. The same code can give different text in each method, as with 401 and 403.
 */
package com.dalvinix.utils;

import android.content.Context;

import com.cloudrtc.R;

public class ReturnCode {

	/**
	 * Needs a non-null Context, because every resource case dereferences it. Codes 401 and 404
	 * share one string. Code 450 returns a fixed literal instead of a resource, so its text does
	 * not follow the app's resource strings.
	 */
	public static String showReqStatus(int code, Context ctx) {
		String status = null;
		switch (code) {
		case -1:
			status = ctx.getResources().getString(R.string.netnouse);	
			break;
		case 0:
			status = ctx.getResources().getString(R.string.norep);
			break;
		case 200:
			status = ctx.getResources().getString(R.string.regsucss);
			break;
		case 502:
			status = ctx.getResources().getString(R.string.network_not_connected);
			break;
		case 503:
			status = ctx.getResources().getString(R.string.service_unavailability);
			break;
		case 401:
			status = ctx.getResources().getString(R.string.noexist);	
			break;
		case 403:
			status = ctx.getResources().getString(R.string.wrongnp);
			break;
		case 407:
			status = ctx.getResources().getString(R.string.proxynocard);
			break;
		case 404:
			status = ctx.getResources().getString(R.string.noexist);	
			break; 
		case 606:
			status = ctx.getResources().getString(R.string.notallowreg);
			break;
		case 250:
			status = ctx.getResources().getString(R.string.donotdisturb);
			break;
		case 450:
			status = "ClientId 错误";
			break;
		case 701:
			status = ctx.getResources().getString(R.string.logout_success);
			break;
		case 100:
			status = ctx.getResources().getString(R.string.doing);
			break;
		case 99:
			status = ctx.getResources().getString(R.string.sucss);
			break;

		default:
			break;
		}
		// Unlisted codes leave status null and reach this branch. For example, code 302 yields the
		// fixed prefix followed by "302".
		if (status == null) {
			return "未知原因：错误码 " + code; 
		} else {
			return status;
		}
	}
	
	/**
	 * Has the same shape as showReqStatus but a separate table. Codes 502 and 503 reuse the same
	 * strings as there, while 401, 403, 404 and 407 map to call-specific strings.
	 */
	public static String showCallReqStatus(int code, Context ctx) {
		String status = null;
		switch (code) {
		case 400:
			status = ctx.getResources().getString(R.string.call_result_wrong_req);
			break;
		case 401:
			status = ctx.getResources().getString(R.string.call_result_data_wrong);
			break;
		case 403:
			status = ctx.getResources().getString(R.string.call_result_auth_wrong);
			break;
		case 404:
			status = ctx.getResources().getString(R.string.call_result_noexist_regist);
			break;
		case 408:
			status = ctx.getResources().getString(R.string.call_result_time_out);
			break;
		case 405:
			status = ctx.getResources().getString(R.string.call_result_noallow_call);
			break;
		case 407:
			status = ctx.getResources().getString(R.string.call_result_proserver_fail);
			break;
		case 503:
			status = ctx.getResources().getString(R.string.service_unavailability);
			break;
		case 480:
			status = ctx.getResources().getString(R.string.call_result_not_conned);
			break;
		case 477:
			// Returns the code itself as text instead of a resource string.
			status = "477";
			break;
		case 600:
			status = ctx.getResources().getString(R.string.call_result_disturb);
			break;
		case 415:
			status = ctx.getResources().getString(R.string.call_result_nosupport_media);
			break;
		case 502:
			status = ctx.getResources().getString(R.string.network_not_connected);
			break;
		case 500:
			status = ctx.getResources().getString(R.string.call_result_internal_error);
			break;
		case 603:
			status = ctx.getResources().getString(R.string.call_result_other_line);
			break;
		case 486:
			status = ctx.getResources().getString(R.string.call_result_busy);
			break;
		case 487:
			status = ctx.getResources().getString(R.string.call_result_reqterminated);
			break;

		default:
			break;
		}
		if (status == null) {
			return "未知原因：错误码 " + code; 
		} else {
			return status;
		}
	}

}
