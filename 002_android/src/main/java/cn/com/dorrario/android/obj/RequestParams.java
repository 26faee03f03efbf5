/*
 * Carries the five fields of a fingerprint request and turns them into a JSON body.
 * ResponseParser.requestSignature builds an HMAC over packageStr, partnerCode and platform, and
 * nonceStr is not part of that signed string.
 */
package cn.com.dorrario.android.obj;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestParams {

    private String partnerCode;
    private String packageStr;
    private String nonceStr;
    private String platform;
    private String signature;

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
     * Reads the private fields directly and copies all five under their own names into a HashMap,
     * then wraps that map in a JSONObject, so the order of the JSON keys is not fixed.
     */
    public static JSONObject toJsonObject(RequestParams signedPayload) {
        Map<String,String> params = new HashMap<>();
        params.put("partnerCode", signedPayload.partnerCode);
        params.put("packageStr",signedPayload.packageStr);
        params.put("nonceStr",signedPayload.nonceStr);
        params.put("platform",signedPayload.platform);
        params.put("signature",signedPayload.signature);
        return new JSONObject(params);
    }
}
