/*
 * Runs recursive inference steps, each on its own frame of a per-thread stack of local caches, and
 * limits how much work one outermost call may do. Each frame gets a new cache built on the frame
 * below it. The cache is pushed while the computation runs and popped afterwards. Lookups scan
 * from the top frame down, and stores go to the frame a lookup reported. Two thread-local counters
 * track nesting depth and total frames entered; past a limit an internal exception unwinds to the
 * outermost frame, which rethrows it as TooComplexInferenceException.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.openapi.project.Project
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.OCLog

class StackCacheManager {
    /**
     * Counts every frame entered on this thread since the outermost frame began, not only those
     * still open; it is reset to 0 only when the depth returns to 0.
     */
    private val attemptCounter = ThreadLocal.withInitial {0}
    /**
     * Nesting depth on this thread; it is raised before the cache is created, so it also counts a
     * frame whose setup then failed.
     */
    private val stackSizeCounter = ThreadLocal.withInitial {0}

    private val cacheStack = ThreadLocal.withInitial {
        mutableListOf<LocalCache>()
    }
    
    @Throws(TooComplexInferenceException::class)
    fun <K : Any, V : Any, T> runOnNewStackFrame(key: K, valueToTry: V, kind: CacheKind<V>, project: Project, computable: (Cache) -> T): T? {
        return runOnNewStackFrame(key, project, computable) { 
            it.cacheOrGet(key, valueToTry, kind)
        }
    }
    
    @Throws(TooComplexInferenceException::class)
    fun <K : Any, V : Any, T> runOnNewStackFrame(key: K, valueToTry: GenericValue<V, T>, kind: CacheKind<V>, project: Project, computable: (Cache) -> T): T? {
        return runOnNewStackFrame(key, project, computable) {
            it.putGenericValue(key, valueToTry, kind)
        }
    }
    
    @Throws(TooComplexInferenceException::class)
    private inline fun <K : Any, T> runOnNewStackFrame(key: K, project: Project, computable: (Cache) -> T, applyValue: (LocalCache) -> Unit): T? {
        val recursiveCacheStack = cacheStack.get()
        return try {
            try {
                // incStackSize sits inside the try, so the outer finally's decStackSize runs even
                // when the limit check throws, keeping the depth balanced.
                incStackSize()
                // The new cache is built on the current top frame, or on none when the stack is
                // empty, and is seeded before it becomes visible on the stack.
                Cache.createLocalCache(ContainerUtil.getLastItem(recursiveCacheStack), project).apply { 
                    applyValue(this)
                }.let { cache ->
                    try {
                        recursiveCacheStack.add(cache)
                        computable(cache)
                    } finally {
                        // Pops the frame even when computable throws, so later lookups never see a
                        // finished frame.
                        recursiveCacheStack.removeAt(recursiveCacheStack.size - 1)
                    }
                }
            } catch (e: IntermediateTooComplexException) {
                // The depth has not been decremented yet, so 1 means this is the outermost frame;
                // inner frames rethrow, so only the outermost converts the exception, tagged with
                // its own key.
                if (stackSizeCounter.get() == 1) {
                    throw TooComplexInferenceException(key)
                } else {
                    throw e
                }
            }
        } finally {
            decStackSize()
        }
    }
    
    val currentStackSize: Int get() = cacheStack.get().size
    
    @Suppress("UNCHECKED_CAST")
    fun <K : Any, V : Any> storeOnStack(key: K, kind: CacheKind<V>, stackValue: Value<out V>): V {
        val stack = cacheStack.get()
        // level comes from a Value returned by getFromStack, so the store goes to the frame where
        // the key was found, not necessarily the top one.
        val cache = stack[stackValue.level]
        val value = stackValue.value
        return if(value is GenericValue<*, *>) {
            return value.value as V
        } else {
            // cacheOrGet keeps an existing entry, so the result may differ from value; an existing
            // GenericValue is logged and replaced by value.
            val cached = cache.cacheOrGet(key, value, kind)
            if (cached is GenericValue<*, *>) {
                OCLog.LOG.error("Unexpected GenericValue in local cache")
                cache.override(key, value, kind)
                return value
            } else {
                return cached as V
            }
        }
    }

    /**
     * Scans from the top frame down, so inner frames shadow outer ones; the lazy sequence stops at
     * the first hit and records that frame's index as the level, and an empty stack or a miss
     * gives null.
     */
    fun <K : Any, V : Any> getFromStack(key: K, kind: CacheKind<V>) : Value<V>? =
            cacheStack.get().let { stack ->
                (stack.size - 1 downTo 0)
                        .asSequence()
                        .mapNotNull { level ->
                            stack[level].get(key, kind)?.let {
                                if (it is GenericValue<*, *>) {
                                    @Suppress("UNCHECKED_CAST")
                                    (it.value as V)
                                } else {
                                    @Suppress("UNCHECKED_CAST")
                                    (it as V)
                                }
                            }?.let { value -> Value(value, level) }
                        }
                        .firstOrNull()
            }

    @Throws(IntermediateTooComplexException::class)
    private fun incStackSize() {
        stackSizeCounter.inc()
        // Example: with the limit of 1000, the 1000th frame entered under one outermost call
        // throws even at a small depth, because exits never lower attemptCounter.
        if(attemptCounter.inc() == INFERENCE_LIMIT) {
            throw IntermediateTooComplexException()
        }
    }

    private fun decStackSize() {
        // When the outermost frame exits, the next top-level call on this thread starts with a
        // fresh budget.
        if(stackSizeCounter.dec() == 0)
            attemptCounter.set(0)
    }


    private fun ThreadLocal<Int>.inc() = add(1)

    private fun ThreadLocal<Int>.dec() = add(-1)

    private fun ThreadLocal<Int>.add(x: Int): Int {
        val res = get() + x
        set(res)
        return res
    }

    companion object {
        private const val INFERENCE_LIMIT = 1000
    }
}
