/*
 * TypeToken subclass that captures BaseResponse as the type Gson should build, and keeps a
 * reference to the CouponTask that creates it.
 */
package unnamed;

import cn.dradaria.paycomponent.model.BaseResponse;

import com.google.gson.reflect.TypeToken;

class ResponseType extends TypeToken<BaseResponse> {
	final CouponTask task;

	ResponseType(CouponTask task) {
		super();
		this.task = task;
	}
}
