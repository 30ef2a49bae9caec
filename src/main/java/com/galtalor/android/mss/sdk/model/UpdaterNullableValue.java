package com.galtalor.android.mss.sdk.model;

/**
 * Useful to be able to update a field in our model.<br/>
 * To set by a non null value:<br/>
 * <pre><code>
 * updater.setMyField(UpdaterNullableValue.VALUE("my value"))
 * </code></pre>
 * To set it to a null value:<br/>
 * <pre><code>
 * updater.setMyField(UpdaterNullableValue.NULL())
 * </code></pre>
 */
public class UpdaterNullableValue<T> {

    /**
     * A null value is allowed here because it carries the explicit request to clear the field.
     */
    @Nullable
    private final T object;

    /**
     * Private constructors force callers to go through NULL() or VALUE().
     */
    private UpdaterNullableValue() {
        this.object = null;
    }

    private UpdaterNullableValue(T object) {
        this.object = object;
    }

    /**
     * Use to check if value is null in inner object
     *
     * @return true if inner object is null
     */
    public boolean isNullValue() {
        // VALUE(null) also reports true, so it behaves the same as NULL().
        return object == null;
    }

    /**
     * Use to get inner value from the object
     * @return value of inner object
     */
    public T get() {
        return object;
    }

    public static <T> UpdaterNullableValue<T> NULL () {
        return new UpdaterNullableValue<>();
    }

    /**
     * Wraps a value that should be written to the field.
     */
    public static <T> UpdaterNullableValue<T> VALUE(T object) {
        return new UpdaterNullableValue<>(object);
    }

    @Override
    public String toString() {
        return "UpdaterNullableValue{" +
                "object=" + object +
                '}';
    }
}
