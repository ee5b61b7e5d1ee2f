/*
 * Reads non-public methods and fields through reflection and swallows every failure, so callers
 * get null instead of an exception. `loadClass` resolves a class by name. `invokeMethod` and
 * `getFieldValue` both accept either an instance or a `Class` as the target and look the member up
 * on `cls`, or on the target's own class when `cls` is null. Methods are limited to zero or one
 * parameter. The stateless instance can be shared freely.
 */
package cn.dradaria.paycomponent.utils.deviceId;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class ClassAccessor {
    private static final String TAG = "ClassAccessor";

    ClassAccessor() {
    }

    /**
     * Returns null for an empty name or any lookup failure, such as an unknown class name.
     */
    Class<?> loadClass(String name) {
        Class<?> ret = null;
        if(!TextUtils.isEmpty(name)) {
            try {
                ret = Class.forName(name);
            } catch (Exception e) {}
        }
        return ret;
    }

    <T> T invokeMethod(Class<?> cls, Object objOrCls, String name, Class<?> ptype, Object dv) {
        Object ret = null;
        do {
            if(objOrCls == null || name == null) {
                break;
            }

            if(cls == null) {
                // When the target is itself a `Class`, the lookup runs on that class, so a static
                // member is reached by passing the class twice.
                cls = objOrCls instanceof Class<?> ? (Class<?>)objOrCls : objOrCls.getClass();
            }
            if(cls == null) {
                break;
            }

            Method m = null;
            try {
                if(ptype == null) {
                    // `getDeclaredMethod` finds only methods declared directly on `cls`, not
                    // inherited ones, so `cls` must be the declaring class.
                    m = cls.getDeclaredMethod(name);
                } else {
                    m = cls.getDeclaredMethod(name, ptype);
                }
            } catch (Exception e) {
                break;
            }
            if(m == null) {
                break;
            }

            try {
                m.setAccessible(true); // must set accessible to access non-public methods
                if(ptype == null) {
                    ret = m.invoke(objOrCls);
                } else {
                    ret = m.invoke(objOrCls, dv);
                }
            } catch(Exception e) {}
        } while(false);
        // The cast is unchecked, so a wrong `T` fails at the caller's assignment rather than here.
        // Any lookup or invoke failure yields null.
        return (T)ret;
    }

    <T> T getFieldValue(Class<?> cls, Object objOrCls, String name) {
        Object ret = null;
        do {
            if(objOrCls == null || name == null) {
                break;
            }

            if(cls == null) {
                cls = objOrCls instanceof Class<?> ? (Class<?>)objOrCls : objOrCls.getClass();
            }
            if(cls == null) {
                break;
            }

            Field f = null;
            try {
                // As with methods, only fields declared on `cls` itself are found. For a static
                // field, `f.get` ignores the passed object.
                f = cls.getDeclaredField(name);
            } catch (Exception e) {
                break;
            }
            if(f == null) {
                break;
            }

            try {
                f.setAccessible(true); // must set accessible to access non-public fields
                ret = f.get(objOrCls);
            } catch(Exception e) {}
        } while(false);
        return (T)ret;
    }

};
