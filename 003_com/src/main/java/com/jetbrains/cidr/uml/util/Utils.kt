/*
 * Helpers for splitting strings and for processor-driven searches: the caller's lambda feeds items
 * to a processor, and the helper returns what it found or collected.
 */
package com.jetbrains.cidr.uml.util

import com.intellij.util.CommonProcessors
import com.intellij.util.Processor
import org.jetbrains.annotations.Contract

/**
 * Splits at each selected character and drops that character; e.g. "a,b," split on ',' yields [a,
 * b, ""], and an empty string yields one empty element.
 */
@Contract(pure = true)
inline fun String.splitWhereIndexed(indexSelector: (Int, Char) -> Boolean): List<String> {
    var currentIndex = 0
    return mutableListOf<String>().apply {
        this@splitWhereIndexed.forEachIndexed { idx, c ->
            if (indexSelector(idx, c)) {
                add(this@splitWhereIndexed.substring(currentIndex, idx))
                currentIndex = idx + 1
            }
        }
        add(this@splitWhereIndexed.substring(currentIndex))
    }
}

inline fun <T> findFirstOrNullByProcessing(crossinline processorApplier: (Processor<T>) -> Unit): T? =
    CommonProcessors.FindFirstProcessor<T>()
        .also(processorApplier)
        .foundValue

/**
 * Returns the first item for which condition holds, or null if none does.
 */
inline fun <T> findFirstOrNullByProcessing(
    crossinline processorApplier: (Processor<T>) -> Unit,
    crossinline condition: (T) -> Boolean,
): T? =
    object : CommonProcessors.FindProcessor<T>() {
        override fun accept(t: T): Boolean = condition(t)
    }
        .also(processorApplier)
        .foundValue

inline fun <T> collectByProcessing(crossinline processorApplier: (Processor<T>) -> Unit): Collection<T> =
    CommonProcessors.CollectProcessor<T>()
        .also(processorApplier)
        .results
