/*
 * Adapts a SwiftFunctionType to SwiftFunctionArgumentsExtractor by answering each query from the
 * domain item at the given index; placeholder text goes through SwiftArgumentPlaceholderBuilder,
 * and indices must lie in 0 until getNumberOfArguments().
 */
package com.jetbrains.swift.completion

import com.intellij.openapi.project.Project
import com.jetbrains.swift.psi.types.SwiftFunctionType

class SwiftFunctionTypeArgumentsExtractor(private val type: SwiftFunctionType, private val project: Project) : SwiftFunctionArgumentsExtractor {
  override fun getArgumentPlaceholderText(index: Int): String
    = SwiftArgumentPlaceholderBuilder.getArgumentPlaceholderText(type.domain[index], project)

  override fun getExternalName(index: Int): String? = type.domain[index].externalName

  override fun getNumberOfArguments(): Int = type.domain.itemCount()

  override fun hasExternalName(index: Int): Boolean = type.domain[index].isNamed
}
