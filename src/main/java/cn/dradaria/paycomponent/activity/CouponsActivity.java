/*
 * Full-screen coupon picker: it lists the coupons passed in "couponsNoExipreList" and marks the
 * one whose sn equals "user_coupon_sn", or the "no coupon" row. It returns result code 1 in both
 * cases, using the activity's own incoming intent, so the caller's other extras come back
 * unchanged. Picking a usable coupon posts app_id, uid and amount from the "pay_info" map, plus
 * the coupon's sn, to the actual-fee endpoint and attaches the parsed PayCal as "paycal". Picking
 * "no coupon" removes any "paycal" instead. initView runs again when an orientation change is
 * delivered.
 */
package cn.dradaria.paycomponent.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.dradaria.paycomponent.utils.ActivityUtil;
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
public class CouponsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_back;
	private RelativeLayout rl_no_use_coupon;
	private ImageView iv_no_use_coupon;
	private ListView couponList;
	private CouponsAdapter adapter;
	private String TAG = "nubia_pay";
	/**
	 * Coupons from the intent; initView replaces a missing extra with an empty list, so it is
	 * never null afterwards.
	 */
	private ArrayList<CouponBean.Coupons> mCouponsNoExipreList;

	public interface ViewType {
		int ViewCanUse = 0;
		int ViewCanNotUse = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pd_coupon);
		initView();

		ActivityUtil.setTranslucent(this);
	}
	
	/**
	 * Also called from onConfigurationChanged, so every run rebuilds the adapter from the same
	 * extras and recomputes the selection from "user_coupon_sn", not from taps made since.
	 */
	private void initView() {
		Intent intent = getIntent();
		RelativeLayout rl_cou = (RelativeLayout) findViewById(R.id.rl_cou);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_no_use_coupon = (RelativeLayout) findViewById(R.id.rl_no_use_coupon);
		iv_no_use_coupon = (ImageView) findViewById(R.id.iv_no_use_coupon);
		
		couponList = (ListView) findViewById(R.id.lv_coupons);
		rl_no_use_coupon.setOnClickListener(this);
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The extra key is spelled "backgroud"; only a true value turns the root background white.
		boolean backgroud = intent.getBooleanExtra("backgroud", false);
		if (backgroud) {
			rl_cou.setBackgroundColor(Color.WHITE);
		}
		mCouponsNoExipreList = intent.getParcelableArrayListExtra("couponsNoExipreList");
		if (mCouponsNoExipreList == null) {
			mCouponsNoExipreList = new ArrayList<CouponBean.Coupons>();
		}
		String systemTime = getIntent().getStringExtra("systemTime");
		String userCouponSn = getIntent().getStringExtra("user_coupon_sn");
		// Index of the preselected coupon, or -1, which selects the "no coupon" row through
		// setNoUseCopuon below.
		int selId = getSelId(userCouponSn, mCouponsNoExipreList);
		PayLog.d("nubiaPay", "systemTime:"+systemTime);
		adapter = new CouponsAdapter(this, systemTime, selId);
		LayoutInflater.from(this);
		couponList.setAdapter(adapter);
		adapter.setData(mCouponsNoExipreList);

		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CouponBean.Coupons payCoupon = (CouponBean.Coupons) parent.getItemAtPosition(position);
				// Taps on unusable coupons are ignored; a usable tap passes a position of 0 or
				// more, which unmarks the "no coupon" row before the fee request starts.
				if (payCoupon.getCanUse()) {
					adapter.setChoosed(position);
					adapter.notifyDataSetChanged();
					setNoUseCopuon(position);
					calculateActualFee(payCoupon);
				}
			}
		});
		setNoUseCopuon(selId);

		//空的时候显示数据为空状态
		ViewGroup listViewContainer = (ViewGroup) couponList.getParent();
		View oldEmptyView = couponList.getEmptyView();
		if (oldEmptyView != null) {
			listViewContainer.removeView(oldEmptyView);
		}
		View emptyView = LayoutInflater.from(this).inflate(R.layout.coupon_list_empty, listViewContainer, false);
		listViewContainer.addView(emptyView);
		couponList.setEmptyView(emptyView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_no_use_coupon:
			iv_no_use_coupon.setImageResource(R.drawable.selected);
			// -1 clears the adapter's choice, the same sentinel that getSelId returns for no
			// match.
			adapter.setChoosed(-1);
			adapter.notifyDataSetChanged();
			Intent intent = getIntent();
			// Without "paycal" the caller sees no fee result. Result code 1 is the same as for a
			// coupon, so the presence of this extra is what tells the two apart.
			if (intent.getParcelableExtra("paycal") != null) {
				intent.removeExtra("paycal");
			}
			setResult(1, intent);
			finish();
			break;
		}
	}
	
	/**
	 * -1 shows the "no coupon" row as selected; any list index shows it unselected.
	 */
	private void setNoUseCopuon(int selId) {
		
		if (selId == -1) {
			iv_no_use_coupon.setBackgroundResource(R.drawable.selected);
		}else{
			iv_no_use_coupon.setBackgroundResource(R.drawable.un_selected);
		}
	}

	/**
	 * Requires the "pay_info" extra to hold a String map with app_id, uid and amount; these are
	 * copied into the request with the chosen coupon's sn.
	 */
	private void calculateActualFee(CouponBean.Coupons payCoupon) {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) getIntent().getSerializableExtra("pay_info");
		reqMap.put("app_id", map.get("app_id"));
		reqMap.put("uid", map.get("uid"));
		reqMap.put("amount", map.get("amount"));
		reqMap.put("user_coupon_sn", payCoupon.getUserCouponSn());
		Request.doReq(reqMap, Urls.getCalculateActualFeeUrl(), new ReqCallback() {
			@Override
			public void onError(int errCode, String msg) {
				// No setResult has been called in this path, so the caller receives the default
				// RESULT_CANCELED for this page.
				PayLog.d(TAG, "errCode:" + errCode + ";msg" + msg);
				XToast.showToast(R.string.choose_coupon_fail,Toast.LENGTH_LONG);
				finish();
			}

			@Override
			public void onComplete(int reqCode, JSONObject data) {
				PayLog.d(TAG, "data:" + data);
				Intent intent = getIntent();
				PayCal payCal = new PayCal();
				try {
					payCal.parse(data);
					intent.putExtra("paycal", payCal);
					setResult(1, intent);
					// If parsing fails, the page closes without setResult, so no coupon is applied.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					XToast.showToast(R.string.choose_coupon_fail,Toast.LENGTH_LONG);
					finish();
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 横/竖屏切换
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			initView();
		}
	}
	
	/**
	 * Returns the index of the first coupon whose sn equals userCouponSn. For example, with sns
	 * [a, b, c] and "b", it returns 1. A null userCouponSn or an empty list gives -1.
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
