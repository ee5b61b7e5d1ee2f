/*
 * Wraps a URL and parameter map into RequestParams and runs them on a CouponTask, whose result
 * reaches the given callback.
 */
package unnamed;

import java.util.Map;

public class CouponRequest {

	private RequestParams params;
	/**
	 * CouponTask uses this as the tag for all its log lines.
	 */
	static String requestName = "GetCouponsRequest";

	public CouponRequest(RequestParams params) {
		setParams(params);
	}

	public RequestParams getParams() {
		return params;
	}

	public void setParams(RequestParams params) {
		this.params = params;
	}


	public static <CouponBean> void fetch(Map<String, Object> paramsMap, String url,
			CouponCallback<CouponBean> callback) {
		RequestParams params = new RequestParams();
		params.setUrl(url);
		params.setParams(paramsMap);
		CouponRequest request = new CouponRequest(params);
		// A fresh task is created on each call, because an AsyncTask instance can execute only
		// once. execute returns immediately, and the callback runs later on the main thread.
		new CouponTask<CouponBean>(callback).execute(request);
	}
}
