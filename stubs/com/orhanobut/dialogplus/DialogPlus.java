/*
 * Stand-in for DialogPlus (served only as an AAR): a real dialog showing the content view above
 * the footer layout, passing clicks on the footer's views to the OnClickListener.
 */
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public class DialogPlus {
    private final Dialog mDialog;

    private DialogPlus(final Builder builder) {
        mDialog = new Dialog(builder.mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(builder.mCancelable);
        LinearLayout root = new LinearLayout(builder.mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        if (builder.mHolder != null) {
            root.addView(builder.mHolder.getView());
        }
        if (builder.mFooterId != 0) {
            View footer = LayoutInflater.from(builder.mContext).inflate(builder.mFooterId, root, false);
            root.addView(footer);
            passClicks(footer, builder.mClickListener);
        }
        mDialog.setContentView(root);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (builder.mDismissListener != null) {
                    builder.mDismissListener.onDismiss(DialogPlus.this);
                }
            }
        });
    }

    private void passClicks(View view, final OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onClick(DialogPlus.this, v);
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                passClicks(group.getChildAt(i), listener);
            }
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public static class Builder {
        private final Context mContext;
        private ViewHolder mHolder;
        private boolean mCancelable = true;
        private OnClickListener mClickListener;
        private OnDismissListener mDismissListener;
        private int mFooterId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentHolder(ViewHolder holder) {
            mHolder = holder;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            mClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public Builder setFooter(int layoutId) {
            mFooterId = layoutId;
            return this;
        }

        public DialogPlus create() {
            return new DialogPlus(this);
        }
    }
}
