package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.intellij.openapi.util.Computable;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two-tier cache: a shared main cache for results that no stack frame affects, and a per-thread
 * stack of local caches for provisional results during recursive inference.
 */
public class RecursiveResolveContext {
  private final Cache myMainCache = Cache.createConcurrentCache();
  private final boolean myIncomplete;
  private final DependencyManager myDependencyManager = new DependencyManager();
  private final KeyManager myKeyManager = new KeyManager();
  private final StackCacheManager myStackManager = new StackCacheManager();

  public RecursiveResolveContext(boolean incomplete) {
    myIncomplete = incomplete;
  }

  /**
   * Try to run recursive inference. Inferred value may be null, if resolve is complex or has cycle dependency.
   * Top level invocation never return null.
   */
  @Nullable
  public
  <K, V> V tryRecursiveInference(@NotNull K key, @NotNull Object value, @NotNull CacheKind kind, @NotNull RecursiveComputation<V> computation) {
    // The given value is seeded on a new frame under key, so recursive lookups of key during the
    // computation find it instead of recursing again.
    return myStackManager.runOnNewStackFrame(key, value, kind, newCache -> computation.tryComputing());
  }

  @Nullable
  public
  <K, V, D> D tryRecursiveGenericInference(@NotNull K key, @NotNull GenericValue<V, D> value, @NotNull CacheKind kind) throws TooComplexInferenceException {
    // Registers the value with the new frame's local resolver and solves its equations there. At
    // the outermost frame the over-limit case surfaces as TooComplexInferenceException.
    return myStackManager.runOnNewStackFrame(key, value, kind, newCache -> {
      final GenericResolver localResolver = newCache.getLocalResolver();
      localResolver.addGenericValue(value);
      return localResolver.resolveEquations(value);
    });
  }

  /**
   * Returns cached value or calls computation and caches result.
   * WARNING: Default values are cached.
   * Do not cache value if {@link RecursiveResolveContext#tryRecursiveInference} or {@link RecursiveResolveContext#tryRecursiveGenericInference} returned null.
   */
  @NotNull
  public <K, V> V cacheOrGet(@NotNull K key, @NotNull CacheKind kind, @NotNull Computable<V> computation) {
    RecursiveResolveLogger.print(() -> "value requested (" + kind + "): " + key);
    Object cached = get(key, kind);
    // A hit from the stack has already reported its frame level through get.
    if (cached != null) {
      return (V)cached;
    }
    return myKeyManager.doWithKey(key, () -> {
      Value<V> result = computeResult(key, kind, computation);
      return storeResult(key, kind, result);
    });
  }

  /**
   * Run computation without caching.
   */
  public <K, V> V runWithoutCaching(@NotNull K key, @NotNull CacheKind kind, @NotNull Computable<V> computation) {
    RecursiveResolveLogger.print(() -> "run without caching (" + kind + "): " + key);
    return myKeyManager.doWithKey(key, () -> computeResult(key, kind, computation).getValue());
  }

  @NotNull
  private <K, V> V storeResult(@NotNull K key, @NotNull CacheKind kind, @NotNull Value<V> result) {
    // Level -1 covers both independent results and defaults from failed computations, so defaults
    // end up in the main cache.
    if (result.getLevel() == -1) {
      // result can be default, but inference is complete and doesn't depend on stack level
      V value = result.getValue();
      // Generic values are only ever kept on stack frames, never in the main cache.
      assert !(value instanceof GenericValue);
      final V variants = myMainCache.cacheOrGet(key, value, kind);
      return variants;
    }
    // if present, get from main cache
    final V possibleConcurrentlyInferredResult = myMainCache.get(key, kind);
    // Another thread may have stored this key in the main cache meanwhile; that value wins over
    // the frame-local one.
    if (possibleConcurrentlyInferredResult != null) {
      return possibleConcurrentlyInferredResult;
    }
    // main cache have no result, result of this inference is preferred to main.
    final V returningValue = myStackManager.storeOnStack(key, kind, result);
    return returningValue;
  }

  @NotNull
  private <K, V> Value<V> computeResult(@NotNull K key, @NotNull CacheKind kind, @NotNull Computable<V> computation) {
    final int currentStackSize = myStackManager.getCurrentStackSize();
    // The level taken from the dependency tracker decides where storeResult keeps the result.
    final Value<V> resolved = myDependencyManager.run(currentStackSize, dependency -> {
      trySOE:
      try {
        // Dependencies are forced before computing, and only in complete mode.
        if (!myIncomplete && key instanceof SwiftReference) {
          ensureSubtreeResolved((SwiftReference)key);
        }
        V value = computation.compute();
        return new Value<>(value, dependency.getDependencyLevel());
      }
      catch (TooComplexInferenceException e) {
        // Both failures jump past the return to the default below.
        break trySOE;
      }
      catch (StackOverflowError e) {
        RecursiveResolveLogger.logSOE(key, e);
        break trySOE;
      }
      // Reached only through a break; the -1 level sends the default to the main cache.
      return getDefaultValue(kind);
    });
    return resolved;
  }

  @NotNull
  private static <V> Value<V> getDefaultValue(@NotNull CacheKind kind) {
    V defaultValue = getDefault(kind);
    return new Value<>(defaultValue, -1);
  }

  //todo: add support of any default value
  private static <V> V getDefault(@NotNull CacheKind kind) {
    // An empty list for resolve, UNKNOWN for every other kind.
    return kind == CacheKind.resolve
           ? (V)Collections.emptyList()
           : (V)SwiftType.UNKNOWN;
  }

  /**
   * Returns inferred value
   */
  @Nullable
  private <K, V> V get(@NotNull K key, @NotNull CacheKind kind) {
    // check main cache
    final V mainValue = myMainCache.get(key, kind);
    if (mainValue != null) {
      return mainValue;
    }

    // tries to get from stack
    final Value<V> value = myStackManager.getFromStack(key, kind);
    if (value == null) {
      return null;
    }
    final int valueLevel = value.getLevel();
    // Records that the current computation used a value from this frame level.
    myDependencyManager.fireLevelUsed(valueLevel);
    return value.getValue();
  }

  /**
   * Only the main cache; stack frames are per thread and popped by their own calls.
   */
  public void clear() {
    myMainCache.clear();
  }


  private void ensureSubtreeResolved(@NotNull SwiftReference<?> reference) {
    final List<Object> deps = myKeyManager.collectDependencies(reference);
    for (Object dep : deps) {
      if (dep instanceof SwiftReference) {
        ((SwiftReference)dep).multiResolve(myIncomplete);
      }
      else if (dep instanceof SwiftExpression) {
        ((SwiftExpression)dep).getType();// access to elements which have no reference (integer/etc)
      }
    }
  }
}
