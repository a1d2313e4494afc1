/*
 * Merges several queries into one that feeds each query's results, in list order, to one consumer.
 */
package com.jetbrains.swift.search

import com.intellij.util.AbstractQuery
import com.intellij.util.Processor
import com.intellij.util.Query

internal class ConcatQuery<Result>(private val queries: List<Query<Result>>) : AbstractQuery<Result>() {
    constructor(vararg queries: Query<Result>) : this(queries.toList())

    /**
     * all stops at the first query whose forEach returns false, so later queries are never run and
     * the whole run returns false.
     */
    override fun processResults(consumer: Processor<in Result>): Boolean =
        queries.all { it.forEach(consumer) }
}
