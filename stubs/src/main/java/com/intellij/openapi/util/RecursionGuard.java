// Stand-in for the IDE platform: guards a computation against running into itself on the same thread.
package com.intellij.openapi.util;

import java.util.List;

public abstract class RecursionGuard<Key> {
  /** Returns null (and leaves the computation out) when the key is already being computed on this thread. */
  public abstract <T> T doPreventingRecursion(Key key, boolean memoize, Computable<T> computation);

  public abstract StackStamp markStack();

  public abstract List<? extends Key> currentStack();

  public interface StackStamp {
    /** False when a recursion was prevented since the stamp was taken: a result computed meanwhile may be incomplete. */
    boolean mayCacheNow();
  }
}
