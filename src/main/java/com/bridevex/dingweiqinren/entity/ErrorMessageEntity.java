/*
 * Holds the error code and description that a server call returns in place of its normal result,
 * as plain get/set fields.
 */
package com.bridevex.dingweiqinren.entity;

/** 接口返回的错误信息 {"error_code","error_desc"} */
public class ErrorMessageEntity {
	private String error_code;	//错误码
	private String error_desc;	//错误描述

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getError_desc() {
		return error_desc;
	}

	public void setError_desc(String error_desc) {
		this.error_desc = error_desc;
	}
}
