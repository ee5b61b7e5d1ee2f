/*
 * Receives the outcome of a coupon request: onComplete gets a successful result, and onError gets
 * the failure code and message.
 */
package unnamed;

public interface CouponCallback<CouponBean> {
	void onComplete(int code, cn.dradaria.paycomponent.model.CouponBean data);

	void onError(int code, String msg);
}
