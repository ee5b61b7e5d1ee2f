/*
 * List adapter that renders payment channels as rows with a logo, name, selection marker,
 * recommendation badge and scrolling tip, while tracking one selected row. Each row is inflated
 * once, and its child views are cached in a PayChannelViewHolder tag. For a non-null item, getView
 * rebinds each of these fields on every call, so recycled rows show the current item. Position 0
 * starts selected. setSelectedPosition clears every recorded mark before setting the new one, and
 * bindView reads those marks to pick the selection drawable.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.paycomponent.model.PayChannel;
import cn.dradaria.paycomponent.view.MarqueeTextView;

import java.util.ArrayList;

public class PayChannelAdapter extends BaseListAdapter<PayChannel> {

	/**
	 * Maps position to selected; a position never marked reads as false, so only entries
	 * explicitly set to true show the selected icon.
	 */
	private SparseBooleanArray selectedPositions = new SparseBooleanArray();
	
	public PayChannelAdapter(Context context, ListView pullRefreshListView, ArrayList<PayChannel> UsableChannel, int imGridLoadOption) {
		super(context, pullRefreshListView, UsableChannel, imGridLoadOption);
		// Row 0 is the default choice until setSelectedPosition is called.
		selectedPositions.put(0, true);
	}
	
	public PayChannelAdapter(Context context, ListView pullRefreshListView) {
		super(context, pullRefreshListView);
		selectedPositions.put(0, true);
	}
	
	/**
	 * Clears the marks by rewriting existing keys to false instead of removing them, so the size
	 * read once stays valid. Example: marks {0:true} and setSelectedPosition(3) give {0:false,
	 * 3:true}. This method does not notify the list, so rows show the new mark only when they are
	 * rebound.
	 */
	public void setSelectedPosition(int positon){
		int size = selectedPositions.size();
		for (int i = 0; i < size; i++) {
			selectedPositions.put(selectedPositions.keyAt(i), false);
		}
		selectedPositions.put(positon, true);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			PayChannelViewHolder holder = new PayChannelViewHolder();
			// With a null parent, the layout root's own layout parameters are not applied.
			convertView = mInflater.inflate(R.layout.pay_channel_item, null);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.pay_channel_logo);
			holder.nameText = (TextView) convertView.findViewById(R.id.pay_channel_name_text);
			holder.recommendIcon = (ImageView) convertView.findViewById(R.id.recommend_icon);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
			holder.tipText = (MarqueeTextView) convertView.findViewById(R.id.pay_channel_tip_text);
			// bindView reads this tag back, so any recycled convertView passed in must already
			// carry a holder.
			convertView.setTag(holder);
		}
		bindView(position, convertView);
		return convertView;
	}
	
	private void bindView(int position, View convertView) {
		PayChannelViewHolder holder = (PayChannelViewHolder) convertView.getTag();
		// A null item leaves a recycled row exactly as its previous binding left it.
		PayChannel payChannel = getItem(position);
		if(payChannel != null) {
			// Enabled channels get full-colour logos. WeiXinAppPay and SuningWapPay use the same
			// drawable in both states, and unknown tags fall back to the uppay logo.
			if(payChannel.isIslight()) {
                if ("AliPhonePay".equals(payChannel.getPayChannelTag())) {
                    holder.logoImage.setImageResource(R.drawable.ali_pay_logo_enable);
                } else if ("WeiXinAppPay".equals(payChannel.getPayChannelTag())) {
                    holder.logoImage.setImageResource(R.drawable.icon_paychannel_wechat);
                } else if ("SuningWapPay".equals(payChannel.getPayChannelTag())) {
                    holder.logoImage.setImageResource(R.drawable.ic_pay_channel_suning);
                } else if ("QqWalletPay".equals(payChannel.getPayChannelTag())) {
                    holder.logoImage.setImageResource(R.drawable.qq_pay_logo_enable);
                } else {
                    holder.logoImage.setImageResource(R.drawable.uppay_logo_enable);
                }
                holder.nameText.setAlpha(1f);
			} else {
                if ("AliPhonePay".equals(payChannel.getPayChannelTag())) {
                    holder.logoImage.setImageResource(R.drawable.ali_pay_logo_unable);
                } else if ("WeiXinAppPay".equals(payChannel.getPayChannelTag())) {
                    holder.logoImage.setImageResource(R.drawable.icon_paychannel_wechat);
                } else if ("SuningWapPay".equals(payChannel.getPayChannelTag())) {
                    holder.logoImage.setImageResource(R.drawable.ic_pay_channel_suning);
                } else if ("QqWalletPay".equals(payChannel.getPayChannelTag())) {
                    holder.logoImage.setImageResource(R.drawable.qq_pay_logo_unable);
                } else {
                    holder.logoImage.setImageResource(R.drawable.uppay_logo_unable);
                }
				// The selection check just below overwrites this marker, and that check runs for
				// enabled and disabled rows alike.
				holder.selectIcon.setBackgroundResource(R.drawable.channel_select_unable);
				holder.nameText.setAlpha(0.6f);
			}
            holder.nameText.setText(payChannel.getPayChannelName());
			// A disabled row still shows the selected marker if its position is the selected one.
			if (selectedPositions.get(position)) {
				holder.selectIcon.setBackgroundResource(R.drawable.channel_select);
			} else {
				holder.selectIcon.setBackgroundResource(R.drawable.channel_select_unable);
			}
			
			if (payChannel.getRecommend()) {
				holder.recommendIcon.setVisibility(View.VISIBLE);
			} else {
				holder.recommendIcon.setVisibility(View.GONE);
			}
			
			//设置活动信息
			   if(!TextUtils.isEmpty(payChannel.getActivityTip())) {
				   if(payChannel.isDisplaWxHolder()) {
					   holder.tipText.setText(mContext.getResources().getString(R.string.un_wx_sellCode_tip));
					   holder.tipText.setTextColor(mContext.getResources().getColor(R.color.common_green_color));
				   }else {
					   if(payChannel.isIslight()) {
						   holder.tipText.setTextColor(mContext.getResources().getColor(R.color.common_green_color));
						   holder.tipText.setAlpha(0.6f);
					   } else {
						   holder.tipText.setTextColor(mContext.getResources().getColor(R.color.un_gray_color));
						   holder.tipText.setAlpha(0.6f);
					   }
					   holder.tipText.setText(payChannel.getActivityTip());
				   }
				   holder.tipText.setVisibility(View.VISIBLE);
			   } else {
				   if(payChannel.isDisplaWxHolder()) {
					   holder.tipText.setText(mContext.getResources().getString(R.string.un_wx_sellCode_tip));
					   holder.tipText.setTextColor(mContext.getResources().getColor(R.color.common_green_color));
					   holder.tipText.setVisibility(View.VISIBLE);
				   }else {
					   holder.tipText.setText("");
					   holder.tipText.setVisibility(View.GONE);
				   }
				}
			// A clickable view would swallow the list's item click, so selectable channels stay non-clickable
			if( payChannel.isClickable()) {
				convertView.setClickable(false);
			}else {
				convertView.setClickable(true);
			}
		}
	}
}
