// Stand-in for the IDE platform: helpers over exception chains.
package com.intellij.util;

public final class ExceptionUtil {
  private ExceptionUtil() {
  }

  /** The first throwable of the given class in the cause chain, starting with the given one. */
  public static <T extends Throwable> T findCause(Throwable e, Class<T> klass) {
    while (e != null && !klass.isInstance(e)) {
      e = e.getCause() == e ? null : e.getCause();
    }
    return klass.cast(e);
  }

  /** Whether the throwable or one of its causes is of that class. */
  public static boolean causedBy(Throwable e, Class<?> aClass) {
    for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
      if (aClass.isInstance(t)) return true;
    }
    return false;
  }
}
