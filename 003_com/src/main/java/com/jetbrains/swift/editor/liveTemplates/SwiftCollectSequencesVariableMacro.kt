/*
 * Live-template macro that proposes visible Swift symbols whose values are sequences, in Swift
 * template contexts only. Both the default result and the lookup list go through result(), which
 * builds the candidate list once per template start offset and caches it in two mutable fields.
 * The lookup path clears that cache after reading it, while the single-result path leaves it in
 * place. Candidates are filtered first by declaration kind, then by whether their resolved type
 * inherits getSequenceProtocol(), which subclasses override to change the protocol.
 */
package com.jetbrains.swift.editor.liveTemplates

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Macro
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TemplateContextType
import com.jetbrains.cidr.lang.editor.liveTemplates.OCTemplatesUtil
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.completion.SwiftCompletionUtil
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet
import java.util.Locale

/**
 * Declaration kinds whose symbols can yield a value; symbols of any other kind are rejected before
 * their type is examined.
 */
private val VALUE_RETURNING_KINDS = EnumSet.of(
  SwiftDeclarationKind.localVariable,
  SwiftDeclarationKind.globalVariable,
  SwiftDeclarationKind.localFunction,
  SwiftDeclarationKind.globalFunction,
  SwiftDeclarationKind.method,
  SwiftDeclarationKind.property,
  SwiftDeclarationKind.parameter,
  SwiftDeclarationKind.inlinedParameter,
)

open class SwiftCollectSequencesVariableMacro : Macro() {
  override fun getName() = "collectSequences"

  override fun isAcceptableInContext(context: TemplateContextType) = context is SwiftLanguageContext

  override fun getDefaultValue() = "sequence"

  protected open fun getSequenceProtocol() = SwiftCommonClassNames.swiftSequenceType

  override fun calculateResult(params: Array<out Expression>, context: ExpressionContext): Result? {
    // The macro takes no arguments; passing any makes it produce nothing. The first candidate in
    // visibility order becomes the inserted default.
    if (params.isNotEmpty()) return null
    val variables = result(context, true)
    if (variables.isNullOrEmpty()) return null
    val variable = variables.first().symbol
    return SwiftPsiElementResult(variable, context.project)
  }

  override fun calculateLookupItems(params: Array<Expression>, context: ExpressionContext): Array<LookupElement>? {
    if (params.isNotEmpty()) return null
    val lookupItems = result(context, false) ?: return null
    return lookupItems.map { resultItem ->
      val isCall = resultItem.symbol.swiftType.asFunctionType() != null
      SwiftCompletionUtil.createSwiftLookupElement(resultItem, null, isCall, context.project)
    }.toTypedArray()
  }

  // Start offset of the template whose candidates are cached in variables; -1 means nothing is
  // cached.
  private var currentTemplateOffset: Int = -1
  private var variables: List<SwiftSymbolResult<out SwiftSymbol>>? = null

  private fun result(context: ExpressionContext, singleResult: Boolean): List<SwiftSymbolResult<out SwiftSymbol>>? {
    if (isCalledFirstTime(context)) {
      variables = getVariables(context)
    }

    // Lookup requests consume the cache: the list is returned and both fields are reset, so the
    // next call recomputes even for the same template.
    if (!singleResult) {
      return variables.also {
        currentTemplateOffset = -1
        variables = null
      }
    }

    return variables
  }

  // Stores the current start offset and returns true when nothing was cached or the offset
  // changed, e.g. cached 120 and now 340 forces a rebuild. A null context always rebuilds without
  // touching the stored offset.
  private fun isCalledFirstTime(context: ExpressionContext?): Boolean {
    if (context == null) return true
    val oldOffset = currentTemplateOffset
    currentTemplateOffset = context.templateStartOffset
    return oldOffset == -1 || oldOffset != currentTemplateOffset
  }

  private fun getVariables(context: ExpressionContext): List<SwiftSymbolResult<out SwiftSymbol>> {
    val place = OCTemplatesUtil.getInsertionPlace(context)
    return SwiftTemplateUtils.getVariablesVisibleAt(place) { result ->
      val variable = result.symbol
      val kind = variable.declarationKind
      if (kind !in VALUE_RETURNING_KINDS) return@getVariablesVisibleAt false
      var type = variable.swiftType?.resolveType()
      if (type == null || type == SwiftType.UNKNOWN) {
        // Type is unknown: accept local variables whose names look like collections
        return@getVariablesVisibleAt kind == SwiftDeclarationKind.localVariable && (variable.name.endsWith("s") || variable.name.lowercase(Locale.getDefault()).endsWith("list"))
      }
      // For function-typed symbols, the function type's image is tested instead of the function
      // itself; other types pass through unchanged.
      type = type.asFunctionType()?.image?.resolveType() ?: type
      val symbolResult = SwiftTypeUtil.resolveSymbolResult(type).asSymbolResult()
      // Kept only when the type resolves to a symbol inheriting the chosen protocol, judged in the
      // context of the insertion place.
      return@getVariablesVisibleAt symbolResult != null && SwiftTypeUtil.isInheritorOf(symbolResult, getSequenceProtocol(), SwiftContext.of(place))
    }
  }
}
