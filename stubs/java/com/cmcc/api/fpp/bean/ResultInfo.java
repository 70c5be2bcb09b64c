/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 ResultInfo：定位服务器应答的 <Result ErrCode ErrDesc/>。
 */
package com.cmcc.api.fpp.bean;

public class ResultInfo {

	private String errCode;
	private String errDesc;

	/** "100" 成功，101..105 见 LocationUtil2.getErrorMessage */
	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}
}
