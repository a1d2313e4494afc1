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
}
