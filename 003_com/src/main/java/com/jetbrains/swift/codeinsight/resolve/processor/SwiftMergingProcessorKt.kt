package com.jetbrains.swift.codeinsight.resolve.processor

import com.jetbrains.swift.psi.SwiftDeclarationKind
import java.util.EnumSet

/**
 * Duplicate kinds collapse in the set, and an empty input gives an empty set.
 */
internal fun (Iterable<SwiftAbstractResolverProcessor<*>>).unionSets() =
  EnumSet.noneOf(SwiftDeclarationKind::class.java).also {
    forEach { processor ->
      it.addAll(processor.kinds)
    }
  }
