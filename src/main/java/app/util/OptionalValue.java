/*
 * Holds one possibly-null value and gives null-safe access to it. Typed getters fall back to
 * false, 0 or 0.0, ifPresent and map skip work when empty, and orElse supplies a default. A null
 * value and an empty instance behave the same in every method.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import java.util.Objects;

// 自定义的Optional类
public final class OptionalValue<T> {
    @Nullable
    public final T value;

    public OptionalValue(@Nullable T value) {
        this.value = value;
    }

    public static <T> OptionalValue<T> empty() {
        return new OptionalValue<T>();
    }

    /**
     * Accepts null, giving the same result as empty().
     */
    public static <T> OptionalValue<T> of(T value) {
        return new OptionalValue<T>(value);
    }

    @NonNull
    public static <T> OptionalValue<T> ofNonNull(@NonNull T value) {
        // On null this throws NullPointerException with this message instead of producing an empty
        // instance.
        Objects.requireNonNull(value, "SHOULD NOT BE NULL");
        return new OptionalValue<T>(value);
    }

    public OptionalValue() {
        this.value = null;
    }

    @Nullable
    public T get() {
        return value;
    }

    public boolean getBoolean() {
        if (value == null) {
            return false;
        }
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public double getDouble() {
        if (value == null) {
            return 0.0;
        }
        return value instanceof Double ? (Double) value : 0.0;
    }

    public int getInt() {
        if (value == null) {
            return 0;
        }
        // Matches the exact type only, with no numeric conversion: a Long of 5 gives 0 here, and
        // getLong likewise returns 0 for an Integer.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public long getLong() {
        if (value == null) {
            return 0;
        }
        return value instanceof Long ? (Long) value : 0;
    }

    public void ifPresent(@NonNull Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    public boolean isPresent() {
        return value != null;
    }

    public <S> OptionalValue<S> map(@NonNull Function<? super T, ? extends S> mapper) {
        // A mapper that returns null also yields an empty result.
        return new OptionalValue<S>((null == value) ? null : mapper.apply(value));
    }

    @NonNull
    public T orElse(@NonNull T other) {
        return value != null ? value : other;
    }
}
