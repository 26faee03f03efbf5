/*
 * Holds the four parts of a cached fingerprint record, matching the
 * fingerPrint#timestamp#traceId#signature layout that FingerPrintController splits, but with the
 * timestamp already a long.
 */
package cn.com.dorrario.android.entity;

public class CachedFingerprint {
	
	private String fingerPrint;
	
	private long timestamp;
	
	private String traceId;
	
	private String signature;
	
	/**
	 * Takes the fields in the same order as the cached string and checks none of them.
	 */
	public CachedFingerprint(String fingerPrint, long timestamp, String traceId, String signature) {
		this.fingerPrint = fingerPrint;
		this.timestamp = timestamp;
		this.traceId = traceId;
		this.signature = signature;
	}
	
	public String getFingerPrint() {
		return fingerPrint;
	}
	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getTraceId() {
		return traceId;
	}
	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}

}
