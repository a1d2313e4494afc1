/*
 * Keeps a per-thread stack of local caches for recursive inference. Each runOnNewStackFrame call
 * builds a cache from the current top, seeds it with a trial value for the key, pushes it, runs
 * the computation and pops it. Lookups scan frames from top to bottom and report the frame index
 * as the value's level, and storeOnStack writes back into the frame at that level. Thread-local
 * counters track nesting depth and frames entered since the outermost call, aborting deep
 * searches.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StackCacheManager {
  private static final int INFERENCE_LIMIT = 1000;
  private final ThreadLocal<Integer> myAttemptCounter = new ThreadLocal<>();
  private final ThreadLocal<Integer> myStackSizeCounter = new ThreadLocal<>();
  private final ThreadLocal<List<Cache>> myCacheStack = ThreadLocal.withInitial(ArrayList::new);

  /**
   * Creates new cache on stack and places valueToTry in it. then calls computable.
   */
  @Nullable
  public <K, V, T> T runOnNewStackFrame(@NotNull K key, @NotNull V valueToTry, @NotNull CacheKind kind, @NotNull NullableFunction<? super Cache, T> computable)
  throws TooComplexInferenceException {
    final List<Cache> recursiveCacheStack = myCacheStack.get();
    final T result;
    try {
      incStackSize(key);
      // The new cache is built from the top frame before the push; getLastItem yields null when
      // the stack is empty.
      Cache newCache = Cache.createLocalCache(ContainerUtil.getLastItem(recursiveCacheStack));
      newCache.cacheOrGet(key, valueToTry, kind);
      try {
        recursiveCacheStack.add(newCache);
        result = computable.fun(newCache);
      }
      finally {
        // Popping in finally keeps the stack balanced with the add even when the computation
        // throws.
        recursiveCacheStack.remove(recursiveCacheStack.size() - 1);
      }
    }
    catch (IntermediateTooComplexException e) {
      // Inner frames rethrow the intermediate exception. Each inner finally has already
      // decremented the size, so only the outermost frame sees 1 and turns it into
      // TooComplexInferenceException for its own key.
      if (myStackSizeCounter.get() == 1) {
        throw new TooComplexInferenceException(key);
      }
      throw e;
    }
    finally {
      decStackSize();
    }
    return result;
  }

  /**
   * Returns size of current stack
   */
  public int getCurrentStackSize() {
    return myCacheStack.get().size();
  }

  @NotNull
  public <V, K> V storeOnStack(@NotNull K key, @NotNull CacheKind kind, @NotNull Value<V> stackValue) {
    final List<Cache> stack = myCacheStack.get();
    // The level is a stack index from getFromStack; for example, level 0 stores into the outermost
    // frame's cache.
    final Cache cache = stack.get(stackValue.getLevel());
    V value = stackValue.getValue();
    // Generic values are not stored again; only their inner value is handed back.
    if (value instanceof GenericValue) {
      Object innerValue = ((GenericValue<?, ?>)value).getValue();
      return (V)innerValue;
    }
    V possibleConcurrentlyInferredResult = cache.cacheOrGet(key, value, kind);
    return possibleConcurrentlyInferredResult;
  }

  @Nullable
  public <K, V> Value<V> getFromStack(@NotNull K key, @NotNull CacheKind kind) {
    List<Cache> stack = myCacheStack.get();
    // Scanning top-down lets an inner frame's trial value shadow outer ones; the index found
    // becomes the level.
    for (int i = stack.size() - 1; i >= 0; --i) {
      Cache cache = stack.get(i);
      Object stackValue = cache.get(key, kind);
      if (stackValue != null) {
        V value;
        if (stackValue instanceof GenericValue) {
          //noinspection unchecked,rawtypes
          GenericValue<V, ?> asGeneric = (GenericValue)stackValue;
          value = asGeneric.getValue();
        }
        else {
          //noinspection unchecked
          value = (V)stackValue;
        }
        //todo: remove level
        return new Value<>(value, i);
      }
    }
    return null;
  }

  private void incStackSize(Object key) throws TooComplexInferenceException, IntermediateTooComplexException {
    Integer stackSize = myStackSizeCounter.get();
    Integer inferenceCounter = myAttemptCounter.get();
    if (stackSize == null) {
      myStackSizeCounter.set(1);
      myAttemptCounter.set(1);
    }
    else {
      myStackSizeCounter.set(stackSize + 1);
      assert inferenceCounter != null;
      myAttemptCounter.set(inferenceCounter + 1);
      // This compares the count from before the increment, so the 1001st frame entered under one
      // outermost call throws. The size was already raised, and the finally in runOnNewStackFrame
      // lowers it.
      if (inferenceCounter.equals(INFERENCE_LIMIT)) {
        throw myStackSizeCounter.get() == 1 ? new TooComplexInferenceException(key) : new IntermediateTooComplexException();
      }
    }
  }

  private void decStackSize() {
    Integer counter = myStackSizeCounter.get();
    // The outermost frame is leaving, so both counters are cleared and the next top-level call
    // starts from zero.
    if (counter == 1) {
      myStackSizeCounter.set(null);
      myAttemptCounter.set(null);
    }
    else {
      myStackSizeCounter.set(counter - 1);
    }
  }
}
