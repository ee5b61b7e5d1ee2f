/*
 * Coupon picker panel embedded in a host view: the same selection and fee request as
 * CouponsActivity, but results go to LDPayActivity.ViewCallBack with code 1, and closing slides
 * the panel off to the right instead of ending an activity. Callers set the callback, call
 * initView to bind views and context, then call initIntent, which needs both. The intent given to
 * initIntent is changed in place (its "paycal" is added or removed) and passed back through the
 * callback. The panel is shown with setViewVisble, and isVisisble reports whether it is currently
 * VISIBLE.
 */
package cn.dradaria.paycomponent.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.adapter.CouponsAdapter;
import cn.dradaria.paycomponent.model.CouponBean;
import cn.dradaria.paycomponent.model.PayCal;
import cn.dradaria.paycomponent.netv2.ReqCallback;
import cn.dradaria.paycomponent.netv2.Request;
import cn.dradaria.paycomponent.network.Urls;
import cn.dradaria.paycomponent.utils.CommonUtils;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.view.XToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付优惠券列表
 * 
 */
public class LDCouponsView implements View.OnClickListener {
	private RelativeLayout rl_coupon_back;
	private RelativeLayout rl_no_use_coupon;
	private ImageView iv_no_use_coupon_back;
	
	
	private ListView couponList;
	private CouponsAdapter adapter;
	private String TAG = "nubia_pay";
	private ArrayList<CouponBean.Coupons> mCouponsNoExipreList;
	private Context mContext;
	private ViewGroup mthisView;
	private Intent mIntent;

	/**
	 * Not null-checked before use, so it must be set before the user picks a coupon or "no
	 * coupon".
	 */
	private LDPayActivity.ViewCallBack mCallBack;

	public void setCallBack(LDPayActivity.ViewCallBack callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * Must run before initIntent, which uses couponList and mContext. The back row ignores fast
	 * repeat taps and then slides the panel out.
	 */
	public void initView(ViewGroup thisView,Context context) {
		mthisView = thisView;
		mContext = context;
		
		
		rl_coupon_back = (RelativeLayout) thisView.findViewById(R.id.rl_coupon_back);
		rl_no_use_coupon = (RelativeLayout) thisView.findViewById(R.id.rl_no_use_coupon);
		iv_no_use_coupon_back = (ImageView) thisView.findViewById(R.id.iv_no_use_coupon_back);
		couponList = (ListView) thisView.findViewById(R.id.lv_coupons);
		rl_no_use_coupon.setOnClickListener(this);
		rl_coupon_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!CommonUtils.isFastDoubleClick()) {
					finish();
				}
			}
		});
	}

	/**
	 * A null intent leaves the adapter and item listener unset; otherwise a missing coupon list
	 * becomes an empty one.
	 */
	public void initIntent(Intent intent) {
		mIntent = intent;
		if (mIntent != null) {
			mCouponsNoExipreList = mIntent.getParcelableArrayListExtra("couponsNoExipreList");
			if (mCouponsNoExipreList == null) {
				mCouponsNoExipreList = new ArrayList<CouponBean.Coupons>();
			}
			String systemTime = intent.getStringExtra("systemTime");
			String userCouponSn = intent.getStringExtra("user_coupon_sn");
			int selId = getSelId(userCouponSn, mCouponsNoExipreList);
			PayLog.d("nubiaPay", "systemTime:" + systemTime);
			adapter = new CouponsAdapter(mContext, systemTime, selId);
			couponList.setAdapter(adapter);
			adapter.setData(mCouponsNoExipreList);

			couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CouponBean.Coupons payCoupon = (CouponBean.Coupons) parent.getItemAtPosition(position);
					if (payCoupon.getCanUse()) {
						adapter.setChoosed(position);
						adapter.notifyDataSetChanged();
						// Unlike the activity version, a usable tap always unmarks the "no coupon"
						// row directly, whatever its position.
						setNoUseCouponBackgroundUnSelected();
						calculateActualFee(payCoupon);
					}
				}
			});
			setNoUseCopuon(selId);

		}
	}

	private void setNoUseCopuon(int selId) {
		if (selId == -1) {
			setNoUseCouponBackgroundSelect();
		}else{
			setNoUseCouponBackgroundUnSelected();
		}
	}

	private void setNoUseCouponBackgroundUnSelected() {
		iv_no_use_coupon_back.setImageResource(R.drawable.un_selected);
	}

	private void setNoUseCouponBackgroundSelect() {
		iv_no_use_coupon_back.setImageResource(R.drawable.selected);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_no_use_coupon:
			// Any exception here is printed, including one raised when initIntent never built the
			// adapter or received an intent.
			try {
				if (!CommonUtils.isFastDoubleClick()) {
					setNoUseCouponBackgroundSelect();
					adapter.setChoosed(-1);
					adapter.notifyDataSetChanged();
					Intent intent = mIntent;
					if (intent.getParcelableExtra("paycal") != null) {
						intent.removeExtra("paycal");
					}
					// Same code 1 as the coupon path; the host tells them apart by whether
					// "paycal" is present.
					mCallBack.onViewCallBack(1, intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Only hides the panel through the slide-out animation; nothing happens before initView has
	 * stored the view.
	 */
	private void finish() {
		if (mthisView != null) {
			animToRight(mthisView);
		}
	}

	public void setViewInVisable() {
		finish();
	}

	/**
	 * Set to VISIBLE before animating, because an invisible view would not draw the slide-in.
	 */
	public void setViewVisble() {
		if (mthisView != null) {
			mthisView.setVisibility(View.VISIBLE);
			animFromRight(mthisView);
		}
	}

	/**
	 * True only while the panel is VISIBLE, which includes the 300 ms slide-out, since INVISIBLE
	 * is set only when that animation ends. False before initView.
	 */
	public boolean isVisisble() {
		if (mthisView != null) {
			if (mthisView.getVisibility() == mthisView.VISIBLE) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	// 右边飞出，飞入
	public void animFromRight(final ViewGroup animView) {
		// Starts shifted right by the view's full width (for example, 1080 px) and moves to 0 over
		// 300 ms. A view not yet laid out has width 0 and shows no motion. clearAnimation stops
		// any running slide first.
		float w = (float) animView.getWidth();
		Animation trasAnimation = new TranslateAnimation(w, 0, 0, 0);
		trasAnimation.setFillAfter(false);
		trasAnimation.setDuration(300);
		trasAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				animView.setVisibility(View.VISIBLE);
			}
		});
		animView.clearAnimation();
		animView.startAnimation(trasAnimation);
	}

	public void animToRight(final ViewGroup animView) {
		float w = (float) animView.getWidth();
		// Because fillAfter is false, the view jumps back to its layout position at the end, and
		// INVISIBLE set in onAnimationEnd is what keeps it hidden.
		Animation trasAnimation = new TranslateAnimation(0, w, 0, 0);
		trasAnimation.setFillAfter(false);
		trasAnimation.setDuration(300);
		trasAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				animView.setVisibility(View.INVISIBLE);
			}
		});
		animView.clearAnimation();
		animView.startAnimation(trasAnimation);
	}

	/**
	 * Same request as CouponsActivity, but "pay_info" comes from the intent passed to initIntent.
	 */
	private void calculateActualFee(CouponBean.Coupons payCoupon) {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) mIntent.getSerializableExtra("pay_info");
		reqMap.put("app_id", map.get("app_id"));
		reqMap.put("uid", map.get("uid"));
		reqMap.put("amount", map.get("amount"));
		reqMap.put("user_coupon_sn", payCoupon.getUserCouponSn());
		Request.doReq(reqMap, Urls.getCalculateActualFeeUrl(), new ReqCallback() {
			@Override
			public void onError(int errCode, String msg) {
				// Closes without calling the callback, so the host keeps its earlier coupon and
				// fee state.
				PayLog.d(TAG, "errCode:" + errCode + ";msg" + msg);
				XToast.showToast(R.string.choose_coupon_fail,Toast.LENGTH_LONG);
				finish();
			}

			@Override
			public void onComplete(int reqCode, JSONObject data) {
				PayLog.d(TAG, "data:" + data);
				Intent intent = mIntent;
				PayCal payCal = new PayCal();
				try {
					payCal.parse(data);
					intent.putExtra("paycal", payCal);
					mCallBack.onViewCallBack(1, intent);
					finish();
				} catch (Exception e) {
					// A parse failure also skips the callback, leaving the host's state as it was.
					e.printStackTrace();
					XToast.showToast(R.string.choose_coupon_fail,Toast.LENGTH_LONG);
					finish();
				}
			}
		});
	}

	/**
	 * Returns the index of the first coupon whose sn equals userCouponSn, or -1 for no match, a
	 * null sn or an empty list.
	 */
	private int getSelId(String userCouponSn, ArrayList<CouponBean.Coupons> coupons) {
		int selId = -1;
		for (CouponBean.Coupons payCoupon : coupons) {
			if (payCoupon.getUserCouponSn().equals(userCouponSn)) {
				selId = coupons.indexOf(payCoupon);
				break;
			}
		}
		return selId;
	}

}
