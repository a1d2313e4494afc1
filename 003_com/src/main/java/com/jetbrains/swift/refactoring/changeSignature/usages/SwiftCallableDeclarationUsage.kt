package com.jetbrains.swift.refactoring.changeSignature.usages

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.simplifiedAccessModifiers
import com.jetbrains.swift.codeinsight.updateAccessModifiers
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.OVERRIDE

/**
 * Swift callable declaration usage info for change signature refactoring support at declaration site.
 *
 * @param removeOverride Remove the `override` specifier.
 * @param substitutor Type substitutor.
 */
class SwiftCallableDeclarationUsage(
  callable: SwiftCallableDeclaration<*>,
  private val removeOverride: Boolean,
  private val substitutor: SwiftSubstitutor,
) : SwiftUsageInfo<SwiftChangeInfo, SwiftCallableDeclaration<*>>(
  callable,
  SwiftUsageInfo.DECLARATION_RANK
) {

  override fun takeIfAccepts(changeInfo: ChangeInfo) = changeInfo as? SwiftChangeInfo

  override fun process(changeInfo: SwiftChangeInfo, callable: SwiftCallableDeclaration<*>) {
    // Without a callable symbol the declaration is left untouched.
    val symbol = callable.swiftSymbol as SwiftCallableSymbol? ?: return
    val methodInfo = changeInfo.methodInfo
    if (changeInfo.isReturnTypeChanged) {
      callable.updateResultType(substitutor.substitute(methodInfo.returnType))
    }

    // Edits go to a copy, which is written back in one call below.
    val declarationSpecifiers = callable.attributes.declarationSpecifiers.clone()
    // Only a visibility the user changed is set: an implementation keeps its own (e.g. `public` where the requirement has none).
    val declared = com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevel(changeInfo.callable.attributes.declarationSpecifiers)
    if (methodInfo.visibility != (declared ?: com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel.INTERNAL))
    declarationSpecifiers.updateAccessModifiers(
      methodInfo.getAccessLevels().simplifiedAccessModifiers(null, true)
    )
    if (removeOverride) {
      declarationSpecifiers.remove(OVERRIDE)
    }

    // Update specifiers
    callable.attributes.setDeclarationSpecifiers(declarationSpecifiers)
    if (changeInfo.isNameChanged) {
      callable.setName(methodInfo.functionName)
    }
    if (changeInfo.isAsyncChanged || changeInfo.isThrowKindChanged) {
      callable.asyncThrowsKind = methodInfo.asyncThrowsKind
    }
    val newParameters = methodInfo.parameters.map {
      // Looks up the parameter at its old index; null means the parameter is new, so its given
      // internal name and substituted type are used.
      val parameter = symbol.swiftDeclaredType.domain.items.getOrNull(it.index)
      val newInternalName = parameter?.internalName ?: it.internalName
      // The substitutor is applied only to new or retyped parameters; the rest keep this
      // declaration's own type.
      val newType = if (parameter == null || it.typeWasChanged) {
        substitutor.substitute(it.type)
      }
      else {
        parameter.swiftType
      }
      // The callable being changed directly gets no default value; any other declaration keeps its
      // own parameter initializer text, or an empty string when it has none.
      val newDefaultValue = if (changeInfo.callable === callable) null else parameter?.initializer?.text ?: ""
      SwiftObjcChangeSignatureUtils.copy(it, newInternalName, newType, newDefaultValue)
    }
    val newParameterText = SwiftCallableBodyBuilder.createParameterClauseText(newParameters, callable, false)
    callable.updateParameterClause(SwiftPsiElementFactory.getInstance(callable).createParameterClause(newParameterText, callable))

    if (changeInfo.isParameterSetOrOrderChanged) {
      // Remove doc comment items of parameters that no longer exist
      CommentUtil.updateDocCommentParameterItems(callable) { docItems, docParents, type ->
        docItems.minus(docParents.toSet()).toList().forEach {
          if (type == SwiftParserTypes.EOL_COMMENT) it.parent?.delete()
          else it.delete()
        }
      }

      // Each remaining item i is replaced by a copy of docParents[i], so doc order follows
      // docParents; an item of line comments goes with its line (the description after it).
      CommentUtil.updateDocCommentParameterItems(callable) { docItems, docParents, type ->
        if (type == SwiftParserTypes.EOL_COMMENT) docItems.toList().forEachIndexed { i, it -> it.parent.replace(docParents[i].parent.copy()) }
        else docItems.toList().forEachIndexed { i, it -> it.replace(docParents[i].copy()) }
      }
    }
  }
}
