/*
 * Accepts a function domain only when it is not a SwiftDynamicDomain, so it can serve as a
 * predicate over domains.
 */
package com.jetbrains.swift.completion

import com.jetbrains.swift.psi.impl.types.SwiftDynamicDomain
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType

/**
 * Filter that returns only non-dynamic domains.
 */
internal object NonDynamicDomainFilter : (SwiftFunctionDomainType) -> Boolean {
  override fun invoke(domain: SwiftFunctionDomainType): Boolean {
    return domain !is SwiftDynamicDomain
  }
}
