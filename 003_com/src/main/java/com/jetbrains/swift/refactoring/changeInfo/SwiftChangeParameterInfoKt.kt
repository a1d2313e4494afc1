/*
 * Builds one SwiftChangeParameterInfo for each item of a function's parameter domain, in order.
 * Names come from the parameter symbol's name info when present. A name repeated on both sides is
 * kept on only one side.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.impl.builder.isParameterExternalByDefault

fun SwiftCallableSymbol.toParameterInfos() : List<SwiftChangeParameterInfo> =
  (swiftDeclaredType.domain).toParameterInfos(
    isParameterExternalByDefault(
      declarationKind
    )
  )

/**
 * Each info's index is the item's position in the domain, which getOldIndex later reports.
 */
fun SwiftFunctionDomainType.toParameterInfos(isExternalByDefault: Boolean): List<SwiftChangeParameterInfo> =
  this.items.mapIndexed { index, item ->
    val parameterSymbol = item as? SwiftParameterSymbol
    val nameInfo = parameterSymbol?.nameInfo
    var externalName = if (nameInfo != null) nameInfo.externalName else item.externalName
    var internalName = if (nameInfo != null) nameInfo.internalName else item.internalName
    // Example: "count count" with isExternalByDefault true keeps external "count" and clears
    // internal; when false, the external name is cleared.
    if (internalName == externalName) {
      if (isExternalByDefault) internalName = null
      else externalName = null
    }
    // The initializer's text becomes the default, and its mere presence marks the parameter
    // optional.
    val initializer = item.initializer?.text
    SwiftChangeParameterInfo(
      external = externalName ?: "",
      internal = internalName ?: "",
      type = item.swiftType,
      default = initializer ?: "",
      isOptional = initializer != null,
      index = index,
      isExternalByDefault = isExternalByDefault
    )
  }
