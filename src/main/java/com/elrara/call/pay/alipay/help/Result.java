/*
 * Splits an SDK answer on ";" and keeps the text inside the braces of its resultStatus, memo and
 * result parts. The status code is looked up in a fixed table to get its text, and any code
 * missing from the table gives 其他错误.
 */
package com.elrara.call.pay.alipay.help;

import java.util.HashMap;
import java.util.Map;

/**
 * An Alipay SDK answer: resultStatus={...};memo={...};result={...}.
 */
public class Result {
	private static final Map<String, String> sResultStatus = new HashMap<String, String>();

	static {
		sResultStatus.put("9000", "操作成功");
		sResultStatus.put("4000", "系统异常");
		sResultStatus.put("4001", "数据格式不正确");
		sResultStatus.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sResultStatus.put("4004", "该用户已解除绑定");
		sResultStatus.put("4005", "绑定失败或没有绑定");
		sResultStatus.put("4006", "订单支付失败");
		sResultStatus.put("4010", "重新绑定账户");
		sResultStatus.put("6000", "支付服务正在进行升级操作");
		sResultStatus.put("6001", "用户中途取消支付操作");
		sResultStatus.put("7001", "网页支付失败");
	}

	/**
	 * These start as empty strings rather than null, so a null answer or a missing part still
	 * leaves every getter with a non-null value.
	 */
	private String rs = "";
	private String memo = "";
	private String result = "";

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus must be tested before result, because "resultStatus" also starts with
			// "result". In the other order, the status would land in result.
			if (part.startsWith("resultStatus")) {
				rs = value(part);
			} else if (part.startsWith("memo")) {
				memo = value(part);
			} else if (part.startsWith("result")) {
				result = value(part);
			}
		}
	}

	/** "key={value}" -> value */
	private static String value(String part) {
		// Example: "memo={ok}" gives start 4 and end 8, so substring(6, 8) is "ok". A part without
		// "={", or with no "}" after it, gives "".
		int start = part.indexOf("={");
		int end = part.lastIndexOf("}");
		return start < 0 || end < start ? "" : part.substring(start + 2, end);
	}

	/** The status code, "9000" when paid. */
	public String getRs() {
		return rs;
	}

	/** The status in words. */
	public String getResultStatus() {
		String status = sResultStatus.get(rs);
		return status == null ? "其他错误" : status;
	}

	/** The SDK's own text: its result, or its memo when it has none. */
	public String getResult() {
		return result.length() > 0 ? result : memo;
	}
}
