/*
 * Holds one process-wide stack of strings, reached only through getInstance. Callers push entries,
 * pop them, check whether any remain, and clear the stack.
 */
package cn.dradaria.paycomponent;

import java.util.ArrayDeque;

public class WeiXinPayQueque {
    private ArrayDeque<String> mAry;
    private WeiXinPayQueque() {
        mAry = new ArrayDeque<String>();
    }

    /**
     * The holder class builds the single instance the first time getInstance reads it, and the
     * JVM's class initialization runs that only once.
     */
    private static class WeiXinPayQuequeInstance{
        private static WeiXinPayQueque instance = new WeiXinPayQueque();
    }

    public static WeiXinPayQueque getInstance() {
        return WeiXinPayQuequeInstance.instance;
    }

    public void push(String str) {
        if (mAry != null) {
            // ArrayDeque.push adds at the head and throws on a null element.
            mAry.push(str);
        }
    }

    /**
     * Removes the newest entry and returns false only when nothing was there.
     */
    public boolean pop() {
        if (mAry == null || mAry.isEmpty()) {
            return false;
        }
        mAry.pop();
        return true;
    }

    public boolean isEmtpy() {
        if (mAry == null || mAry.isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean clear() {
        if (mAry != null) {
            mAry.clear();
        }
        return true;
    }


}
