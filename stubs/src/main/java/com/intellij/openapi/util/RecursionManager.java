// Stand-in for the IDE platform: per-thread recursion guards keyed by an id and a key object.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecursionManager {
  private RecursionManager() {
  }

  private static final class State {
    /** Keys being computed, (guard id, key) pairs, with their nesting count. */
    final Map<List<Object>, Integer> inProgress = new HashMap<>();
    final List<List<Object>> stack = new ArrayList<>();
    /** Grows each time a recursion is prevented. */
    long preventions;
  }

  private static final ThreadLocal<State> STATE = ThreadLocal.withInitial(State::new);

  /** Guards each call site apart (the computation's class names it): a key in progress at one site does not block another. */
  public static <T> T doPreventingRecursion(Object key, boolean memoize, Computable<T> computation) {
    return createGuard(computation.getClass().getName()).doPreventingRecursion(key, memoize, computation);
  }

  public static RecursionGuard.StackStamp markStack() {
    State state = STATE.get();
    long at = state.preventions;
    return () -> STATE.get().preventions == at;
  }

  public static <Key> RecursionGuard<Key> createGuard(String id) {
    return new RecursionGuard<Key>() {
      @Override
      public <T> T doPreventingRecursion(Key key, boolean memoize, Computable<T> computation) {
        State state = STATE.get();
        List<Object> realKey = List.of(id, key);
        if (state.inProgress.containsKey(realKey)) {
          state.preventions++;
          return null;
        }
        state.inProgress.put(realKey, 1);
        state.stack.add(realKey);
        try {
          return computation.compute();
        }
        finally {
          state.stack.remove(state.stack.size() - 1);
          state.inProgress.remove(realKey);
        }
      }

      @Override
      public RecursionGuard.StackStamp markStack() {
        return RecursionManager.markStack();
      }

      @SuppressWarnings("unchecked")
      @Override
      public List<? extends Key> currentStack() {
        List<Key> result = new ArrayList<>();
        for (List<Object> k : STATE.get().stack) {
          if (id.equals(k.get(0))) result.add((Key)k.get(1));
        }
        return result;
      }
    };
  }
}
