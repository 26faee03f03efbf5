/*
 * A mutable value holder for one fingerprint answer, set by the constructor and changeable through
 * its setters.
 */
package cn.com.dorrario.android.obj;

public class FingerprintResponse {

    /**
     * 设备指纹
     */
    private String fingerprint;

    /**
     * 设备指纹过期时间
     */
    private long expireTime;


    /**
     * 日志追踪号
     */
    private String traceId;


    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * The argument order is fingerprint, expireTime, traceId, deviceId. The three strings are easy
     * to swap, and the tests pass a millisecond duration as expireTime.
     */
    public FingerprintResponse(String fingerprint, long expireTime, String traceId, String deviceId) {
        this.fingerprint = fingerprint;
        this.expireTime = expireTime;
        this.traceId = traceId;
        this.deviceId = deviceId;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
