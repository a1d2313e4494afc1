/*
 * Recognizes Swift calls that look up localized strings and turns their key and table arguments
 * into an OCStringResourceReference. These calls are NSLocalizedString, localizedString, and init,
 * String or AttributedString calls with a `localized:` label. canBeLocalized uses the same check
 * to skip literals that already serve as such a key.
 */
package com.jetbrains.swift.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.resolve.references.OCStringResourceReference
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.resolvesTo
import com.jetbrains.swift.psi.types.SwiftContext

/**
 * A string qualifies when it has no interpolation and non-empty content, is not the key of a
 * localization call four levels up, and its type resolves to Swift String. A missing type counts
 * as true.
 */
val SwiftString.canBeLocalized: Boolean
  get() = !isInterpolation
          && !contentRangeInElement.isEmpty
          && parent?.parent?.parent?.parent.let { it as? SwiftCallExpression }?.createStringResourceReference() == null
          && (parent as? SwiftExpression)?.type?.let {
    it.resolvesTo(SwiftCommonClassNames.swiftString, SwiftContext.of(this))
  } ?: true

val SwiftCallExpression.isLocalization: Boolean
  get() = createStringResourceReference() != null

fun PsiElement.createStringResourceReference(): OCStringResourceReference? {
  // The call must sit exactly four parents up, and the receiver must be the string of the first
  // argument item, otherwise the result is null.
  val call = parent?.parent?.parent?.parent as? SwiftCallExpression ?: return null
  val stringArgument = call.argumentList?.let { PsiTreeUtil.getChildOfType(it, SwiftArgumentListItem::class.java) }?.let(::getStringArgument)
  if (this != stringArgument) {
    return null
  }
  return call.createStringResourceReference()
}

fun SwiftCallExpression.createStringResourceReference(): OCStringResourceReference? {
  val invokedNamed = when (val invokedExpression = invokedExpression) {
    is SwiftReferenceExpression -> invokedExpression.name
    is SwiftImplicitMemberExpression -> invokedExpression.name ?: return null
    else -> return null
  }
  val argumentListItems = argumentList?.argumentList ?: return null
  val firstArg = argumentListItems.firstOrNull() ?: return null

  // The table label depends on the callee: NSLocalizedString("k", tableName: "T") gives key "k"
  // and table "T". A labeled first argument is rejected for the two function forms, while the
  // initializer forms require the label `localized`.
  val tableArgName = when {
    invokedNamed == "NSLocalizedString" -> {
      if (firstArg.name != null) return null
      "tableName"
    }
    invokedNamed == "localizedString" -> {
      if (firstArg.name != null) return null
      "table"
    }
    invokedNamed == "init"
    || invokedNamed == SwiftCommonClassNames.foundationAttributedString.name
    || invokedNamed == SwiftCommonClassNames.swiftString.name -> {
      if (firstArg.name != "localized") return null
      "table"
    }
    else -> return null
  }

  val key = getStringArgument(firstArg) ?: return null
  // If the table argument is missing or is not a plain string literal, "Localizable" is used.
  val table = argumentListItems.find { it.name == tableArgName }?.let { getStringArgument(it) }
    .let { it as? SwiftString }?.content ?: "Localizable"
  return OCStringResourceReference(key, table)
}

private fun getStringArgument(argument: SwiftArgumentListItem): PsiElement? {
  // A completion placeholder yields the expression's first child; otherwise only a literal
  // expression's string counts.
  return if (SwiftPsiUtil.isCompletionPlaceholder(argument)) {
    argument.expression?.firstChild
  } else {
    (argument.expression as? SwiftLiteralExpression)?.string
  }
}

/**
 * The localized-string helpers of this file under the name their callers use
 * (`SwiftLocalizedStringUtils.createStringResourceReference(call)` from Java and Kotlin alike).
 */
object SwiftLocalizedStringUtils {
  @JvmStatic
  fun createStringResourceReference(element: PsiElement): OCStringResourceReference? = element.createStringResourceReference()

  @JvmStatic
  fun createStringResourceReference(call: SwiftCallExpression): OCStringResourceReference? = call.createStringResourceReference()
}
