/*
 * Offers one super-call lookup item during basic and smart completion inside an expression of an
 * overriding method. addSuperCall checks the surrounding declaration and, unless indexes are
 * unavailable, resolves the overridden member through findSuper. In smart mode it filters that
 * member through checkExpectedType, then picks the item's form and priority from the reference's
 * qualifier.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSuperExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.search.supers.SwiftMethodAncestorsSearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol

class SwiftSuperCallContributor : SwiftCompletionContributor(), DumbAware {

  init {
    // The same handler serves both completion types; smart mode differs only by the expected-type
    // check in addSuperCall.
    extendSmartAndBasic(SwiftCompletionLocations.EXPRESSION.and(IN_OVERRIDE_METHOD)) { parameters, _, result ->
      addSuperCall(parameters, result)
    }
  }

  private fun addSuperCall(parameters: CompletionParameters, result: CompletionResultSet) {
    val expression = parameters.position.parent
    val member = SwiftPsiUtil.getSurroundingTypeMemberDeclaration(expression)
    // Only callable members with at least one parameter get an item, so a parameterless method or
    // a non-callable member yields nothing.
    val decl = member as? SwiftCallableDeclaration<*> ?: return
    val paramClause = decl.parameterClause
    if (paramClause == null || paramClause.parameterList.isEmpty()) return
    // In dumb mode the super symbol can't be resolved, so the element is offered without it
    val dumbMode = DumbService.isDumb(expression.project)
    // Outside dumb mode, a missing ancestor stops completion, so a method that overrides nothing
    // gets no item.
    val superResult = if (!dumbMode) findSuper(decl) ?: return else null

    // Smart completion drops the item when no expected type accepts the super member's type, and
    // an empty expected-type list also drops it. In dumb mode superResult is null, so this filter
    // is skipped.
    if (superResult != null &&
        parameters.completionType == CompletionType.SMART &&
        !checkExpectedType(superResult, expression))
      return
    val ref = expression as? SwiftReferenceExpression
    val qualifier = ref?.qualifier

    // A super qualifier builds the item with withSuper false and the prefilled-args priority,
    // while an unqualified reference uses true and the unqualified priority. Any other qualifier
    // adds nothing.
    if (qualifier is SwiftSuperExpression) {
      result.addElement(SwiftCompletionPriority.withPriority(
        SwiftSuperCallLookupElement(decl, superResult, false),
        SwiftCompletionPriority.SUPER_CALL_PRIORITY_QUALIFIED_WITH_PREFILLED_ARGS))
    }
    else if (qualifier == null) {
      result.addElement(SwiftCompletionPriority.withPriority(
        SwiftSuperCallLookupElement(decl, superResult, true),
        SwiftCompletionPriority.SUPER_CALL_PRIORITY_UNQUALIFIED))
    }
  }

  private fun findSuper(member: SwiftCallableDeclaration<*>): SwiftSymbolResult<SwiftCallableSymbol>? {
    // Returns null when the member has no symbol or the ancestor search finds nothing; only the
    // first ancestor found is used.
    val memberSymbol = member.swiftSymbol as SwiftCallableSymbol? ?: return null
    val superSymbol = SwiftMethodAncestorsSearch.search(memberSymbol, member.project, false).findFirst() as SwiftCallableSymbol? ?: return null
    // Self is bound to the super member's containing type, so later substitution renders types
    // relative to that type.
    return SwiftSymbolResult.create(superSymbol, SwiftSubstitutor.EMPTY.withSelves(superSymbol.containingTypeSymbol))
  }

  private fun checkExpectedType(result: SwiftSymbolResult<SwiftCallableSymbol>, position: PsiElement): Boolean {
    val substitutor = result.substitutor
    // The declared type is substituted before it is matched against each expected type in the
    // position's context.
    val resultImage = result.symbol.swiftDeclaredType.image
    val substituted = substitutor.substitute(resultImage)
    val context = SwiftContext.of(position)
    val expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(position, true)
    return expectedTypes.any { it.accepts(substituted, context) }
  }
}
