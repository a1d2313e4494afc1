// Stand-in for the IDE platform: copies the persisted state of one bean into another.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class XmlSerializerUtil {
  private XmlSerializerUtil() {
  }

  /** Copies every non-static, non-transient field declared in from's class hierarchy. */
  public static <T> void copyBean(T from, T to) {
    for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        int m = f.getModifiers();
        if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
        try {
          f.setAccessible(true);
          f.set(to, f.get(from));
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
        }
      }
    }
  }
}
