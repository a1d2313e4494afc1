/*
 * Buffers lookup elements for a completion result set and caps their total at a registry limit,
 * stopping completion once more elements arrive than fit. Elements reach the wrapped set only when
 * flush is called, which hands over the buffer and then clears it.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.registry.Registry

class BatchingResultSet(
    private val completionResultSet: CompletionResultSet
) {
    private val buffer: MutableList<LookupElement> = mutableListOf()
    /**
     * The default is 1000 when the registry gives no value; count includes elements that were
     * already flushed, because flush never resets it.
     */
    private val limit: Int = Registry.intValue("ide.completion.variant.limit", 1000)
    private var count = 0
    private val remaining
        get() = limit - count

    val prefixMatcher: PrefixMatcher = completionResultSet.prefixMatcher

    val isStopped get() = completionResultSet.isStopped

    fun addElement(element: LookupElement) {
        // With a limit of 1000, elements 1 to 1000 are kept; the 1001st is dropped and stopHere is
        // called, and again for each later element.
        if (count >= limit) {
            stopCompletion()
            return
        }

        buffer.add(element)
        count++
    }

    fun addAll(elements: Collection<LookupElement>) {
        // The batch is cut to the room left: with limit 1000, count 990 and 15 elements, 10 are
        // kept and completion stops.
        val itemsToAdd = elements.take(remaining)
        buffer.addAll(itemsToAdd)
        count += itemsToAdd.size

        if (elements.size > itemsToAdd.size) {
            stopCompletion()
        }
    }

    fun flush() {
        completionResultSet.addAllElements(buffer)
        buffer.clear()
    }

    private fun stopCompletion() {
        completionResultSet.stopHere()
    }
}
