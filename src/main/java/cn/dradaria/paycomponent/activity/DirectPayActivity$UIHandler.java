/*
 * Turns payment result messages posted to a looper into calls on the owning DirectPayActivity.
 * Only messages with what equal to 1 are handled: their obj string is parsed by AlipayResult and
 * its status picks one branch. These are order verification, finishing with a result sent to the
 * caller's package, failure, or cancel. The activity is held through a WeakReference, so pending
 * messages do not keep it alive.
 */
package cn.dradaria.paycomponent.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import unnamed.AlipayResult;
import unnamed.Logger;
import unnamed.PayResultSender;

class DirectPayActivity$UIHandler
        extends Handler
{
    WeakReference<DirectPayActivity> activityRef;

    public DirectPayActivity$UIHandler(Looper looper, DirectPayActivity directPayActivity)
    {
        super(looper);
        this.activityRef = new WeakReference<>(directPayActivity);
    }

    @Override
    public void handleMessage(Message message)
    {
        // Once the activity has been collected, messages are logged and dropped.
        if (this.activityRef.get() == null)
        {
            Logger.debug("nubia_pay", "DirectPayActivity is null.");
            return;
        }
        DirectPayActivity activity = this.activityRef.get();
        switch (message.what)
        {
        case 1:
        {
            // The obj must be a String, or this cast throws a ClassCastException.
            AlipayResult alipayResult = new AlipayResult((String)message.obj);
            String status = alipayResult.getResultStatus();
            if (TextUtils.equals(status, "9000"))
            {
                activity.verifyOrder();
                break;
            }
            if (TextUtils.equals(status, "8000"))
            {
                // The activity is finished first, then result code 106 is sent to the package it
                // stored.
                activity.finish();
                PayResultSender.sendPayResult(activity.packageName, 106, activity.getString(2131624072));
                break;
            }
            if (TextUtils.equals(status, "4000"))
            {
                activity.onPayFailed("4000", activity.getString(2131624068));
                break;
            }
            if (TextUtils.equals(status, "6002"))
            {
                activity.onPayFailed("6002", activity.getString(2131624108));
                break;
            }
            if (TextUtils.equals(status, "6001"))
            {
                activity.onPayCancel();
                break;
            }
            // Any status not matched above, including null, counts as a failure with the status
            // appended, so "5000" gives the failure text followed by ":5000".
            activity.onPayFailed(status, activity.getString(2131624068) + ":" + status);
            break;
        }
        default:
            break;
        }
    }
}
