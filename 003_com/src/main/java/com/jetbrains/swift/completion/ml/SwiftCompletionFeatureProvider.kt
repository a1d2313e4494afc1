/*
 * Supplies Swift inputs to ML completion ranking in two passes: per-candidate features come
 * directly from a SwiftLookupElement, and context features are computed once from the completion
 * position. The context pass walks up the PSI tree from the position. It records the enclosing
 * declaration and type declaration kinds, the nearest control flow owner's class, and static,
 * async and throwing state. It also records whether the position sits inside a condition, try,
 * await, return, implicitly returned expression or call argument, plus the attribute kind. It then
 * maps the nearest enclosing block construct to a CodeBlockLocation and, for a switch, counts
 * covered case labels.
 */
package com.jetbrains.swift.completion.ml

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.ml.CompletionEnvironment
import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.ContextFeatures
import com.intellij.codeInsight.completion.ml.ElementFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.asyncThrows.hasSurroundingAwait
import com.jetbrains.swift.codeinsight.asyncThrows.hasSurroundingTry
import com.jetbrains.swift.codeinsight.asyncThrows.isInAsyncContext
import com.jetbrains.swift.codeinsight.asyncThrows.isInThrowingContext
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.isInStaticContext
import com.jetbrains.swift.completion.getCoveredCaseLabels
import com.jetbrains.swift.completion.SwiftLookupElement
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CASE_CLAUSE_INDEX
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_ARGUMENT_INDEX
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_ASYNC
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_ATTRIBUTE_KIND
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_CONTROL_FLOW
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_DECLARATION_KIND
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_INSIDE_AWAIT
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_INSIDE_CONDITION
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_INSIDE_RETURN
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_INSIDE_TRY
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_KIND
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_QUALIFIED
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_RETURN_POSITION
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_STATIC
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_THROWING
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CONTEXT_TYPE_DECLARATION_KIND
import com.jetbrains.swift.completion.ml.SwiftMLFeatures.CodeBlockLocation
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCatchClause
import com.jetbrains.swift.psi.SwiftConditionClause
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDeferStatement
import com.jetbrains.swift.psi.SwiftElseClause
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftForInStatement
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftRepeatWhileStatement
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftWhileStatement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftCompletionFeatureProvider : ElementFeatureProvider, ContextFeatureProvider {

  override fun getName(): String {
    return "swift"
  }

  /**
   * Per-candidate features are whatever the SwiftLookupElement found by `as` reports; when `as`
   * yields null the candidate gets an empty map, so non-Swift lookup items add nothing here.
   */
  override fun calculateFeatures(element: LookupElement,
                                 location: CompletionLocation,
                                 contextFeatures: ContextFeatures): Map<String, MLFeatureValue> {
    return element.`as`(SwiftLookupElement::class.java)?.getCompletionFeatures() ?: emptyMap()
  }

  /**
   * Keys that depend on finding an enclosing element (declaration kind, type declaration kind,
   * control flow owner, case clause index) are left out of the map when nothing is found, while
   * the boolean, argument-index, attribute and code-block keys are always written.
   */
  override fun calculateFeatures(environment: CompletionEnvironment): Map<String, MLFeatureValue> {
    val features = mutableMapOf<String, MLFeatureValue>()

    val position = environment.parameters.position

    // The search is strict, so it starts above the position, and it follows PSI context rather
    // than plain parents; a missing declaration or a null declarationKind leaves the key unset.
    PsiTreeUtil.getContextOfType(position, SwiftNamedMemberDeclaration::class.java, true)?.declarationKind?.let {
      features[CONTEXT_DECLARATION_KIND] = MLFeatureValue.categorical(it)
    }

    SwiftPsiUtil.getSurroundingTypeDeclaration(position)?.declarationKind?.let {
      features[CONTEXT_TYPE_DECLARATION_KIND] = MLFeatureValue.categorical(it)
    }

    // The value is the Java class of the nearest strict ancestor control flow owner, so the
    // feature distinguishes implementation classes rather than a declared kind.
    PsiTreeUtil.getParentOfType(position, SwiftControlFlowOwner::class.java, true)?.let {
      features[CONTEXT_CONTROL_FLOW] = MLFeatureValue.className(it.javaClass)
    }

    features[CONTEXT_STATIC] = MLFeatureValue.binary(position.isInStaticContext())

    features[CONTEXT_ASYNC] = MLFeatureValue.binary(position.isInAsyncContext())

    features[CONTEXT_THROWING] = MLFeatureValue.binary(position.isInThrowingContext())

    // Only the direct parent is checked: when it is not a SwiftReferenceElement the feature is
    // false and isQualified is never called.
    features[CONTEXT_QUALIFIED] = MLFeatureValue.binary(
      (position.parent as? SwiftReferenceElement<*>)?.let { SwiftPsiUtil.isQualified(it) } ?: false
    )

    features[CONTEXT_INSIDE_CONDITION] = MLFeatureValue.binary(
      PsiTreeUtil.getParentOfType(position, SwiftConditionClause::class.java, true) != null
    )

    features[CONTEXT_INSIDE_TRY] = MLFeatureValue.binary(
      position.hasSurroundingTry(false)
    )

    features[CONTEXT_INSIDE_AWAIT] = MLFeatureValue.binary(
      position.hasSurroundingAwait(false)
    )

    features[CONTEXT_INSIDE_RETURN] = MLFeatureValue.binary(
      PsiTreeUtil.getParentOfType(position, SwiftReturnStatement::class.java, true) != null
    )

    // The search is non-strict, so the position itself counts if it is an expression; with no
    // enclosing expression the feature is false.
    features[CONTEXT_RETURN_POSITION] = MLFeatureValue.binary(
      PsiTreeUtil.getParentOfType(position, SwiftExpression::class.java, false)
        ?.let { SwiftReturnUtil.isImplicitlyReturningExpression(it, false) } ?: false
    )

    // The index of the nearest enclosing argument; a position with no SwiftArgument ancestor gets
    // -1.
    features[CONTEXT_ARGUMENT_INDEX] = MLFeatureValue.numerical(
      PsiTreeUtil.getParentOfType(position, SwiftArgument::class.java, true)?.index ?: -1
    )

    features[CONTEXT_ATTRIBUTE_KIND] = MLFeatureValue.categorical(SwiftAttributeKind.findKindForPlace(position))

    // a control flow owner stops the search and yields DEFAULT
    val location = PsiTreeUtil.getNonStrictParentOfType(
      position,
      SwiftControlFlowOwner::class.java,
      SwiftGuardStatement::class.java,
      SwiftCatchClause::class.java,
      SwiftIfStatement::class.java,
      SwiftElseClause::class.java,
      SwiftDeferStatement::class.java,
      SwiftSwitchStatement::class.java,
      SwiftForInStatement::class.java,
      SwiftWhileStatement::class.java,
      SwiftRepeatWhileStatement::class.java
    )

    // The nearest match among the listed classes decides, counting the position itself, so a
    // for-in statement nearer than an enclosing if gives FOR_LOOP. A null result also falls to
    // DEFAULT. An if statement whose parent is an else clause is the `else if` form and gets
    // ELSE_IF rather than IF.
    val kind = when (location) {
      is SwiftGuardStatement -> CodeBlockLocation.GUARD
      is SwiftCatchClause -> CodeBlockLocation.CATCH
      is SwiftIfStatement -> if (location.parent is SwiftElseClause) CodeBlockLocation.ELSE_IF else CodeBlockLocation.IF
      is SwiftElseClause -> CodeBlockLocation.ELSE
      is SwiftDeferStatement -> CodeBlockLocation.DEFER
      is SwiftSwitchStatement -> CodeBlockLocation.SWITCH
      is SwiftForInStatement -> CodeBlockLocation.FOR_LOOP
      is SwiftWhileStatement -> CodeBlockLocation.WHILE_LOOP
      is SwiftRepeatWhileStatement -> CodeBlockLocation.REPEAT_LOOP
      else -> CodeBlockLocation.DEFAULT
    }

    features[CONTEXT_KIND] = MLFeatureValue.categorical(kind)

    // Only when the switch itself was the nearest match; the value is the size of
    // getCoveredCaseLabels, e.g. 2 when it returns two labels.
    if (location is SwiftSwitchStatement) {
      val caseClauseIndex = location.getCoveredCaseLabels().size
      features[CASE_CLAUSE_INDEX] = MLFeatureValue.numerical(caseClauseIndex)
    }

    return features
  }
}
