/*
 * Implements the IDE's change-signature hooks for Swift callables: it gathers usages, checks them
 * for conflicts and applies each one. findUsages starts from the callable and from any refactored
 * super declarations, and walks each of them with its inheritors, including Objective-C methods.
 * All of these walks share one processed set, so no declaration is visited twice, and they add
 * SwiftUsageInfo objects to one list. findConflicts later reads that list back through refUsages,
 * and processUsage hands each edit to the usage's own process method. A ChangeInfo that is not a
 * SwiftChangeInfo yields empty results, or false where a Boolean is expected.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.refactoring.changeSignature.ChangeInfo
import com.intellij.refactoring.changeSignature.ChangeSignatureUsageProcessor
import com.intellij.refactoring.rename.ResolveSnapshotProvider
import com.intellij.usageView.UsageInfo
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.psi.OCSelectorExpression
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService
import com.jetbrains.swift.codeinsight.resolve.searchScope.SwiftScopeUtil
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.refactoring.changeInfo.OCForeignChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.addRemovingAsyncConflicts
import com.jetbrains.swift.refactoring.changeInfo.addRemovingThrowsConflicts
import com.jetbrains.swift.refactoring.changeInfo.addVisibilityConflict
import com.jetbrains.swift.refactoring.changeInfo.addVisibilityOverridenConflict
import com.jetbrains.swift.refactoring.changeInfo.collectCallsAndDeclarations
import com.jetbrains.swift.refactoring.changeInfo.collectMethodConflicts
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftCallableDeclarationUsage
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftMethodUsage
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftParameterUsage
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftUsageInfo
import com.jetbrains.swift.refactoring.changeSignature.usages.ocSwift.OCSwiftMethodDeclarationUsage
import com.jetbrains.swift.refactoring.changeSignature.usages.ocSwift.OCSwiftSelectorUsage
import com.jetbrains.swift.refactoring.changeSignature.usages.ocSwift.OCSwiftSendMessageUsage
import com.jetbrains.swift.refactoring.changeSignature.usages.swiftObjc.SwiftObjcNameUsage
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevel
import com.jetbrains.swift.refactoring.getRefactoredSuperSymbols
import com.jetbrains.swift.refactoring.shouldRemoveOverrideSpecifier

class SwiftChangeSignatureUsageProcessor : ChangeSignatureUsageProcessor {
  /**
   * Starts from the method-level conflicts returned by collectMethodConflicts, then adds
   * visibility conflicts and async/throws conflicts derived from the usages already found.
   */
  override fun findConflicts(info: ChangeInfo?, refUsages: Ref<Array<UsageInfo>>): MultiMap<PsiElement, String> {
    if (info !is SwiftChangeInfo)
      return MultiMap.empty()
    val callable = info.callable
    val symbol = callable.swiftSymbol as? SwiftCallableSymbol ?: return MultiMap.empty()

    val conflicts = collectMethodConflicts(
      callable, symbol.containingTypeSymbol, info.methodInfo, symbol, symbol.isStatic
    )

    val newVisibility = info.methodInfo.visibility
    val symbolVisibility = getAccessLevel(symbol)

    // Visibility checks run only when the access level actually changes. Parameter usages are
    // skipped. Declaration usages other than the edited callable get the override-specific
    // conflict, and every other usage gets the plain visibility conflict.
    if (symbolVisibility != newVisibility) {
      for (usage in refUsages.get()) {
        when (usage) {
          is SwiftParameterUsage -> continue
          is SwiftCallableDeclarationUsage -> if (callable != usage.element) {
            addVisibilityOverridenConflict(usage.element, newVisibility, symbol, conflicts)
          }
          else -> addVisibilityConflict(usage.element, newVisibility, symbol, conflicts)
        }
      }
    }

    if (info.isAsyncChanged || info.isThrowKindChanged) {
      val (calls, declarations) = collectCallsAndDeclarations(refUsages.get())

      // Conflicts are added only when an effect is removed. Making an async callable synchronous
      // checks the declarations against the calls, but making it async adds nothing here.
      if (info.isAsyncChanged && !info.methodInfo.asyncThrowsKind.isAsync) {
        declarations.forEach { conflicts.addRemovingAsyncConflicts(it, calls) }
      }
      if (info.isThrowKindChanged && !info.methodInfo.asyncThrowsKind.isThrowing) {
        declarations.forEach { conflicts.addRemovingThrowsConflicts(it, calls) }
      }
    }

    return conflicts
  }

  /**
   * Returns no usages for non-Swift change info.
   */
  override fun findUsages(info: ChangeInfo?): Array<UsageInfo> {
    if (info !is SwiftChangeInfo) return emptyArray()
    val callable = info.callable

    // A null result means there are no super symbols, so only the callable itself is walked.
    val superSymbols = callable.getRefactoredSuperSymbols() ?: emptyList()
    val references = mutableListOf<SwiftUsageInfo<*, *>>()
    val processed = mutableSetOf<PsiElement>()

    // Super symbols whose definition cannot be located, or is not a Swift callable declaration,
    // are dropped without notice.
    val superDeclarations = superSymbols.asSequence()
      .mapNotNull { it.locateDefinition(callable.project) }
      .filterIsInstance<SwiftCallableDeclaration<*>>()

    // Super declarations are walked before the callable. If the callable was already reached as an
    // inheritor of a super declaration, the shared processed set makes its own walk return at
    // once.
    for (declaration in superDeclarations + callable) {
      processDeclarationWithHierarchy(declaration, info, processed, references)
    }

    // Usages are ordered by descending usageRank. The sort is stable, so usages with equal ranks
    // keep the order in which they were found.
    return references.sortedByDescending { it.usageRank }.toTypedArray()
  }

  /**
   * Converts each reference to the declaration into a usage based on the element's kind.
   * Objective-C message sends and selectors are dropped when there is no foreign change info, and
   * any other element is ignored.
   */
  private fun processUsages(
    declaration: PsiElement,
    symbol: SwiftCallableSymbol,
    ocForeignChangeInfo: OCForeignChangeInfo?,
    references: MutableList<SwiftUsageInfo<*, *>>,
  ) {
    ReferencesSearch.search(declaration).forEach {
      val info = when (val element = it.element) {
        is SwiftReferenceElement<*> -> SwiftMethodUsage(element, symbol)
        is OCSendMessageExpression -> OCSwiftSendMessageUsage(element, ocForeignChangeInfo ?: return@forEach)
        is OCSelectorExpression -> OCSwiftSelectorUsage(element, ocForeignChangeInfo ?: return@forEach)
        else -> return@forEach
      }
      references.add(info)
    }
  }

  /**
   * Returns false when the declaration was already processed. The caller uses that to skip a
   * second inheritor search.
   */
  private fun processDeclaration(
    declaration: SwiftCallableDeclaration<*>,
    symbol: SwiftCallableSymbol,
    baseSymbol: SwiftCallableSymbol,
    changeInfo: SwiftChangeInfo,
    processed: MutableSet<in PsiElement>,
    references: MutableList<SwiftUsageInfo<*, *>>,
  ): Boolean {
    if (!processed.add(declaration)) return false

    // Only the edited callable is checked for whether its override specifier must be removed,
    // using a symbol built from the new signature. Inheritors always get false.
    val removeOverride =
      if (declaration == changeInfo.callable)
        shouldRemoveOverrideSpecifier(
          declaration,
          SwiftObjcChangeSignatureUtils.createCallableSymbolWithChangeInfo(changeInfo, declaration)
        )
      else
        false

    // Add parameter usage after signature change
    for (param in changeInfo.methodInfo.parameters) {
      // Parameters with an empty new local name get no usages. A parameter is also skipped when
      // its original name differs from this declaration's parameter at the same index. An index
      // outside the list gives null, so it is skipped too. Only parameters that exist here under
      // their old name are searched.
      if (param.localName.isEmpty()) continue
      // Handle renames
      if (param.originalName != declaration.parameterClause?.parameterList?.getOrNull(param.index)?.name) continue

      // The search is limited to the declaration's local scope plus its doc comment, so references
      // inside the doc comment are also updated.
      val searchScope = SwiftScopeUtil.getLocalScopeExtendedWithDocCommentScope(declaration)
      val declarationName = declaration.parameterClause?.parameterList?.getOrNull(param.index)?.nameIdentifier_2 ?: continue
      ReferencesSearch.search(declarationName, searchScope)
        .filterIsInstance<SwiftReferenceExpression>()
        .mapTo(references) { SwiftParameterUsage(it, param.localName) }
    }

    val context = SwiftContext.of(symbol, declaration.project)
    // Maps the base symbol onto this one. For the root of a walk both arguments are the same
    // symbol.
    val substitutor = SwiftInheritanceService.getInstance(context).getInheritorSubstitutor(baseSymbol, symbol)
    references.add(SwiftCallableDeclarationUsage(declaration, removeOverride, substitutor))

    // An Objective-C name usage is added only when the objc attribute renames the symbol and
    // foreign change info could be created.
    val hasObjcName = symbol.objcAttribute?.isRenamed == true
    val ocSwiftChangeInfo = OCForeignChangeInfo.create(symbol, changeInfo)
    if (hasObjcName && ocSwiftChangeInfo != null) {
      references.add(SwiftObjcNameUsage(declaration, ocSwiftChangeInfo))
    }

    // References to the declaration are listed after its declaration usage and any name usage.
    processUsages(declaration, symbol, ocSwiftChangeInfo, references)

    return true
  }

  /**
   * Records an Objective-C method that overrides, or is associated with, the Swift callable, then
   * collects its references under the Swift base symbol.
   */
  private fun processOCDeclaration(
    method: OCMethod,
    symbol: SwiftCallableSymbol,
    ocForeignChangeInfo: OCForeignChangeInfo,
    processed: MutableSet<in PsiElement>,
    references: MutableList<SwiftUsageInfo<*, *>>,
  ) {
    if (!processed.add(method)) return

    references.add(OCSwiftMethodDeclarationUsage(method, ocForeignChangeInfo))

    processUsages(method, symbol, ocForeignChangeInfo, references)
  }


  /**
   * Declarations without a callable symbol are skipped. Inheritors are searched only when
   * processDeclaration reports that the declaration was newly processed.
   */
  private fun processDeclarationWithHierarchy(
    declaration: SwiftCallableDeclaration<*>,
    changeInfo: SwiftChangeInfo,
    processed: MutableSet<in PsiElement>,
    references: MutableList<SwiftUsageInfo<*, *>>,
  ) {
    val symbol = declaration.swiftSymbol as? SwiftCallableSymbol ?: return

    val ocSwiftChangeInfo = OCForeignChangeInfo.create(symbol, changeInfo)

    if (processDeclaration(declaration, symbol, symbol, changeInfo, processed, references)) {

      for (inheritorSymbol in SwiftHierarchySearch.searchInheritors(declaration)) {
        val inheritor = inheritorSymbol.locateDefinition(declaration.project)

        if (inheritor is SwiftCallableDeclaration<*>) {
          // The walk's root symbol is passed as the base, so the substitutor relates each
          // inheritor to that root.
          processDeclaration(inheritor, inheritorSymbol as SwiftCallableSymbol, symbol, changeInfo, processed, references)
        }
        else if (inheritor is OCMethod && ocSwiftChangeInfo != null) {
          // Objective-C inheritors are handled only when foreign change info exists. The method is
          // recorded first, then the definition of its associated symbol, but only if that
          // definition is also an OCMethod.
          processOCDeclaration(inheritor, symbol, ocSwiftChangeInfo, processed, references)

          val associatedSymbol = inheritorSymbol.getAssociatedSymbol(declaration.project)
          val associated = associatedSymbol?.locateDefinition(declaration.project)

          if (associated is OCMethod) {
            processOCDeclaration(associated, symbol, ocSwiftChangeInfo, processed, references)
          }
        }
      }
    }
  }

  /**
   * Always succeeds without filling in any default values.
   */
  override fun setupDefaultValues(changeInfo: ChangeInfo?, refUsages: Ref<Array<out UsageInfo>>?, project: Project?): Boolean {
    return true
  }

  /**
   * The primary method is handled here only for Swift change info.
   */
  override fun processPrimaryMethod(changeInfo: ChangeInfo?): Boolean = changeInfo is SwiftChangeInfo

  override fun registerConflictResolvers(
    snapshots: MutableList<in ResolveSnapshotProvider.ResolveSnapshot>,
    resolveSnapshotProvider: ResolveSnapshotProvider,
    usages: Array<out UsageInfo>?,
    changeInfo: ChangeInfo?,
  ) {
  }

  /**
   * Before the method change this returns true without editing anything. After it, each Swift
   * usage applies itself, and usages of any other kind are reported as unhandled.
   */
  override fun processUsage(changeInfo: ChangeInfo, usageInfo: UsageInfo, beforeMethodChange: Boolean, usages: Array<out UsageInfo>): Boolean {
    return when (usageInfo) {
      is SwiftUsageInfo<*, *> -> beforeMethodChange || usageInfo.process(changeInfo)
      else -> false
    }
  }

  /**
   * The preview is shown only when the Swift method info requests it.
   */
  override fun shouldPreviewUsages(changeInfo: ChangeInfo?, usages: Array<out UsageInfo>?): Boolean {
    return changeInfo is SwiftChangeInfo && changeInfo.methodInfo.showPreview
  }
}
