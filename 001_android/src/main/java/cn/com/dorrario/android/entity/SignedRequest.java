/*
 * Holds the five fields of a signed request (package string, partner code, nonce, platform and
 * signature) and turns them into a JSON object.
 */
package cn.com.dorrario.android.entity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignedRequest {
	
	private String packageStr;
	private String partnerCode;
	private String signature;
	private String nonceStr;
	private String platform;
	
	public String getNonceStr() {
		return nonceStr;
	}
	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}
	public String getPackageStr() {
		return packageStr;
	}
	public void setPackageStr(String packageStr) {
		this.packageStr = packageStr;
	}
	public String getPartnerCode() {
		return partnerCode;
	}
	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
	/**
	 * Copies the five fields into a HashMap under fixed key names and wraps that map in a
	 * JSONObject, so key order in the output isn't fixed. It reads the private fields directly and
	 * throws NullPointerException when req is null.
	 */
	public static JSONObject toJson(SignedRequest req) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("partnerCode", req.partnerCode);
		map.put("packageStr",  req.packageStr);
		map.put("nonceStr", req.nonceStr);
		map.put("platform", req.platform);
		map.put("signature", req.signature);
		return new JSONObject(map);
	}

}
