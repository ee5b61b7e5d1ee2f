/*
 * Reflection helpers that load a class by name, call a declared method with zero or one argument,
 * or read a declared field. Each returns null instead of throwing when anything fails. When no
 * class is given, the instance is used as the class if it is a Class object (static access), and
 * otherwise its runtime class is used. Lookups find only members declared directly on that class,
 * not inherited ones.
 */
package com.dradaria.reyun.deviceid;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class ClassAccessor {
    private final static String TAG = "ClassAccessor";

    /**
     * Returns null for a null or empty name, and when Class.forName throws, for example because
     * the class does not exist on this platform.
     */
    Class<?> loadClass(String name) {
        Class<?> clazz = null;
        if(!TextUtils.isEmpty(name)) {
            try {
                clazz = Class.forName(name);
            } catch (Exception e) {
            }
        }
        return clazz;
    }

    <T> T invokeMethod(Class<?> clazz, Object instance, String name, Class<?
            > argType, Object argVal) {
        T result = null;
        // A null argType selects the no-argument method; otherwise the method must take exactly
        // one parameter of argType, and argVal is passed to it. The result is cast unchecked to T,
        // so a wrong expected type fails at the caller's assignment, not here.
        if(instance != null && name != null) {
            if(clazz == null) {
                if(instance instanceof Class) {
                    clazz = (Class<?>) instance;
                } else {
                    clazz = instance.getClass();
                }
            }
            if(clazz != null) {
                try {
                    Method m;
                    if(argType == null) {
                        m = clazz.getDeclaredMethod(name);
                    } else {
                        m = clazz.getDeclaredMethod(name, argType);
                    }
                    if(m != null) {
                        // setAccessible allows calling non-public methods. Any exception from the
                        // lookup, from access or from the invoked method itself is swallowed, and
                        // null is returned.
                        m.setAccessible(true);
                        if(argType == null) {
                            //noinspection unchecked
                            result = (T) m.invoke(instance);
                        } else {
                            //noinspection unchecked
                            result = (T) m.invoke(instance, argVal);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    <T> T getFieldValue(Class<?> clazz, Object instance, String name) {
        T result = null;
        // For a static field, pass the Class as the instance; Field.get ignores the instance for
        // static fields.
        if(instance != null && name != null) {
            if(clazz == null) {
                if(instance instanceof Class) {
                    clazz = (Class<?>) instance;
                } else {
                    clazz = instance.getClass();
                }
            }
            if(clazz != null) {
                try {
                    Field f = clazz.getDeclaredField(name);
                    if(f != null) {
                        f.setAccessible(true);
                        //noinspection unchecked
                        result = (T) f.get(instance);
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
}
