/*
 * Builds and resolves the dotted names used to copy a reference to a Swift type, variable or
 * function, and to navigate back from such a name. In the forward direction the name is the
 * containing type's qualified name, or the file's module name, followed by the member name; a
 * function gets its argument labels, and also its parameter and return types only when another
 * function in the same scope has the same labels. In the reverse direction the text is split into
 * parts, the first part picks a module in each workspace configuration in turn, and each later
 * part is matched among the members of the symbol found for the part before it. The same
 * `getCallableName` drives both directions, so the text it produces must stay in step with how
 * `checkSymbol` parses it.
 */
package com.jetbrains.swift.refactoring

import com.intellij.ide.actions.QualifiedNameProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftGlobalSymbols
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.codeinsight.resolve.isInvalid

class SwiftQualifiedNameProvider : QualifiedNameProvider {
  override fun adjustElementToCopy(element: PsiElement): PsiElement? = null

  override fun getQualifiedName(element: PsiElement): String? {
    // Only declarations that carry a Swift symbol get a name; anything else yields null, so
    // another provider may handle it.
    if (element !is SwiftSymbolDeclarator<*>) return null
    val symbol = element.swiftSymbol ?: return null
    return getQualifiedName(symbol, element)
  }

  @NlsSafe
  private fun getQualifiedName(symbol: SwiftSymbol, context: PsiElement): String? {
    val project = context.project
    return when (symbol) {
      is SwiftTypeSymbol -> symbol.getQualifiedName(project).toString()
      is SwiftVariableSymbol -> getMemberQualifiedName(symbol, context, symbol.name)
      is SwiftCallableSymbol -> {
        // Labels alone are ambiguous when another callable has the same labels, so types are added
        // only then.
        val skipTypes = hasSameLabelOverloads(symbol, context)
        val name = getCallableName(symbol, project, skipTypes)
        getMemberQualifiedName(symbol, context, name)
      }
      else -> null
    }
  }

  private fun getMemberQualifiedName(symbol: SwiftMemberSymbol, context: PsiElement, symbolName: String): String {
    val containerPrefix = getContainerPrefix(symbol, context) ?: return symbolName
    return "$containerPrefix.$symbolName"
  }

  /**
   * Without overload `foo(a:Int, _ b:String)` gives `foo(a:_:)`; with overload it gives `foo(a:
   * Int, _: String) -> Bool`, adding types, a ", " separator and any non-Void result. Unlabelled
   * parameters print as `_`.
   */
  private fun getCallableName(symbol: SwiftCallableSymbol, project: Project, overload: Boolean): String {
    val builder = StringBuilder()

    builder.append(symbol.name)

    val declaredType = symbol.swiftDeclaredType
    builder.append('(')
    val items = declaredType.domain.items
    for ((index, item) in items.withIndex()) {
      if (overload && index > 0) {
        builder.append(", ")
      }
      val externalName = item.externalName ?: "_"
      builder.append(externalName)
      builder.append(':')
      if (overload) {
        builder.append(' ')
        builder.append(item.swiftType.getCanonicalText(project))
      }
    }
    builder.append(')')

    if (overload) {
      val image = declaredType.image
      if (image != SwiftType.VOID) {
        builder.append(" -> ")
        builder.append(image.getCanonicalText(project))
      }
    }
    return builder.toString()
  }


  /**
   * Members of a type take the type's qualified name; top-level symbols take the module of their
   * Swift file; otherwise null, and the caller falls back to the bare name.
   */
  private fun getContainerPrefix(symbol: SwiftMemberSymbol, context: PsiElement): QualifiedName? {
    val containingTypeSymbol = symbol.containingTypeSymbol
    if (containingTypeSymbol != null) {
      val project = context.project
      return containingTypeSymbol.getQualifiedName(project)
    }
    val file = context.containingFile
    if (file !is SwiftFile) return null
    return SwiftModuleUtil.getModuleForSwiftFile(file)?.name
  }

  override fun qualifiedNameToElement(fqn: String, project: Project): PsiElement? {
    // Resolution needs the symbol tables, so nothing is returned until they are loaded.
    if (!FileSymbolTablesCache.areSymbolsLoaded(project)) return null

    // Splits on dots only up to the first '(' because parameter types may themselves contain dots:
    // `Mod.T.f(a: Swift.Int)` becomes `Mod`, `T`, `f(a: Swift.Int)`.
    fun splitToParts(s: String): List<String> {
      if ('(' !in s) return s.split('.')

      val result = mutableListOf<String>()
      var i = 0
      val dotOrLParenthChars = charArrayOf('.', '(')
      while (i < s.length) {
        val dotOrLParenth = s.indexOfAny(dotOrLParenthChars, i)
        if (dotOrLParenth == -1) {
          result.add(s.substring(i))
          break
        }
        if (s[dotOrLParenth] != '(') {
          result.add(s.substring(i, dotOrLParenth))
          i = dotOrLParenth + 1
        }
        else {
          result.add(s.substring(i))
          break
        }
      }
      return result
    }

    val parts = splitToParts(fqn)
    // A single part names at most a module, and no symbol lookup is done for that.
    if (parts.size == 1) return null

    val configurations = OCWorkspace.getInstance(project).configurations

    //find first module
    val moduleManager = SwiftModuleManager.getInstance(project)
    val symbolManager = SwiftSymbolsManager.getInstance(project)
    // Configurations are tried in order and the first one that yields a symbol wins; its
    // definition is the element returned.
    return configurations
      .asSequence()
      .mapNotNull { findInConfiguration(parts, it, moduleManager, symbolManager) }
      .firstOrNull()
      ?.locateDefinition(project)
  }


  private fun findInConfiguration(parts: List<String>,
                                  configuration: OCResolveConfiguration,
                                  moduleManager: SwiftModuleManager,
                                  symbolManager: SwiftSymbolsManager): SwiftSymbol? {

    // The first part must be the module name, looked up in this configuration's module cache.
    val moduleName = parts[0]
    if (!SwiftNameUtil.isValidName(moduleName)) return null

    val module = moduleManager.cacheFor(configuration).getModule(QualifiedName.asQualifiedName(moduleName)) ?: return null
    val symbols = symbolManager.getGlobalSymbolsCache(configuration).getGlobalSymbolsForModule(module)
    val project = configuration.project
    return findSymbol(parts, project) { name, processor ->
      val place = SwiftPlace.of(project)
      val symbolProcessor = object : SwiftAbstractSymbolProcessor<SwiftSymbol>(name, place, SwiftDeclarationKind.ALL) {
        override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
          // Symbols in an invalid resolve state are skipped by returning true, which keeps the
          // search going.
          return state.isInvalid() || processor(symbol)
        }
      }
      symbols.process(symbolProcessor, SwiftGlobalSymbols.ProcessingContext())
    }
  }

  /**
   * `parentParts[0]` is the name already matched (module or parent type), so it is dropped and the
   * next part is matched here; recursion passes its own list on, so each level drops one part.
   */
  private fun findSymbol(parentParts: List<String>,
                         project: Project,
                         symbolProvider: (String, (SwiftSymbol) -> Boolean) -> Unit): SwiftSymbol? {
    if (parentParts.size < 2) return null
    val parts = parentParts.subList(1, parentParts.size)
    val cur = parts[0]
    val name = removeParameters(cur)
    // `init` and `subscript` are accepted here even though the name check would reject them.
    if (!SwiftNameUtil.isValidName(name) && name != "init" && name != "subscript") return null

    var result: SwiftSymbol? = null
    symbolProvider(name) { symbol ->

      if (checkSymbol(symbol, cur, project)) {
        // The last part ends the search at a match; otherwise the search descends, and if that
        // fails `result` stays null and later candidates with the same name are still tried.
        result = if (parts.size == 1) symbol else findSymbolInParent(parts, symbol, project)
      }
      // Returning false stops the provider once a result is set.
      result == null
    }
    return result
  }

  private fun findSymbolInParent(parts: List<String>, parent: SwiftSymbol, project: Project): SwiftSymbol? {
    if (parts.isEmpty()) return null
    // Only type symbols have members to search, so any other parent ends this path.
    if (parent !is SwiftTypeSymbol) return null
    return findSymbol(parts, project) { name, processor ->
      val place = SwiftPlace.of(project)
      val symbolProcessor = object : SwiftAbstractSymbolProcessor<SwiftSymbol>(name, place, SwiftDeclarationKind.ALL) {
        override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
          return state.isInvalid() || processor(symbol)
        }
      }
      parent.processMembers(symbolProcessor, ResolveState.initial())
    }
  }

  /**
   * A part with '(' only matches a callable whose rebuilt name is the same text, and the ": " that
   * only the typed form contains picks which form to rebuild; a part without '(' only matches a
   * non-callable with that exact name.
   */
  private fun checkSymbol(symbol: SwiftSymbol, part: String, project: Project): Boolean {
    return if ('(' in part) {
      val isOverloadVersion = ": " in part
      symbol is SwiftCallableSymbol &&
      getCallableName(symbol, project, isOverloadVersion) == part
    }
    else symbol !is SwiftCallableSymbol && symbol.name == part
  }

  private fun removeParameters(s: String): @NlsSafe String {
    val par = s.indexOf("(")
    if (par == -1) return s
    return s.substring(0, par)
  }

  /**
   * The search scope is the containing type for members and the file's module for top-level
   * functions; a symbol with a context here is taken as local and never treated as overloaded.
   */
  private fun hasSameLabelOverloads(symbol: SwiftCallableSymbol, context: PsiElement): Boolean {
    val containingTypeSymbol = symbol.containingTypeSymbol
    if (containingTypeSymbol != null) {
      val project = context.project
      return hasOverloadInType(containingTypeSymbol, symbol, project)
    }

    if (symbol.context != null) return false // local function

    return hasOverloadInModule(context, symbol)
  }

  private fun hasOverloadInModule(context: PsiElement, callableSymbol: SwiftCallableSymbol): Boolean {
    //top level global
    val file = context.containingFile
    if (file !is SwiftFile) return false

    // Module lookup uses the file's active configuration; without one no overload is reported.
    val activeConfiguration = SwiftConfigurationUtil.getActiveConfiguration(file) ?: return false
    val module = SwiftModuleUtil.getModuleForSwiftFile(file, activeConfiguration) ?: return false
    val project = context.project
    val symbols = SwiftSymbolsManager.getInstance(project)
      .getGlobalSymbolsCache(activeConfiguration).getGlobalSymbolsForModule(module)

    return hasOverload(callableSymbol, project) { processor -> symbols.process(processor, SwiftGlobalSymbols.ProcessingContext()) }
  }

  private fun hasOverloadInType(containingTypeSymbol: SwiftTypeSymbol,
                                callableSymbol: SwiftCallableSymbol,
                                project: Project): Boolean {
    return hasOverload(callableSymbol, project) { processor -> containingTypeSymbol.processMembers(processor, ResolveState.initial()) }
  }

  private fun hasOverload(callableSymbol: SwiftCallableSymbol,
                          project: Project,
                          candidateProvider: (SwiftSymbolProcessor) -> Boolean): Boolean {
    // Only external labels are compared; parameter types play no part in deciding whether types
    // must be shown.
    val items = callableSymbol.swiftDeclaredType.domain.items.map { it.externalName }

    val name = callableSymbol.name
    val context = SwiftPlace.of(project)
    val kinds = callableSymbol.declarationKind.asEnumSet()
    val processor = object : SwiftAbstractSymbolProcessor<SwiftSymbol>(name, context, kinds) {
      override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
        // Returning false stops the walk at the first other symbol with identical labels; the
        // symbol itself and invalid states are passed over.
        return state.isInvalid() || symbol === callableSymbol || !isOverload(symbol as SwiftCallableSymbol, items)
      }
    }

    // The provider returns false when the walk was stopped, which here means an overload was
    // found.
    return !candidateProvider(processor)
  }

  /**
   * Both label lists must have the same length and the same labels in order; null labels match
   * only null.
   */
  internal fun isOverload(overloadCandidate: SwiftCallableSymbol, items: List<String?>): Boolean {
    val candidateItems = overloadCandidate.swiftDeclaredType.domain.items
    if (candidateItems.size != items.size) return false
    items.forEachIndexed { index, parameter ->
      if (candidateItems[index].externalName != parameter) return false
    }
    return true
  }


}
