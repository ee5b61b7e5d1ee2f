package unnamed;

import java.lang.reflect.Field;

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
}
