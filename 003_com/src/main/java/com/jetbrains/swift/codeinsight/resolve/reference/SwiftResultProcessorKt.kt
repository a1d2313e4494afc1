/*
 * Builds SwiftResultProcessor objects from a lambda. The main factory stores the three flags and
 * forwards process to the lambda. The other two copy the flags of an existing processor, so a
 * wrapper keeps the same lookup mode while handling results its own way.
 */
@file:JvmName("SwiftResultProcessorKt")

package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.symbols.SwiftSymbol

@JvmOverloads
fun <T : SwiftSymbol> newResultProcessor(incompleteName: Boolean = false, checkTypes: Boolean =
                                         true, checkUpToArgument: Int = -1,
                                         f: (List<SwiftSymbolResult<out T>>) -> Boolean)
  : SwiftResultProcessor<T> = object : SwiftResultProcessor<T> {
  override val checkTypes = checkTypes
  override val incompleteName: Boolean = incompleteName
  override val checkUpToArgument: Int = checkUpToArgument

  override fun process(results: List<SwiftSymbolResult<out T>>): Boolean = f(results)
}

/**
 * Only the flags are copied; the delegate's process runs only if f calls it.
 */
fun <T : SwiftSymbol> newResultProcessor(delegate: SwiftResultProcessor<in T>,
                                         f: (List<SwiftSymbolResult<out T>>) -> Boolean)
  : SwiftResultProcessor<T> = newResultProcessor(delegate.incompleteName, delegate.checkTypes,
                                                 delegate.checkUpToArgument, f)

/**
 * Receiver form of the function above, as Kotlin callers write it.
 */
@JvmName("newResultProcessorFrom")
fun <T : SwiftSymbol> SwiftResultProcessor<in T>.newResultProcessor(f: (List<SwiftSymbolResult<out T>>) -> Boolean)
  : SwiftResultProcessor<T> = newResultProcessor(this, f)
