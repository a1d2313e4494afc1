/*
 * Helpers for the for-in templates: a default loop-variable name and a lenient type test used as
 * selector filters.
 */
package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.refactoring.suggestNames

internal fun singularNumberNameSuggestion(element: SwiftExpression): String? =
  element.let { suggestNames(it).firstOrNull() }?.let(StringUtil::unpluralize)

// Unresolved class types are accepted; non-class types are rejected.
internal fun SwiftExpression.mightConformTo(type: QualifiedName): Boolean =
  this.type.asSwiftClassType()?.let { thisType ->
    (SwiftTypeUtil.resolveSymbolResult(thisType).asSymbolResult()?.let {
      // A resolved class type counts only if it inherits from the given type, for example
      // Sequence, checked in this expression's context.
      SwiftTypeUtil.isInheritorOf(it, type, SwiftContext.of(this))
    } ?: true)
  } ?: false
