/*
 * A lookup scope that feeds its symbols to a processor and links to an outer scope.
 */
package com.jetbrains.swift.psi.impl

import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor

internal interface ReferenceContext {

  fun processMembers(processor: SwiftSymbolProcessor): Boolean

  fun getSurroundingContext(): ReferenceContext?
}
