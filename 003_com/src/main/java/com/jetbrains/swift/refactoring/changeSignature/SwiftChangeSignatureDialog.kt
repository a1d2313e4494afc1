/*
 * Configures the shared change-info dialog for a Swift callable, deriving every constructor
 * argument from the symbol and the PSI context. These include allowed and current access levels,
 * parameters, name, return type, async/throws kind, `nonisolated`, global actor and several flags.
 * Flags are keyed on declaration kind: initializers and subscripts turn one off, initializers
 * another, and protocol members a third. The companion's `possibleVisibilities` decides which
 * access levels the dialog offers. The subclass adds only a title, an empty conflict set and a
 * help id.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.psi.PsiElement
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfoDialog
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.toParameterInfos
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftInvokableSymbol
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevel
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.symbols.impl.builder.isParameterExternalByDefault

class SwiftChangeSignatureDialog(
  context: PsiElement,
  val symbol: SwiftCallableSymbol,
  bodyBuilder: SwiftCallableBodyBuilder,
) : SwiftChangeInfoDialog(
  context,
  possibleVisibilities(symbol, context),
  getAccessLevel(symbol),
  symbol.toParameterInfos(),
  symbol.name,
  symbol.swiftDeclaredType.image,
  symbol.getAsyncThrowsKind(),
  symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.NONISOLATED),
  (symbol as? SwiftInvokableSymbol)?.inferExecutionContext(context.project)?.globalActor,
  bodyBuilder,
  false,
  isParameterExternalByDefault(symbol.declarationKind),
  false,
  false,
  symbol.declarationKind != SwiftDeclarationKind.initializer && symbol.declarationKind != SwiftDeclarationKind.subscript,
  symbol.declarationKind != SwiftDeclarationKind.initializer,
  symbol.containingTypeSymbol?.declarationKind != SwiftDeclarationKind.protocolDeclaration,
  true,
  symbol.declarationKind in SwiftDeclarationKind.WITH_ASYNC_THROWS_CLAUSE,
) {

  init {
    title = SwiftBundle.message("change.signature.dialog.title")
  }

  /**
   * Always returns an empty map, so this dialog itself contributes no conflicts.
   */
  override fun collectConflicts(): MultiMap<PsiElement, String> {
    return MultiMap.empty()
  }

  override fun getHelpId(): String {
    return "procedures.refactoring.changeMethodSignature"
  }

  companion object {
    fun possibleVisibilities(symbol: SwiftCallableSymbol, context: PsiElement): Array<SwiftAccessLevel> {
      val containingTypeSymbol = symbol.containingTypeSymbol
      // A symbol with no containing type whose context is not directly in a file is treated as
      // local. A top-level function has a `SwiftFile` parent and falls through instead.
      if (containingTypeSymbol == null && context.parent !is SwiftFile) {
        // Local function / lambda.
        return arrayOf(SwiftAccessLevel.INTERNAL)
      }

      // For members declared in an extension, the extended type's kind is used.
      val unwrapped = containingTypeSymbol?.let { containingTypeSymbol ->
        containingTypeSymbol.unwrapExtension()
      }

      // Classes get every access level and protocol members only internal. Anything else,
      // including top-level functions where `unwrapped` is null, gets the fixed four-level list,
      // leaving out any other constants `SwiftAccessLevel` defines.
      return when (unwrapped?.declarationKind) {
        SwiftDeclarationKind.classDeclaration -> SwiftAccessLevel.values()
        SwiftDeclarationKind.protocolDeclaration -> arrayOf(SwiftAccessLevel.INTERNAL)
        else -> arrayOf(SwiftAccessLevel.PRIVATE, SwiftAccessLevel.FILEPRIVATE, SwiftAccessLevel.INTERNAL, SwiftAccessLevel.PUBLIC)
      }
    }
  }
}
