/*
 * Builds debug text for types on top of the presentable builder. A partial type is printed with
 * its conformances and its associated-type constraints, sorted by key. An identity set, reset in
 * init, stops cycles among partial types. Soft types print as a fixed marker, and self types get
 * their owner's name as a prefix. When the builder is not canonical, non-substituted generics are
 * wrapped in braces.
 */
package com.jetbrains.swift.psi.types

import com.jetbrains.swift.psi.impl.types.SwiftNonSubstitutedGenericType
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.Collections
import java.util.IdentityHashMap

open class SwiftDebugTypePresentationBuilder(private val allowResolve: Boolean = false) : SwiftPresentablePresentationBuilder() {

  /**
   * The set is identity-based, so two partial types that are equal but distinct objects are each
   * expanded once.
   */
  private val visitedPartialTypes = Collections.newSetFromMap<SwiftPartialType>(IdentityHashMap())

  override val isAddContainingType: Boolean
    get() = allowResolve

  override fun init(stringBuilder: StringBuilder) {
    super.init(stringBuilder)
    visitedPartialTypes.clear()
  }

  /**
   * Only partial types with conformances need parentheses, because their ": A & B" suffix would
   * otherwise run into the surrounding text.
   */
  override fun needsParentheses(type: SwiftTypeObject): Boolean {
    return when(type) {
      is SwiftPartialType -> type.conformances.isNotEmpty()
      else -> super.needsParentheses(type)
    }
  }

  override fun visitPartialType(type: SwiftPartialType): SwiftTypePresentationBuilder {
    super.visitPartialType(type)

    // On a revisit the base text is already written, so " recurses" is added instead of expanding
    // the type again.
    if (!visitedPartialTypes.add(type)) {
      append(" recurses")
      return this
    }

    val conformances = type.conformances
    if (conformances.isNotEmpty()) {
      append(": ")
      appendComposition(conformances)
    }
    if (type.associatedTypes.isNotEmpty()) {
      append(" (where ")
      // Sorting by key keeps the output stable; for example, {B: X, A: Y} prints " (where A == Y,
      // B == X)".
      val sorted = type.associatedTypes.entries.sortedBy { it.key }
      for ((i, entry) in sorted.withIndex()) {
        if (i > 0) append(", ")
        val key = entry.key
        val value = entry.value
        // A partial value prints its own name, so the "key ==" prefix is left out.
        if (value !is SwiftPartialType) {
          append(key)
          append(" == ")
        }
        append(value)
      }
      append(")")
    }
    return this
  }

  override fun visitSoftType(type: SwiftSoftType): SwiftTypePresentationBuilder {
    append("<Soft>")
    return this
  }

  override fun visitSelfType(type: SwiftSelfType): SwiftTypePresentationBuilder {
    append(type.self?.presentableName ?: "Self")
    append(".")
    super.visitSelfType(type)
    return this
  }

  override fun visitNonSubstitutedGenericType(type: SwiftNonSubstitutedGenericType): SwiftTypePresentationBuilder {
    if (!isCanonical) append('{')
    val result = super.visitNonSubstitutedGenericType(type)
    if (!isCanonical) append('}')
    return result
  }

}
