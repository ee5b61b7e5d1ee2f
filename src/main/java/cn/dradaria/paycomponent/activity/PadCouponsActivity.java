/*
 * Shows the unexpired coupons passed in the launching intent, marks the one whose serial equals
 * the "user_coupon_sn" extra, and lets the user pick a usable coupon or the "no coupon" row.
 * Picking a coupon sends app_id, uid and amount from the "pay_info" map, plus that coupon's
 * serial, to the fee-calculation URL. The parsed PayCal is put on the launching intent as "paycal"
 * and returned with result code 1. Choosing no coupon removes "paycal" and also returns result 1,
 * so the caller tells the two cases apart by that extra. initView runs again on an orientation
 * change, which rebuilds the adapter and the empty view.
 */
package cn.dradaria.paycomponent.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.adapter.CouponsAdapter;
import cn.dradaria.paycomponent.model.CouponBean.Coupons;
import cn.dradaria.paycomponent.model.PayCal;
import cn.dradaria.paycomponent.netv2.ReqCallback;
import cn.dradaria.paycomponent.netv2.Request;
import cn.dradaria.paycomponent.network.Urls;
import cn.dradaria.paycomponent.utils.ActivityUtil;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.view.XToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 优惠券界面
 */
public class PadCouponsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Row for not using any coupon; its taps go to onClick, and its icon state is set by
	 * setNoUseCopuon.
	 */
	private RelativeLayout rl_no_use_coupon;
	private ImageView iv_no_use_coupon; // 不使用优惠券图标
	private RelativeLayout rl_back;
	private ListView couponList;
	private CouponsAdapter adapter;
	
	/**
	 * Filled from the intent in initView and replaced by an empty list when the extra is missing,
	 * so it is never null afterwards.
	 */
	private ArrayList<Coupons> mCouponsNoExipreList;
	private String TAG = "nubia_pay";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pad_coupon);

		initView();
		ActivityUtil.setTranslucent(this);
	}

	private void initView() {
		Intent intent = this.getIntent();
		RelativeLayout rl_cou = (RelativeLayout) findViewById(R.id.rl_cou);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_no_use_coupon = (RelativeLayout) findViewById(R.id.rl_no_use_coupon);
		iv_no_use_coupon = (ImageView) findViewById(R.id.iv_no_use_coupon);
		couponList = (ListView) findViewById(R.id.lv_coupons);

		rl_no_use_coupon.setOnClickListener(this);

		
		rl_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only a true "backgroud" extra paints the root white; otherwise the layout's own
		// background stays.
		boolean backgroud = intent.getBooleanExtra("backgroud",false);
		if(true == backgroud){
			rl_cou.setBackgroundColor(Color.WHITE);
		}

		// The null check keeps getSelId's loop and the adapter from receiving null when the caller
		// passes no list.
		mCouponsNoExipreList = intent.getParcelableArrayListExtra("couponsNoExipreList");
		if(null==mCouponsNoExipreList){
			mCouponsNoExipreList = new ArrayList<Coupons>();
		}

		String systemTime = getIntent().getStringExtra("systemTime");
		String userCouponSn = getIntent().getStringExtra("user_coupon_sn");
		// Either the index of the preselected coupon or -1, where -1 means "no coupon" throughout
		// this class.
		int selId = getSelId(userCouponSn,mCouponsNoExipreList);
		PayLog.d("nubiaPay","systemTime:"+systemTime);
		adapter = new CouponsAdapter(PadCouponsActivity.this,systemTime,selId);
		LayoutInflater.from(this);

		couponList.setAdapter(adapter);
		adapter.setData(mCouponsNoExipreList);

		couponList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Coupons payCoupon = (Coupons) parent.getItemAtPosition(position);
				// Taps on coupons that cannot be used change nothing.
				if (!payCoupon.getCanUse())
					return;

				// The row is highlighted before the fee request answers; only a successful parse
				// returns result 1 with "paycal", and the page closes either way.
				adapter.setChoosed(position);
				adapter.notifyDataSetChanged();
				// Row positions are never -1, so this always switches the "no coupon" icon to
				// unselected.
				setNoUseCopuon(position);
				
				calculateActualFee(payCoupon);
			}
		});

		// With no matching serial, for example an empty list, selId is -1 and the "no coupon" icon
		// starts selected.
		setNoUseCopuon(selId);

		// ListView的空布局
		ViewGroup listViewContainer = (ViewGroup) couponList.getParent();
		// Any earlier empty view is removed first, so running initView again after a rotation
		// leaves only one empty view in the container.
		View oldEmptyView = couponList.getEmptyView();
		if (oldEmptyView != null) {
			listViewContainer.removeView(oldEmptyView);
		}
		View emptyView = LayoutInflater.from(PadCouponsActivity.this)
				.inflate(R.layout.coupon_list_empty, listViewContainer, false);
		listViewContainer.addView(emptyView);
		couponList.setEmptyView(emptyView);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_no_use_coupon: // 不使用优惠券

			iv_no_use_coupon.setImageResource(R.drawable.selected);
			adapter.setChoosed(-1);
			adapter.notifyDataSetChanged();

			Intent intent = getIntent();
			// Drops any fee result still on the reused launching intent, so the caller receives no
			// "paycal".
			if(null !=intent.getParcelableExtra("paycal")){
				intent.removeExtra("paycal");				
			}
			// Same result code as a coupon choice; the missing "paycal" extra is what marks "no
			// coupon".
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/***
	 * "不使用优惠券"布局里的图标是否选中
	 * 
	 * @param selId
	 */
	private void setNoUseCopuon(int selId) {
		// -1 is the "no coupon" index used by getSelId and by adapter.setChoosed.
		if (selId == -1) {
			iv_no_use_coupon.setBackgroundResource(R.drawable.selected);
		} else {
			iv_no_use_coupon.setBackgroundResource(R.drawable.un_selected);
		}
	}
	
	
	/***
	 * 计算实际支付金额
	 * @param payCoupon 选中的优惠券
	 */
	private void calculateActualFee(final Coupons payCoupon) {
		
		Map<String,Object> reqMap = new HashMap<String,Object>();
		// The launching intent must carry "pay_info" as a String map; without it, the map.get
		// calls below throw NullPointerException.
		Map<String,String> map = (Map<String, String>) getIntent().getSerializableExtra("pay_info");
		reqMap.put("app_id", map.get("app_id"));
		reqMap.put("uid", map.get("uid"));
		reqMap.put("amount", map.get("amount"));
		reqMap.put("user_coupon_sn", payCoupon.getUserCouponSn());
		Request.doReq(reqMap, Urls.getCalculateActualFeeUrl(), new ReqCallback() {
			@Override
			public void onError(int errCode, String msg) {
				PayLog.d(TAG, "errCode:" + errCode + ";msg" + msg);
				XToast.showToast(R.string.choose_coupon_fail, Toast.LENGTH_LONG);
				// No setResult is called on this path, so the page closes with whatever result was
				// set last.
				finish();
			}

			@Override
			public void onComplete(int reqCode, JSONObject data) {
				PayLog.d(TAG, "data:" + data);
				Intent intent = getIntent();
				
				PayCal payCal = new PayCal();
				try {
					payCal.parse(data);
					// The launching intent is reused, so the result also carries all of its
					// original extras, "pay_info" among them.
					intent.putExtra("paycal", payCal);
					setResult(1, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure is handled like a request error: a toast is shown, the page
					// closes, and no "paycal" is returned.
					XToast.showToast(R.string.choose_coupon_fail, Toast.LENGTH_LONG);
					finish();
				}
				
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only portrait and landscape changes rebuild the views.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			initView();
		}
	}
	
	/**
	 * Returns the list index of the first coupon whose serial equals userCouponSn, or -1. A null
	 * userCouponSn never matches, because equals(null) is false.
	 */
	private int getSelId(String userCouponSn,ArrayList<Coupons> coupons){
		for(Coupons payCoupon : coupons){
			if(payCoupon.getUserCouponSn().equals(userCouponSn)){
				return coupons.indexOf(payCoupon);
			}
		}
		return -1;
	}
	
	/**
	 * Row type constants, 0 for usable coupons and 1 for unusable ones.
	 */
	public interface ViewType {
		int ViewCanUse = 0; // 可用的优惠券
		int ViewCanNotUse = 1; // 不可用的优惠券
	}
}
