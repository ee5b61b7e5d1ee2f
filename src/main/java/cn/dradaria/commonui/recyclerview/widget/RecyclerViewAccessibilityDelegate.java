/*
 * Bridges accessibility requests for a RecyclerView to its layout manager. Each callback first
 * runs the base delegate. It then forwards to the layout manager only when one is set and the view
 * has no pending adapter updates. The node info and the event are also given the RecyclerView
 * class name. A separate delegate for items is built once with this instance and handed out by
 * getItemDelegate.
 */
package cn.dradaria.commonui.recyclerview.widget;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import unnamed.ItemDelegate;

public class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateCompat
{
    final AccessibilityDelegateCompat itemDelegate = new ItemDelegate(this);
    public final RecyclerView recyclerView;

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    /**
     * True while the RecyclerView reports pending adapter updates; in that state every callback
     * below stops after the base behaviour.
     */
    public boolean shouldIgnore()
    {
        return this.recyclerView.hasPendingAdapterUpdates();
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args)
    {
        // The base delegate gets the first chance, and only an action it leaves unhandled can
        // reach the layout manager.
        if (super.performAccessibilityAction(host, action, args))
        {
            return true;
        }
        if ((shouldIgnore()) || (this.recyclerView.getLayoutManager() == null))
        {
            return false;
        }
        return this.recyclerView.getLayoutManager().performAccessibilityAction(action, args);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
    {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(RecyclerView.class.getName());
        if ((shouldIgnore()) || (this.recyclerView.getLayoutManager() == null))
        {
            return;
        }
        this.recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(RecyclerView.class.getName());
        // Reads the layout manager from the host passed in rather than the stored view, and does
        // nothing more if the host is not a RecyclerView.
        if ((host instanceof RecyclerView) && !shouldIgnore())
        {
            RecyclerView rv = (RecyclerView) host;
            if (rv.getLayoutManager() != null)
            {
                rv.getLayoutManager().onInitializeAccessibilityEvent(event);
            }
        }
    }

    public AccessibilityDelegateCompat getItemDelegate()
    {
        return this.itemDelegate;
    }
}
