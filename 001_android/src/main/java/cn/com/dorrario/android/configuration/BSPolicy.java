/*
 * Carries settings handed to FRMS: the service url, partner code and signature, which FRMS falls
 * back to when manifest meta-data lacks them. It also holds timeout, retry, backoff multiplier,
 * pool size and lite options.
 */
package cn.com.dorrario.android.configuration;

public class BSPolicy {
	
	private String url;
	
	private String partnerCode;
	
	private String signature;
	
	private int mTimeout;
	
	private int mRetryCount;
	
	private float mBackoffMult;
	
	private int mPoolSize;
	
	private boolean isLite = false;
	
	private static final int DEFAULT_TIMEOUT_MS = 5000;

	private static final int DEFAULT_RETRY_COUNT = 1;

	private static final float DEFAULT_BACKOFF_MULT = 1f;
	
	private static final int DEFAULT_POOL_SIZE = 4096;
	
	/**
	 * Defaults are a 5000 ms timeout, one retry, backoff multiplier 1, pool size 4096 and lite
	 * off. Url, partner code and signature stay null until set, and FRMS treats null or empty as
	 * not given.
	 */
	public BSPolicy() {
		this.mTimeout = DEFAULT_TIMEOUT_MS;
		this.mRetryCount = DEFAULT_RETRY_COUNT;
		this.mBackoffMult = DEFAULT_BACKOFF_MULT;
		this.mPoolSize = DEFAULT_POOL_SIZE;
		this.isLite = false;
	}

	public float getBackoffMult() {
		return mBackoffMult;
	}

	public void setBackoffMult(float backoffMult) {
		this.mBackoffMult = backoffMult;
	}

	public int getPoolSize() {
		return mPoolSize;
	}

	public void setPoolSize(int poolSize) {
		this.mPoolSize = poolSize;
	}

	public int getRetryCount() {
		return mRetryCount;
	}

	public void setRetryCount(int retryCount) {
		this.mRetryCount = retryCount;
	}

	public int getTimeout() {
		return mTimeout;
	}

	/**
	 * Stored as given, with no range check; the default constant's name marks the unit as
	 * milliseconds.
	 */
	public void setTimeout(int timeout) {
		this.mTimeout = timeout;
	}

	public boolean isLite() {
		return isLite;
	}

	public void setLite(boolean isLite) {
		this.isLite = isLite;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPartnerCode() {
		return partnerCode;
	}

	public void setPartnerCode(String partnerCode) {
		this.partnerCode = partnerCode;
	}

}
