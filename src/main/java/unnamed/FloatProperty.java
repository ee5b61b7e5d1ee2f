package unnamed;

import android.util.Property;

public abstract class FloatProperty<T> extends Property<T, Float> {
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    /**
     * A type-specific variant of {@link #set(Object, Object)} that takes a primitive
     * <code>float</code>.
     */
    public abstract void setFloatValue(T object, float value);

    /**
     * Unboxes to delegate to setFloatValue, so a null value throws NullPointerException.
     */
    @Override
    public void set(T object, Float value) {
        setValue(object,value);
    }

    /**
     * Final, so subclasses customise behaviour through setFloatValue only.
     */
    public final void setValue(T object, Float value) {
        setFloatValue(object, value);
    }
}
