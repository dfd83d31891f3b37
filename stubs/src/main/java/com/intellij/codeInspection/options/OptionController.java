// Stand-in for the host IDE API: reads and writes the options of an inspection by the ids its options pane binds.
package com.intellij.codeInspection.options;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Field;
import java.util.function.Consumer;
import java.util.function.Supplier;

public interface OptionController {
  @Nullable Object getOption(@NotNull String bindId);

  void setOption(@NotNull String bindId, @Nullable Object value);

  /** This controller, with the option [bindId] read by [getter] and written by [setter] instead. */
  @SuppressWarnings("unchecked")
  default <T> @NotNull OptionController onValue(@NotNull String bindId, @NotNull Supplier<T> getter, @NotNull Consumer<T> setter) {
    OptionController parent = this;
    return new OptionController() {
      @Override
      public @Nullable Object getOption(@NotNull String id) {
        return id.equals(bindId) ? getter.get() : parent.getOption(id);
      }

      @Override
      public void setOption(@NotNull String id, @Nullable Object value) {
        if (id.equals(bindId)) setter.accept((T)value);
        else parent.setOption(id, value);
      }
    };
  }

  /** The options that are fields of [owner] (declared in its class or a superclass), by field name. */
  static @NotNull OptionController fieldsOf(@NotNull Object owner) {
    return new OptionController() {
      @Override
      public @Nullable Object getOption(@NotNull String bindId) {
        try {
          return field(bindId).get(owner);
        }
        catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }

      @Override
      public void setOption(@NotNull String bindId, @Nullable Object value) {
        try {
          field(bindId).set(owner, value);
        }
        catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }

      private @NotNull Field field(@NotNull String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
          try {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            return field;
          }
          catch (NoSuchFieldException ignored) {
          }
        }
        throw new IllegalArgumentException("No option " + name + " in " + owner.getClass().getName());
      }
    };
  }
}
