/*
 * Runs a coupon request off the main thread. It posts the request's form body to its URL and
 * parses the JSON reply with Gson into a BaseResponse. Back on the main thread, code 0 goes to
 * onComplete and any other code to onError. An exception while sending or parsing becomes a
 * response with code -1 and the exception message.
 */
package unnamed;

import android.os.AsyncTask;

import cn.dradaria.paycomponent.model.BaseResponse;

import com.google.gson.Gson;

class CouponTask<CouponBean> extends
		AsyncTask<CouponRequest, Void, BaseResponse> {
	private CouponCallback<CouponBean> callback;

	public CouponTask(CouponCallback<CouponBean> callback) {
		this.callback = callback;
	}

	@Override
	protected BaseResponse doInBackground(CouponRequest... params) {
		return request(params);
	}

	@Override
	protected void onPostExecute(BaseResponse result) {
		deliverResult(result);
	}

	protected BaseResponse request(CouponRequest... params) {

		// Only the first request is used. An empty array throws here, outside the try block, so
		// the task fails instead of returning code -1.
		CouponRequest request = params[0];
		try {

			String url = request.getParams().getUrl();
			Logger2.debugWithTag(CouponRequest.requestName, "url=" + url);
			StringBuffer data = request.getParams().buildBody();
			Logger2.debugWithTag(CouponRequest.requestName, "data="
					+ data.toString());
			String msg = NetworkUtils.postForm(url, data);
			Logger2.debugWithTag(CouponRequest.requestName, "msg=" + msg);
			Gson gson = new Gson();
			// ResponseType gives Gson the BaseResponse target type. For an empty reply Gson
			// returns null, so the getData call below throws, and the catch turns that into code
			// -1.
			BaseResponse respon = (BaseResponse) gson.fromJson(msg, new ResponseType(this).getType());
			Logger2.debugWithTag(CouponRequest.requestName, "respon="
					+ respon);
			Logger2.debugWithTag(CouponRequest.requestName,
					"&T.tostring=" + respon.getData());
			return respon;
		} catch (Exception e) {
			BaseResponse respon = new BaseResponse();
			respon.setCode(-1);
			// Concatenating with an empty string turns a null message into the text "null".
			respon.setMessage("" + e.getMessage());
			Logger2.debugWithTag(CouponRequest.requestName, "send request error");
			return respon;
		}
	}

	protected void deliverResult(BaseResponse result) {
		assert null != callback;
		// A null result is only logged, and no callback is invoked.
		if (result == null) {
			Logger2.debugWithTag(CouponRequest.requestName, "response error");
		} else {
			// Example: code 0 calls onComplete(0, data), while code 2 calls onError(2, message).
			// The code -1 built in request's catch block also goes to onError.
			if (result.getCode() == 0) {
				callback.onComplete(result.getCode(), result.getData());
			} else {
				Logger2.debugWithTag(CouponRequest.requestName,
						"response error");
				callback.onError(result.getCode(), result.getMessage());
			}
		}

	}
}
