// Stand-in for the IDE platform: the tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
  private static final java.util.Set<Disposable> DISPOSED = java.util.Collections.synchronizedSet(
    java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));

  private Disposer() {
  }

  /**
   * Accepts an already disposed parent; the platform throws for that.
   */
  public static synchronized void register(Disposable parent, Disposable child) {
    CHILDREN.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  public static Disposable newDisposable() {
    return () -> { };
  }

  /**
   * Repeats disposal on a second call, unlike the platform.
   */
  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      children = CHILDREN.remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) dispose(children.get(i));
    }
    disposable.dispose();
    DISPOSED.add(disposable);
  }

  public static boolean isDisposed(Disposable disposable) {
    return DISPOSED.contains(disposable);
  }
}
