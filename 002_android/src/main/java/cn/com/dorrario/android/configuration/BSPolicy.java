package cn.com.dorrario.android.configuration;

public class BSPolicy {
	private int mTimeout;
	private int mRetryCount;
	private float mBackoffMult;
	private int mPoolSize;
	private boolean isLite;
	private String url;
	private String partnerCode;
	private String signature;
	
	private static final int DEFAULT_TIMEOUT_MS = 5000;
	private static final int DEFAULT_RETRY_COUNT = 1;
	private static final float DEFAULT_BACKOFF_MULT = 1f;
	private static final int DEFAULT_POOL_SIZE = 4096;
	
	public BSPolicy(){
		mTimeout = DEFAULT_TIMEOUT_MS;
		mRetryCount = DEFAULT_RETRY_COUNT;
		mBackoffMult = DEFAULT_BACKOFF_MULT;
		mPoolSize = DEFAULT_POOL_SIZE;
		isLite = false;
	}
	
	public float getBackoffMult() {
		return mBackoffMult;
	}
	
	public void setBackoffMult(float mBackoffMult) {
		this.mBackoffMult = mBackoffMult;
	}

	public int getPoolSize() {
		return mPoolSize;
	}

	public void setPoolSize(int mPoolSize) {
		this.mPoolSize = mPoolSize;
	}

	public int getRetryCount() {
		return mRetryCount;
	}

	public void setRetryCount(int mRetryCount) {
		this.mRetryCount = mRetryCount;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public void setTimeout(int mTimeout) {
		this.mTimeout = mTimeout;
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
	
	public void setUrl(String u) {
		this.url = u;
	}
}
