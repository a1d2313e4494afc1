/*
 * Finds go-to-declaration targets for Swift code by trying several strategies in a fixed order.
 * The entry method first finds the native target element. In dumb mode it asks only SourceKit.
 * Otherwise it tries a localized-string resource first, then SourceKit when the reference fails to
 * resolve natively, and then operator signs inside function declarations. The SourceKit path moves
 * the caret element to a token that SourceKit can answer for, prunes the candidate locations,
 * validates them against the file's active configuration, and maps them to PSI elements. A null
 * result means this handler offers no targets.
 */
package com.jetbrains.swift.navigation

import com.jetbrains.swift.lang.findTargetElement

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.CommonProcessors
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.psi.OCLocalizedString
import com.jetbrains.cidr.lang.resolve.references.OCStringResourceReference
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCLocalizedStringSymbol
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.SwiftSourceKitCompileArgumentsCollector
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftLocalizedStringUtils
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.sourcekitd.SourceKitDeclarationLocation
import com.jetbrains.swift.sourcekitd.SourceKitDeclarationLocationValidator
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import java.io.File

class SwiftGotoDeclarationHandler : GotoDeclarationHandler {
  override fun getGotoDeclarationTargets(
    originalSource: PsiElement?,
    offset: Int,
    editor: Editor
  ): Array<PsiElement>? {
    // Only Swift files are handled; a null source or a source in any other file type gives null.
    val originalContainingFile = originalSource?.containingFile as? SwiftFile ?: return null
    val project = originalContainingFile.project
    val document = editor.document

    val nativeTargetElement = findTargetElement(editor, originalContainingFile, offset) ?: return null

    // While indexing is in progress the PSI-based steps are skipped, and the SourceKit answer is
    // returned even when it is null.
    if (DumbService.isDumb(project)) {
      return tryGotoTargetBySourceKit(originalContainingFile, nativeTargetElement)
    }

    // Localized-string resources come before reference resolution; once a symbol is found, its
    // located definitions are returned, even if the array is empty.
    tryGotoResourceTarget(nativeTargetElement, editor)?.let { symbol ->
      return locate(symbol, project)
    }

    // SourceKit is asked only when the reference at the caret has no resolved symbol; a null
    // answer falls through to the operator check below.
    if (isUnresolvedReference(offset, editor)) {
      tryGotoTargetBySourceKit(originalContainingFile, nativeTargetElement)?.let { return it }
    }

    // An operator token whose sign belongs to a function declaration resolves through the sign
    // itself, for example the `==` in a `static func ==` declaration.
    if (SwiftPsiUtil.getElementType(nativeTargetElement) in SwiftTokenTypes.OPERATORS &&
        (nativeTargetElement.parent as? SwiftOperatorSign)?.parent is SwiftFunctionDeclaration) {
      return (nativeTargetElement.parent as SwiftOperatorSign).resolve()?.let { arrayOf(it) }
    }

    return null
  }

  private fun isUnresolvedReference(offset: Int, editor: Editor): Boolean {
    // A reference that is not a Swift reference element counts as resolved, so SourceKit is not
    // consulted for it.
    val referenceElement = TargetElementUtil.findReference(editor, offset) as? SwiftReferenceElement<*> ?: return false
    return referenceElement.advancedResolve().symbol == null
  }

  private fun tryGotoTargetBySourceKit(
    originalContainingFile: SwiftFile,
    nativeTargetElement: PsiElement
  ): Array<PsiElement>? {
    // The mode decides whether SourceKit may be used, and the decision depends on whether the
    // project is currently dumb.
    if (!SourceKitGoToDeclarationMode.isSourceKitEnabled(DumbService.isDumb(originalContainingFile.project))) {
      return null
    }

    val sourceKitTargetElement =
      adjustNativeTargetElementForSourceKit(nativeTargetElement) ?: return null

    // Without compile arguments for this file SourceKit cannot be queried, so the method gives up
    // with null.
    val compileArguments =
      SwiftSourceKitCompileArgumentsCollector.findInstance(originalContainingFile)
        ?.getArgumentsForFile(originalContainingFile, false)
        ?: return null

    // The text offset of the adjusted element is sent, not the caret offset; the filter below
    // prunes SourceKit's candidates before they come back.
    val locations = SourceKitServiceManager.getInstance().sourceKit?.getDeclarationLocations(
      compileArguments, originalContainingFile, sourceKitTargetElement.textOffset, ::filterDeclarationLocationCandidates
    ) ?: return null

    return validatedPsiElementFromLocation(locations, originalContainingFile, nativeTargetElement).toTypedArray()
  }

  /**
   * Moves whitespace and parenthesis targets to a nearby element whose offset is passed to SourceKit:
   *
   * foo(arg:) // left parens
   * foo with spaces [bar] // left bracket
   * foo(arg:) with space [offset] // whitespace
   */
  private fun adjustNativeTargetElementForSourceKit(element: PsiElement): PsiElement? {
    var nonWhiteSpaceElement =
      element.takeUnless { SwiftPsiUtil.getElementType(it) in SwiftTokenTypes.WHITESPACES }

    if (nonWhiteSpaceElement == null) {
      // For whitespace, the previous non-whitespace leaf is used only when it is a left paren or
      // bracket; otherwise the next non-whitespace leaf is used, and if there is none the method
      // returns null.
      val prevNonWhiteSpaceLeaf = SwiftPsiUtil.getPrevNonWhitespaceLeaf(element)
        ?.takeIf { it.isLeftParenOrBracket } ?: SwiftPsiUtil.getNextNonWhitespaceLeaf(element) ?: return null
      nonWhiteSpaceElement = prevNonWhiteSpaceLeaf
    }

    // A paren in a call's argument list is mapped to the callee name, so `foo(arg:)` is queried at
    // `foo`; any other paren is kept as it is.
    if (nonWhiteSpaceElement.isParen) {
      when (val parent = nonWhiteSpaceElement.parent) {
        is SwiftParenthesizedArgumentList -> {
          when (val grandParent = parent.parent) {
            is SwiftCallExpression -> {
              // The mapping applies only when this list is the call's own argument list and the
              // sibling before it is a reference expression.
              parent.takeIf { it === grandParent.argumentList }?.let { arguments ->
                arguments.prevSibling?.takeIf { SwiftPsiUtil.getElementType(it) == SwiftParserTypes.REFERENCE_EXPRESSION }
                  ?.let { SwiftPsiUtil.getReverseChildSequence(it) }
                  ?.firstOrNull { SwiftPsiUtil.getElementType(it) == SwiftParserTypes.IDENTIFIER }
              }
            }
            is SwiftParenthesizedExpression -> {
              // For a parenthesized expression, the operator sign right before it is used, if
              // there is one.
              grandParent.prevSibling?.takeIf { SwiftPsiUtil.getElementType(it) == SwiftParserTypes.OPERATOR_SIGN }
            }
            else -> null
          }
        }
        else -> null
      }?.let { return it }
    }

    // When no mapping applies, the element, which may still be a paren, is used as it is.
    return nonWhiteSpaceElement
  }

  private fun filterDeclarationLocationCandidates(candidates: List<SourceKitDeclarationLocation>): List<SourceKitDeclarationLocation> {
    // Zero or one candidate is returned unchanged.
    if (candidates.size <= 1) return candidates

    return when (val head = candidates.first()) {
      is SourceKitDeclarationLocation.FileInfo -> {
        // When the first candidate is a file location, only candidates in the opened file survive;
        // if none is in the opened file, the list ends up empty.
        candidates.filter { it.isInOpenedFile }
      }
      is SourceKitDeclarationLocation.ModuleInfo -> {
        // When the first candidate is a module location, it always survives, since it matches its
        // own module and group. Other module locations survive if they share that module and group
        // or are in the opened file.
        candidates.filter {
          when (it) {
            is SourceKitDeclarationLocation.FileInfo -> it.isInOpenedFile
            is SourceKitDeclarationLocation.ModuleInfo -> it.isInOpenedFile || head.moduleName == it.moduleName && head.groupName == it.groupName
          }
        }
      }
    }
  }

  private fun validatedPsiElementFromLocation(
    locations: List<SourceKitDeclarationLocation.FileInfo>,
    fromFile: SwiftFile,
    nativeTargetElement: PsiElement
  ): List<PsiElement> {
    val configurationACD = OCFileActiveConfigurationCache.getActiveConfiguration(fromFile)

    val validLocation = locations.filter {
      SourceKitDeclarationLocationValidator.isValid(
        configurationACD,
        it
      )
    }

    // Exactly two valid locations, a type that may have a constructor followed by a constructor
    // function, are treated as a type and its initializer, as in `Foo(x: 1)`.
    if (validLocation.size == 2 && validLocation[0].kind.mayHaveConstructor && validLocation[1].kind.isFunctionConstructor) {
      val classOrStructCandidate = validLocation[0]
      val constructorCandidate = validLocation[1]

      // With the caret on a paren, the initializer is preferred and the type is the fallback;
      // otherwise only the type is offered. Either way, a left-curly hit is discarded.
      if (nativeTargetElement.isParen) {
        return constructorCandidate.psiElementFromLocation(fromFile)?.takeUnlessLeftCurly()
          ?.let { listOf(it) } ?: classOrStructCandidate.psiElementFromLocation(fromFile)
          ?.takeUnlessLeftCurly()?.let { listOf(it) } ?: emptyList()
      }
      else {
        return classOrStructCandidate.psiElementFromLocation(fromFile)?.takeUnlessLeftCurly()
          ?.let { listOf(it) } ?: emptyList()
      }
    }
    else {
      // Locations that do not map to a PSI element are dropped. A single element is kept even if
      // it is a left curly; when there are several, left curlies are removed.
      val elements = validLocation.mapNotNull { it.psiElementFromLocation(fromFile) }
      return if (elements.size == 1) {
        elements
      }
      else {
        elements.mapNotNull { it.takeUnlessLeftCurly() }
      }
    }
  }

  private fun PsiElement.takeUnlessLeftCurly(): PsiElement? =
    takeUnless { SwiftPsiUtil.getElementType(it) == SwiftParserTypes.L_CURLY }

  private fun SourceKitDeclarationLocation.FileInfo.psiElementFromLocation(fromFile: SwiftFile): PsiElement? {
    // The path is turned into a virtual file without a refresh; when there is no path, or no file
    // is found for it, the module file is used instead.
    val virtualFileLocation = path?.let { VfsUtil.findFileByIoFile(File(it), false) }
                              ?: moduleFile ?: return null

    // The SourceKit offset is converted for that file; if it cannot be converted, there is no
    // element.
    val resultOffset = sourceKitOffset.documentOffset(virtualFileLocation) ?: return null
    return PsiManager.getInstance(fromFile.project).findFile(virtualFileLocation)?.findElementAt(resultOffset)
  }

  /**
   * Used only when moving off whitespace, so a bracket counts here but not in isParen.
   */
  private val PsiElement.isLeftParenOrBracket: Boolean
    get() = SwiftPsiUtil.getElementType(this) == SwiftParserTypes.L_PAREN || SwiftPsiUtil.getElementType(this) == SwiftParserTypes.L_BRACKET

  private val PsiElement.isParen: Boolean
    get() = SwiftPsiUtil.getElementType(this) == SwiftParserTypes.L_PAREN || SwiftPsiUtil.getElementType(this) == SwiftParserTypes.R_PAREN

  private fun tryGotoResourceTarget(source: PsiElement, editor: Editor): OCLocalizedStringSymbol? {
    // The lookup starts at the target's grandparent, which must be a call or literal expression;
    // anything that does not resolve to a localized string gives null.
    return findStringResourceReference(source.parent?.parent ?: return null, editor)?.resolve().let {
      (it as? OCLocalizedString)?.symbol as OCLocalizedStringSymbol?
    }
  }

  private fun findStringResourceReference(el: PsiElement, editor: Editor): OCStringResourceReference? {
    return when (el) {
      is SwiftCallExpression -> {
        // A call counts only when a collapsed fold region has exactly the call's start and end
        // offsets.
        editor.foldingModel.getFoldRegion(el.startOffset, el.endOffset)?.takeUnless { it.isExpanded }?.let {
          SwiftLocalizedStringUtils.createStringResourceReference(el)
        }
      }
      is SwiftLiteralExpression -> {
        el.string?.let { SwiftLocalizedStringUtils.createStringResourceReference(it) }
      }
      else -> null
    }
  }

  private fun locate(symbol: OCSymbol, project: Project): Array<PsiElement>? {
    return if (symbol is OCLocalizedStringSymbol) {
      val collector = CommonProcessors.CollectProcessor<OCSymbol>()
      symbol.processSameSymbols(collector, project)
      // Every same symbol is collected, and those whose definition cannot be located are dropped.
      collector.results.mapNotNull { it.locateDefinition(project) }.toTypedArray()
    }
    else symbol.locateDefinition(project)?.let { arrayOf(it) }
  }
}
