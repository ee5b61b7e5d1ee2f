package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on framework members that have no public API.
 */
public class ReflectHelper {

    /**
     * The value of the named field, declared on the object's class or a superclass, or null when
     * it cannot be read.
     */
    public static Object getFieldValue(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Calls a static method without arguments of the named class; null when that fails.
     *
     * @param declared look among the class's declared methods (hidden ones included) rather than
     *                 its public ones
     * @param accessible make the method accessible before the call
     */
    public static Object invokeStatic(String className, String methodName, boolean declared, boolean accessible) {
        try {
            Class<?> c = Class.forName(className);
            Method method = declared ? c.getDeclaredMethod(methodName) : c.getMethod(methodName);
            method.setAccessible(accessible || method.isAccessible());
            return method.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Calls the named method of the target with the arguments of the given types; null when the
     * target is null or the call fails. The flags mean what they mean for invokeStatic.
     */
    public static Object invoke(Object target, String methodName, boolean declared, boolean accessible,
            Object[] args, Class<?>... types) {
        if (target == null) {
            return null;
        }
        try {
            Class<?> c = target.getClass();
            Method method = declared ? c.getDeclaredMethod(methodName, types) : c.getMethod(methodName, types);
            method.setAccessible(accessible || method.isAccessible());
            return method.invoke(target, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
