/*
 * Wraps Java reflection to load a class by name, call a declared method with zero or one argument,
 * and read a declared field, turning every caught exception into a null result. The method and
 * field helpers choose the target the same way: an explicit class wins, a Class object passed as
 * the target means a static member of that class, and any other object is searched through its
 * runtime class. Lookups use getDeclaredMethod and getDeclaredField, so inherited members are not
 * found.
 */
package cn.dradaria.upgrade.deviceid;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class ClassAccessor {
    private static final String TAG = "ClassAccessor";

    /**
     * Returns null for a null or empty name and when Class.forName throws an exception.
     */
    Class<?> loadClass(String name) {
        Class<?> kClass = null;
        if (!TextUtils.isEmpty(name)) {
            try {
                kClass = Class.forName(name);
            } catch (Exception e) {
            }
        }
        return kClass;
    }

    /**
     * A null kParamType selects the no-argument overload and param is ignored. Failures inside the
     * called method also come back as null, and the unchecked cast to T defers any type mismatch
     * to the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    <T> T invokeMethod(Class<?> kClass, Object obj, String name, Class<?> kParamType,
                       Object param) {
        T ret = null;
        if (obj != null && name != null) {
            if (kClass == null) {
                if (obj instanceof Class<?>) {
                    kClass = (Class<?>) obj;
                } else {
                    kClass = obj.getClass();
                }
            }
            if (kClass != null) {
                try {
                    Method method = null;
                    if (kParamType == null) {
                        method = kClass.getDeclaredMethod(name);
                    } else {
                        method = kClass.getDeclaredMethod(name, kParamType);
                    }
                    if (method != null) {
                        method.setAccessible(true);
                        if (kParamType == null) {
                            ret = (T) method.invoke(obj);
                        } else {
                            ret = (T) method.invoke(obj, param);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    <T> T getFieldValue(Class<?> kClass, Object obj, String name) {
        T ret = null;
        if (obj != null && name != null) {
            if (kClass == null) {
                if (obj instanceof Class<?>) {
                    kClass = (Class<?>) obj;
                } else {
                    kClass = obj.getClass();
                }
            }
            if (kClass != null) {
                try {
                    Field field = kClass.getDeclaredField(name);
                    if (field != null) {
                        field.setAccessible(true);
                        ret = (T) field.get(obj);
                    }
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }
}
