/*
 * Caches values computed during recursive Swift resolution, keyed by key and CacheKind. cacheOrGet
 * looks in the shared main cache, then in the stack cache. On a miss it runs the computation under
 * keyManager.doWithKey and dependencyManager.run at the current stack depth. This produces a Value
 * that carries a dependency level. Results at level -1 go into the main cache, and others go on
 * the stack unless the main cache already holds an entry. TooComplexInferenceException and
 * StackOverflowError become the default value at level -1.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.psi.SwiftExpression

/**
 * The RecursiveResolveContext manages several components:
 * The mainCache contains fully resolved main values.
 * The stackManager is responsible for caching intermediate values with their dependency levels.
 * The keyManager wraps the computations of values by their keys and collects the dependencies of visited elements.
 * The dependencyManager creates a path of dependencies.
 */
@Suppress("IfThenToElvis")
class RecursiveResolveContext(
  private val myCheckTypes: Boolean,
  project: Project
) {
  /**
   * Entries here stay until clear() is called, and storeResult checks this cache again before it
   * stores anything on the stack.
   */
  private val mainCache: GlobalCache = Cache.createConcurrentCache(project)
  private val dependencyManager: DependencyManager = DependencyManager()
  private val keyManager: KeyManager = KeyManager()
  private val stackManager: StackCacheManager = StackCacheManager()

  /**
   * Runs computation.tryComputing inside a new stackManager frame for this key, value and kind,
   * and returns whatever that frame yields.
   */
  @Throws(TooComplexInferenceException::class)
  fun <K : Any, V : Any, R> tryRecursiveInference(
    key: K,
    value: V,
    kind: CacheKind<V>,
    project: Project,
    computation: RecursiveComputation<R>
  ): R? {
    return stackManager.runOnNewStackFrame(key, value, kind, project) {
      computation.tryComputing()
    }
  }

  /**
   * The generic value is first added to the frame's local resolver, then its equations are
   * resolved, and that result is returned.
   */
  @Throws(TooComplexInferenceException::class)
  fun <K : Any, V : Any, D> tryRecursiveGenericInference(
    key: K,
    value: GenericValue<out V, out D>,
    kind: CacheKind<V>,
    project: Project
  ): D? {
    return stackManager.runOnNewStackFrame(key, value, kind, project) {
      val localResolver = it.localResolver
      localResolver.addGenericValue(value)
      localResolver.resolveEquations(value)
    }
  }

  fun <K : Any, V : Any> cacheOrGet(key: K, kind: CacheKind<V>, computation: () -> V): V {
    @Suppress("NAME_SHADOWING")
    if (RecursiveResolveLogger.LOG.isTraceEnabled) RecursiveResolveLogger.LOG.trace("value requested ($kind): $key")

    // On a hit the computation never runs, and a stack hit also reports its level through get.
    val cached = get(key, kind)
    if (cached != null) return cached

    return keyManager.doWithKey(key) {
      val currentStackSize = stackManager.currentStackSize
      // dependencyManager.run receives the current stack size, and the lambda's it.dependencyLevel
      // becomes the level stored with the value.
      val result = dependencyManager.run(currentStackSize) {
        try {
          // With type checking on, nested references and expressions of the key are resolved
          // before the computation itself.
          if (myCheckTypes && key is SwiftReference<*>) {
            ensureSubtreeResolved(key)
          }
          val value = computation()
          Value(value, it.dependencyLevel)
        } catch (e: TooComplexInferenceException) {
          Value(kind.defaultValue, -1)
        } catch (e: StackOverflowError) {
          // Logging can overflow the stack again, so that case is swallowed and any other logging
          // failure is reported instead.
          try {
            RecursiveResolveLogger.logSOE(key, e)
          }
          catch (e1: StackOverflowError) {
            // logging itself overflowed the stack, nothing more can be done
          }
          catch (e2: Throwable) {
            OCLog.LOG.error(e2)
          }
          Value(kind.defaultValue, -1)
        }
      }
      // Returns the value that actually ends up cached, which can be an entry already present
      // rather than the one just computed.
      storeResult(key, kind, result)
    }
  }

  /**
   * Same flow as cacheOrGet, but with no cache lookup or store, and defaultValue is evaluated only
   * when the computation fails.
   */
  fun <K : Any, V> runWithoutCaching(key: K, defaultValue: () -> V, computation: () -> V): V {
    @Suppress("NAME_SHADOWING")
    if (RecursiveResolveLogger.LOG.isTraceEnabled) RecursiveResolveLogger.LOG.trace("run without caching: $key")

    return keyManager.doWithKey(key) {
      val currentStackSize = stackManager.currentStackSize
      val result = dependencyManager.run(currentStackSize) {
        try {
          if (myCheckTypes && key is SwiftReference<*>) {
            ensureSubtreeResolved(key)
          }
          val value = computation()
          Value(value, it.dependencyLevel)
        } catch (e: TooComplexInferenceException) {
          Value(defaultValue(), -1)
        } catch (e: StackOverflowError) {
          try {
            RecursiveResolveLogger.logSOE(key, e)
          }
          catch (e1: StackOverflowError) {
            // logging itself overflowed the stack, nothing more can be done
          }
          catch (e2: Throwable) {
            OCLog.LOG.error(e2)
          }
          Value(defaultValue(), -1)
        }
      }
      result.value
    }
  }

  private fun <K : Any, V : Any> storeResult(key: K, kind: CacheKind<V>, result: Value<out V>): V {
    // For example, a TooComplexInferenceException yields Value(default, -1), and that value lands
    // in the main cache; generic values must never reach it.
    return if (result.level == -1) {
      assert(result.value !is GenericValue<*, *>)
      mainCache.cacheOrGet(key, result.value, kind)
    }
    else {
      // Another thread may already have stored a final value, and that value is preferred over
      // pushing this one onto the stack.
      val possibleConcurrentlyInferredResult
        = mainCache.get(key, kind)

      possibleConcurrentlyInferredResult ?: stackManager.storeOnStack(key, kind, result) }
  }

  /**
   * Returns the full Value with its level, so the caller decides where it is stored.
   */
  private fun <K : Any, V> computeResult(key: K, defaultValue: () -> V, computation: () -> V): Value<V> {
    val currentStackSize = stackManager.currentStackSize
    return dependencyManager.run(currentStackSize) {
      try {
        if (myCheckTypes && key is SwiftReference<*>) {
          ensureSubtreeResolved(key)
        }
        val value = computation()
        Value(value, it.dependencyLevel)
      } catch (e: TooComplexInferenceException) {
        getDefaultValue(defaultValue)
      } catch (e: StackOverflowError) {
        try {
          RecursiveResolveLogger.logSOE(key, e)
        }
        catch (e1: StackOverflowError) {
          // logging itself overflowed the stack, nothing more can be done
        }
        catch (e2: Throwable) {
          OCLog.LOG.error(e2)
        }
        getDefaultValue(defaultValue)
      }
    }
  }

  private fun <K : Any, V : Any> get(key: K, kind: CacheKind<V>): V? {
    val mainValue = mainCache.get(key, kind)
    if (mainValue != null) return mainValue
    // A stack hit reports its level to dependencyManager so the enclosing computation depends on
    // that level.
    val fromStack = stackManager.getFromStack(key, kind) ?: return null
    dependencyManager.fireLevelUsed(fromStack.level)
    return fromStack.value
  }

  fun clear() {
    // Only the main cache is emptied, and the stack, key and dependency managers are left
    // untouched.
    mainCache.clear()
  }

  /**
   *  Sometimes we need to have information about one or more nested references.
   */
  private fun ensureSubtreeResolved(reference: SwiftReference<*>) {
    // References found are multi-resolved and expressions have their type evaluated, both only for
    // their side effects, since the results are discarded.
    val deps = keyManager.collectDependencies(reference)
    for (dep in deps) {
      when (dep) {
        is SwiftReference<*> -> dep.multiResolve(myCheckTypes)
        is SwiftExpression -> dep.type
      }
    }
  }

  private inline fun <V> getDefaultValue(defaultValue: () -> V): Value<V> = Value(defaultValue(), -1)
}
