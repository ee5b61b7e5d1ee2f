/*
 * Lists the payment channels passed in the "payChannels" extra and highlights the channel at
 * "selectposition", which defaults to 0. Tapping a channel returns result code 2 with the tapped
 * index as "selectposition". The back row closes the page without setting a result.
 */
package cn.dradaria.paycomponent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.dradaria.paycomponent.PayChannelStyleUtils;
import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.adapter.PayChannelAdapter;
import cn.dradaria.paycomponent.model.PayChannel;
import cn.dradaria.paycomponent.utils.ActivityUtil;

import java.util.ArrayList;

public class PayChannelListActivity extends BaseActivity implements OnClickListener {

	private ListView mPayChannelListView;
	private ArrayList<PayChannel> mPayChannels;
	private int mSelectPosition;
	private PayChannelAdapter mPayChannelAdapter;
	private RelativeLayout rl_back;
	/**
	 * Whenever there is an intent, the "isWxHolder" extra replaces this true with its own value,
	 * which defaults to false.
	 */
	private boolean isWxHolder = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pd_pay_channel);

		if (getIntent() != null) {
			mPayChannels = getIntent().getParcelableArrayListExtra("payChannels");
			mSelectPosition = getIntent().getIntExtra("selectposition", 0);
			isWxHolder = getIntent().getBooleanExtra("isWxHolder",false);
		}

		initView();

		ActivityUtil.setTranslucent(this);
	}

	private void initView() {

		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);

		mPayChannelListView = (ListView) findViewById(R.id.lv_coupons);

		// Called with the channels and the selection before the adapter receives them.
		PayChannelStyleUtils.productStyle(isWxHolder, mPayChannels, mSelectPosition);
		mPayChannelAdapter = new PayChannelAdapter(this, mPayChannelListView);
		mPayChannelAdapter.setAllAdapterData(mPayChannels);
		mPayChannelAdapter.setSelected(mSelectPosition);
		mPayChannelListView.setAdapter(mPayChannelAdapter);
		mPayChannelListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

				// Positions outside the channel list are ignored, so a selection is only returned
				// for a real channel.
				if (position < 0 || position >= mPayChannels.size())
					return;

				mSelectPosition = position;

				mPayChannelAdapter.setSelected(position);
				mPayChannelAdapter.notifyDataSetChanged();

				try {
					Intent intent = new Intent();
					intent.putExtra("selectposition", mSelectPosition);
					// Unlike the coupon page, a new intent is built here, so only "selectposition"
					// is returned.
					setResult(2, intent);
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
		case R.id.rl_back:
			this.finish();
			break;
		}
	}
}
