/*
 * Payment-channel picker panel: it lists the channels from "payChannels" with "selectposition"
 * (default 0) highlighted. A tap reports the new index to LDPayActivity.ViewCallBack with code 2
 * in a fresh intent, then slides the panel out. initView must come before initIntent, which builds
 * the adapter over the stored ListView. Show, hide and visibility checks use the same 300 ms
 * right-edge slide as LDCouponsView.
 */
package cn.dradaria.paycomponent.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.adapter.PayChannelAdapter;
import cn.dradaria.paycomponent.model.PayChannel;
import cn.dradaria.paycomponent.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 支付渠道列表
 * 
 */
public class LDPayChannelView implements View.OnClickListener {

	private RelativeLayout rl_channel_back;

	private ListView mPayChannelListView;
	private PayChannelAdapter mPayChannelAdapter;

	private ArrayList<PayChannel> mPayChannels;

	/**
	 * 0 when the "selectposition" extra is absent. It is updated on each valid tap.
	 */
	private int mSelectPosition;
	private Context mContext;
	private ViewGroup mthisView;
	private Intent mIntent;

	private LDPayActivity.ViewCallBack mCallBack;

	public void setCallBack(LDPayActivity.ViewCallBack callBack) {
		this.mCallBack = callBack;
	}

	public void initView(ViewGroup thisView,Context context) {
		mthisView = thisView;
		mContext = context;
		rl_channel_back = (RelativeLayout) mthisView.findViewById(R.id.rl_channel_back);
		rl_channel_back.setOnClickListener(this);
		mPayChannelListView = (ListView) mthisView.findViewById(R.id.lv_channel);
	}

	/**
	 * A null intent keeps any list from an earlier call, or else an empty one. The adapter is
	 * always rebuilt, so the list can show empty but is never unbound.
	 */
	public void initIntent(Intent intent) {
		mIntent = intent;
		if (mIntent != null) {
			mPayChannels = mIntent.getParcelableArrayListExtra("payChannels");
			mSelectPosition = mIntent.getIntExtra("selectposition", 0);
		}
		if (mPayChannels == null) {
			mPayChannels = new ArrayList<PayChannel>();
		}
		mPayChannelAdapter = new PayChannelAdapter(mContext, mPayChannelListView);
		mPayChannelAdapter.setAllAdapterData(mPayChannels);
		mPayChannelAdapter.setSelected(mSelectPosition);
		mPayChannelListView.setAdapter(mPayChannelAdapter);
		mPayChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Positions outside the channel list, such as -1 or size(), are ignored without
				// changing the selection.
				if (position < 0 || position >= mPayChannels.size()) {
					return;
				}
				mSelectPosition = position;
				mPayChannelAdapter.setSelected(position);
				mPayChannelAdapter.notifyDataSetChanged();
				try {
					// The new intent carries only "selectposition"; code 2 separates this result
					// from the coupon panel's code 1. A missing callback just skips reporting.
					Intent data = new Intent();
					data.putExtra("selectposition", mSelectPosition);
					if (mCallBack != null) {
						mCallBack.onViewCallBack(2, data);
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_channel_back:
			// Fast repeat taps are ignored, so one back press starts only one slide-out.
			if (!CommonUtils.isFastDoubleClick()) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void finish() {
		if (mthisView != null) {
			animToRight(mthisView);
		}
	}

	public void setViewInVisable() {
		finish();
	}

	/**
	 * Behaves exactly like setViewVisble below: it sets VISIBLE first, then slides in from the
	 * right.
	 */
	public void setViewVisible() {
		if (mthisView != null) {
			mthisView.setVisibility(View.VISIBLE);
			animFromRight(mthisView);
		}
	}

	public void setViewVisble() {
		if (mthisView != null) {
			mthisView.setVisibility(View.VISIBLE);
			animFromRight(mthisView);
		}
	}

	/**
	 * True only while VISIBLE, including during the slide-out, and false before initView.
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
		// Slides in from an offset of the view's full width to 0 over 300 ms; a width of 0 before
		// layout gives no motion.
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
		// fillAfter is false, so the view snaps back to its position, and INVISIBLE set at the
		// animation's end keeps it hidden.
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

}
