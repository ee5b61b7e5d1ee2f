/*
 * Feeds a ListView of coupons, drawing each row from a CouponBean.Coupons and marking the row at
 * index choosed as selected. setData copies the given list and refreshes the view. getView
 * inflates or recycles a row, caches its child views in a ViewHolder, and then initData fills the
 * row in two steps. initCouponTypeAttrs sets the value text size, status marks, background,
 * symbols and name according to status and pay type. initCouponContent sets the validity period
 * and picks colors from the coupon's canUse flag.
 */
package cn.dradaria.paycomponent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.paycomponent.R;
import cn.dradaria.paycomponent.model.CouponBean;
import cn.dradaria.paycomponent.utils.CommonUtils;
import cn.dradaria.paycomponent.utils.PayLog;
import cn.dradaria.paycomponent.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 优惠券适配器
 */
public class CouponsAdapter extends BaseAdapter {

    private static final String TAG = "nubia_pay";
    private Context mContext = null;
    /**
     * The adapter's own copy of the coupons; setData replaces its contents rather than keeping the
     * caller's list.
     */
    private List<CouponBean.Coupons> mBeanList = new ArrayList<>();
    /**
     * Position of the selected row, or -1 for none; getView compares each position against it.
     */
    private int choosed = -1;
    private String systemTime;

    public CouponsAdapter(Context context, String systemTime, int choosed) {
        this.mContext = context;
        this.choosed = choosed;
        this.systemTime = systemTime;
    }

    /**
     * A null list is ignored and the current rows stay; an empty list clears them.
     */
    public void setData(List<CouponBean.Coupons> list) {
        if (list == null) return;
        mBeanList.clear();
        mBeanList.addAll(list);
        notifyDataSetChanged();
    }

    public int getChoosed() {
        return this.choosed;
    }

    /**
     * Only stores the index; rows show the new selection the next time getView runs for them.
     */
    public void setChoosed(int choosed) {
        this.choosed = choosed;
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return mBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are simply positions, so they follow the order of whatever list setData last
        // received.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            // Inflates with the parent for layout params but without attaching, because the
            // ListView adds the row itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_layout, viewGroup, false);
            vh = new ViewHolder();
            bindView(view, vh);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // A null coupon at this position leaves the recycled row's content as it was; only the
        // selection icon below is updated.
        initData(mBeanList.get(position), vh);


        // Both icons are set explicitly because a recycled row may still show the previous row's
        // icon.
        if (position == choosed) {
            vh.mCouponSel.setImageResource(R.drawable.selected);
        } else {
            vh.mCouponSel.setImageResource(R.drawable.un_selected);
        }
        return view;
    }

    /**
     * Looks up each child view once per inflated row, so later getView calls reuse them through
     * the tag.
     */
    private void bindView(View view, ViewHolder viewHolder) {
        RelativeLayout rl_coupon_head = (RelativeLayout) view.findViewById(R.id.rl_coupon_head);
        TextView rmbSymbol = (TextView) view.findViewById(R.id.rmb_symbol);
        TextView couponValueText = (TextView) view.findViewById(R.id.coupon_value_text);
        TextView discountSymbol = (TextView) view.findViewById(R.id.discount_symbol);
        TextView couponTypeText = (TextView) view.findViewById(R.id.coupon_type_text);
        TextView couponName = (TextView) view.findViewById(R.id.coupon_name);
        TextView couponValidTime = (TextView) view.findViewById(R.id.coupon_valid_time);
        ImageView couponSel = (ImageView) view.findViewById(R.id.coupon_sel);
        // 不可用券标识
        ImageView iv_no_use_coupon = (ImageView) view.findViewById(R.id.iv_no_use_coupon);

        viewHolder.rl_coupon_head = rl_coupon_head;
        viewHolder.mRmbSymbol = rmbSymbol;
        viewHolder.mCouponValue = couponValueText;
        viewHolder.mDiscount = discountSymbol;
        viewHolder.mCouponType = couponTypeText;
        viewHolder.mCouponName = couponName;
        viewHolder.mValidTime = couponValidTime;
        viewHolder.mCouponSel = couponSel;
        viewHolder.iv_no_use_coupon = iv_no_use_coupon;
    }

    /**
     * Skips a null coupon with a log line; otherwise fills the type-dependent fields first, then
     * the dates and colors.
     */
    private void initData(CouponBean.Coupons coupon, ViewHolder viewHolder) {
        if (coupon == null) {
            PayLog.i(TAG, "initData: null == coupon");
            return;
        }
        initCouponTypeAttrs(coupon, viewHolder);
        initCouponContent(coupon, viewHolder);
    }

    private void initCouponTypeAttrs(CouponBean.Coupons couponsBean, ViewHolder viewHolder) {
        if (couponsBean == null) {
            PayLog.i(TAG, "initCouponTypeAttrs: null == coupon");
            return;
        }
        // 金额, 规则
        String str1 = CommonUtils.subZeroAndDot(couponsBean.getPayCouponValue());
        // The font shrinks as the value gets longer: under 5 characters gives 30sp, 5–6 gives
        // 24sp, 7–8 gives 18sp, 9–10 gives 14sp and anything longer 8sp. For example, "1000" gets
        // 30sp and "12345.5" gets 18sp. An empty value keeps whatever size the recycled view had.
        if (!TextUtils.isEmpty(str1)) {
            if (str1.length() < 5) {
                viewHolder.mCouponValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            } else if (str1.length() >= 5 && str1.length() <= 6) {
                viewHolder.mCouponValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else if (str1.length() >= 7 && str1.length() <= 8) {
                viewHolder.mCouponValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else if (str1.length() >= 9 && str1.length() <= 10) {
                viewHolder.mCouponValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                viewHolder.mCouponValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
        }
        viewHolder.mCouponValue.setText(str1);
        viewHolder.mCouponType.setText(couponsBean.getRule());

        // canUse, together with status 1, decides below whether a type-specific background
        // replaces the grey one.
        boolean isCanUse = couponsBean.getCanUse();
        int couponStatus = couponsBean.getCouponStatus();// 优惠券状态0下单券 1支付券 2已使用 3已过期

        // Statuses 2 and 3 show the not-usable mark and hide the selector; INVISIBLE keeps the
        // selector's space, so the row layout does not shift.
        if (couponStatus == 2) {// 已使用
            // 不可使用类型券
            viewHolder.rl_coupon_head.setBackgroundResource(R.drawable.bg_nouse);
            viewHolder.iv_no_use_coupon.setVisibility(View.VISIBLE);
            viewHolder.mCouponSel.setVisibility(View.INVISIBLE);
        } else if (couponStatus == 3) {// 已过期
            viewHolder.rl_coupon_head.setBackgroundResource(R.drawable.bg_nouse);
            viewHolder.iv_no_use_coupon.setVisibility(View.VISIBLE);
            viewHolder.mCouponSel.setVisibility(View.INVISIBLE);
        } else {// 0下单券和1支付券
            // 可选类型券
            viewHolder.rl_coupon_head.setBackgroundResource(R.drawable.bg_nouse);
            viewHolder.mCouponSel.setVisibility(View.VISIBLE);
            viewHolder.iv_no_use_coupon.setVisibility(View.GONE);
        }
        // Pay types 0 to 3 pick the symbol views, background and name prefix; any other type keeps
        // bg_nouse and uses the plain pay name.
        switch (couponsBean.getPayType()) {
        case 0:// 立减券
            viewHolder.mRmbSymbol.setText(mContext.getResources().getString(R.string.rmb_symbol));
            viewHolder.mRmbSymbol.setVisibility(View.VISIBLE);
            viewHolder.mDiscount.setText("");
            viewHolder.mDiscount.setVisibility(View.GONE);
            if (couponStatus == 1 || isCanUse) {
                viewHolder.rl_coupon_head.setBackgroundResource(R.drawable.bg_reduction);
            }
            str1 = mContext.getResources().getString(R.string.str_coupon_name_reduction) + couponsBean.getPayName();
            break;
        case 1:// 折扣券
            // Discount coupons replace the value text with CommonUtils.getCouponDiscount's form,
            // but the text size was already chosen from the length of the formatted value.
            viewHolder.mCouponValue.setText(CommonUtils.getCouponDiscount(couponsBean.getPayCouponValue(), 1));
            viewHolder.mRmbSymbol.setText("");
            viewHolder.mRmbSymbol.setVisibility(View.GONE);
            viewHolder.mDiscount.setText(mContext.getResources().getString(R.string.coupon_discount));
            viewHolder.mDiscount.setVisibility(View.VISIBLE);
            // This call follows the coupon_discount string, so the view ends up showing the
            // coupon's own unit text.
            viewHolder.mDiscount.setText(couponsBean.getPayCouponUnit());
            if (couponStatus == 1 || isCanUse) {
                viewHolder.rl_coupon_head.setBackgroundResource(R.drawable.bg_discount);
            }
            str1 = mContext.getResources().getString(R.string.str_coupon_name_discount) + couponsBean.getPayName();
            break;
        case 2: {
            // 抵扣券
            viewHolder.mRmbSymbol.setText(mContext.getResources().getString(R.string.rmb_symbol));
            viewHolder.mRmbSymbol.setVisibility(View.VISIBLE);
            viewHolder.mDiscount.setText("");
            viewHolder.mDiscount.setVisibility(View.GONE);
            if (couponStatus == 1 || isCanUse) {
                viewHolder.rl_coupon_head.setBackgroundResource(R.drawable.bg_deduction);
            }
            str1 = mContext.getResources().getString(R.string.str_coupon_name_deduction) + couponsBean.getPayName();
            break;
        }
        case 3: {
            // 返现券
            viewHolder.mCouponValue.setText(CommonUtils.subZeroAndDot(couponsBean.getPayCouponValue()));
            // str1 still holds the formatted value here. A value of 4 or more characters, such as
            // "5000", shows the currency symbol alone. A shorter one, such as "50", is wrapped in
            // the rebate prefix and the money suffix.
            if ((!TextUtils.isEmpty(str1) && str1.length() >= 4)) {
                viewHolder.mRmbSymbol.setText(mContext.getResources().getString(R.string.rmb_symbol));
                viewHolder.mDiscount.setText("");
                viewHolder.mDiscount.setVisibility(View.GONE);
            } else {
                viewHolder.mRmbSymbol.setText(mContext.getResources().getString(R.string.coupon_rebate_rest));
                viewHolder.mDiscount.setText(mContext.getResources().getString(R.string.coupon_money));
                viewHolder.mDiscount.setVisibility(View.VISIBLE);
            }

            viewHolder.mRmbSymbol.setVisibility(View.VISIBLE);
            if (couponStatus == 1 || isCanUse) {
                viewHolder.rl_coupon_head.setBackgroundResource(R.drawable.bg_rebate);
            }
            str1 = mContext.getResources().getString(R.string.str_coupon_name_rebate) + couponsBean.getPayName();
            break;
        }
        default:
            str1 = couponsBean.getPayName();
            break;
        }
        viewHolder.mCouponName.setText(str1);
    }

    private void initCouponContent(CouponBean.Coupons couponsBean, ViewHolder viewHolder) {
        // 有效期
        String timeStr = mContext.getResources().getString((R.string.coupon_out_date_tip), Util.cutDateTime(couponsBean.getBeginTime()), Util.cutDateTime(couponsBean.getEndTime()));
        viewHolder.mValidTime.setText(timeStr);

        // The colors depend only on canUse, not on couponStatus: a usable coupon gets a black name
        // and valid-colored dates, and otherwise both use the invalid color. Context.getColor
        // needs API level 23 or higher.
        boolean isValidCoupon = isValidCoupon(couponsBean);
        viewHolder.mCouponName.setTextColor(mContext.getColor(
                !isValidCoupon ? R.color.coupon_invalid_color : R.color.black));
        viewHolder.mValidTime.setTextColor(mContext.getColor(
                isValidCoupon ? R.color.coupon_valid_color : R.color.coupon_invalid_color));
    }

    /**
     * 优惠券是否可用
     *
     * @param coupon 优惠券
     * @return true:可用, false:不可用
     */
    private boolean isValidCoupon(CouponBean.Coupons coupon) {
        // A null coupon counts as not usable.
        return coupon != null ? coupon.getCanUse() : false;
    }


    /**
     * Holds the row's child views found by bindView; it is stored as the row's tag.
     */
    private static class ViewHolder {
        RelativeLayout rl_coupon_head;
        TextView mRmbSymbol;
        TextView mCouponValue;
        TextView mDiscount;
        TextView mCouponType;
        TextView mCouponName;
        TextView mValidTime;
        ImageView mCouponSel;
        ImageView iv_no_use_coupon;
    }
}
