/*
 * Adds gutter markers to Swift declarations in both directions of an inheritance hierarchy. Both
 * paths first map a name leaf to the declaration it names. The fast path then looks for the
 * declaration's supers and shows a go-to-super marker. The slow batch path looks for inheritors
 * and shows an overridden, implemented or subclassed marker. The companion exposes the same two
 * queries to callers that hold a declarator, and each query comes back empty when there is no
 * symbol.
 */
package com.jetbrains.swift.lang.gutters

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.elementType
import com.intellij.util.AbstractQuery
import com.intellij.util.EmptyQuery
import com.intellij.util.Processor
import com.intellij.util.Query
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.navigation.OCLineMarkerInfo
import com.jetbrains.cidr.lang.search.scopes.OCSearchScopeService
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.search.supers.SwiftAssociatedTypeAncestorsSearch
import com.jetbrains.swift.search.supers.SwiftMethodAncestorsSearch
import com.jetbrains.swift.search.supers.SwiftVariableAncestorsSearch
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

import javax.swing.Icon

class SwiftLineMarkerProvider : LineMarkerProvider {

  /**
   * Only leaves of these types, plus operator heads, can name a declaration, and the marker is
   * attached to that leaf.
   */
  private val NAME_LEAF_ELEMENT_TYPES = TokenSet.create(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.INIT,
                                                        SwiftParserTypes.EXTENSION, SwiftParserTypes.SUBSCRIPT)

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    val declarationByLeaf = getDeclarationByLeaf(element)
    // Top-level functions, variables and type aliases have no containing class, so they are
    // dropped here before any search runs.
    val declaration = declarationByLeaf?.takeIf { canHaveSuperLineMarker(it) } ?: return null
    return getSuperLineMarker(declaration, element)
  }

  /**
   * Each element adds at most one inheritor marker, and elements that don't name an overridable
   * declaration add nothing.
   */
  override fun collectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
    for (element in elements) {
      val lineMarkerInfo = collectSlowLineMarkers(element) ?: continue
      result.add(lineMarkerInfo)
    }
  }

  /**
   * Extensions always qualify, because their super is the extended base type. Callables,
   * variables, associated types, type aliases and nested types qualify only when they have a
   * containing class.
   */
  private fun canHaveSuperLineMarker(declaration: SwiftNamedMemberDeclaration<*>): Boolean =
      when (declaration) {
        is SwiftExtensionDeclaration -> true
        is SwiftCallableDeclaration,
        is SwiftVariable,
        is SwiftAssociatedTypeDeclaration,
        is SwiftTypeAliasDeclaration,
        is SwiftTypeDeclaration -> declaration.containingClass != null
        else -> false
      }

  private fun getSuperLineMarker(declarator: SwiftNamedMemberDeclaration<*>,
                                 identifier: PsiElement): LineMarkerInfo<*>? {
    val memberSymbol = declarator.swiftSymbol ?: return null
    val project = declarator.project
    val supers = getSuperSymbolQuery(memberSymbol, project)
    // findFirst stops the search after the first hit, and that first super alone chooses the icon.
    val firstSuper = supers.findFirst() ?: return null
    val icon = memberSymbol.getSuperIcon(firstSuper)

    val description = declarator.description
    val action = SwiftSuperSymbolAction(declarator, SwiftBundle.message("goto.super.action", description), icon)
    return OCLineMarkerInfo(action, identifier)
  }

  // An operator leaf names its declaration through the enclosing operator sign
  private fun getDeclarationByLeaf(element: PsiElement): SwiftNamedMemberDeclaration<*>? {
    val leafElementType = element.elementType
    val nameLeaf = when {
      // An operator head counts only when it is the first child of an OPERATOR_SIGN. The sign then
      // serves as the name element, so a multi-character operator gets one marker on its first
      // leaf.
      SwiftTokenTypes.OPERATOR_HEAD_TOKEN.contains(leafElementType) -> {
        val parent = element.parent
        parent.takeIf {
          it.elementType == SwiftParserTypes.OPERATOR_SIGN && it.firstChild == element
        }
      }
      leafElementType in NAME_LEAF_ELEMENT_TYPES -> element
      else -> null
    }
    val nameIdentifier = nameLeaf ?: return null
    return getDeclarationByNameElement(nameIdentifier)
  }

  /**
   * The leaf must be exactly the parent's nameIdentifier. Any other child leaf of a declaration
   * yields null.
   */
  private fun getDeclarationByNameElement(nameIdentifier: PsiElement): SwiftNamedMemberDeclaration<*>? =
      nameIdentifier.parent?.let {
        (it as? SwiftNamedMemberDeclaration<*>)?.takeIf {
          it.nameIdentifier == nameIdentifier
        }
      }

  private fun collectSlowLineMarkers(element: PsiElement): LineMarkerInfo<*>? {
    val declarationByLeaf = getDeclarationByLeaf(element)
    val declaratorByNameElement = declarationByLeaf?.takeIf { isOverridable(it) } ?: return null
    return getOverridingLineMarker(declaratorByNameElement, element)
  }

  /**
   * Type declarations qualify even at top level. Members need a containing class, and type aliases
   * and extensions never get an inheritor marker.
   */
  private fun isOverridable(declaration: SwiftNamedMemberDeclaration<*>): Boolean =
      when (declaration) {
        is SwiftTypeDeclaration -> true
        is SwiftCallableDeclaration,
        is SwiftVariable,
        is SwiftAssociatedTypeDeclaration -> declaration.containingClass != null
        else -> false
      }

  private fun getOverridingLineMarker(declarator: SwiftNamedMemberDeclaration<*>,
                                      identifier: PsiElement): LineMarkerInfo<*>? {
    val symbol = declarator.swiftSymbol ?: return null
    val project = declarator.project
    val memberSymbols = getOverridingSymbolQuery(symbol, project)
    val firstMember = memberSymbols.findFirst() ?: return null
    val description = declarator.description
    // Only the first inheritor found decides the marker type.
    val markerType = symbol.getOverridingMarkerType(firstMember)
    val action = SwiftOverridingSymbolAction(declarator, SwiftBundle.message("goto.super.action", description), markerType)
    return OCLineMarkerInfo(action, identifier)
  }

  private fun SwiftSymbol.getOverridingMarkerType(member: OCSymbol): SwiftLineMarkerType {
    // Protocols map to isImplemented and other types to isSubclassed without looking at the
    // inheritor. Associated types are excluded here and fall through to the relation check like
    // members do.
    if (this is SwiftTypeSymbol && this !is SwiftAssociatedTypeSymbol) {
      return when (this) {
        is SwiftProtocolSymbol ->
          SwiftLineMarkerType.isImplemented
        else ->
          SwiftLineMarkerType.isSubclassed
      }
    }

    val inheritanceRelation = InheritanceRelation.get(member, this, true)

    // This when expression has no else branch, so override and implement must cover every
    // InheritanceRelation value.
    val lineMarkerType = when (inheritanceRelation) {
      InheritanceRelation.override -> SwiftLineMarkerType.isOverridden
      InheritanceRelation.implement -> SwiftLineMarkerType.isImplemented
    }

    return lineMarkerType
  }

  /**
   * The resulting text fills the goto.super.action message for both marker kinds.
   */
  private val SwiftNamedMemberDeclaration<*>.description: String
    get() = if (this is SwiftExtensionDeclaration) {
      SwiftBundle.message("goto.base.type")
    }
    else {
      val type = declarationKind
      type.descriptiveTextTitleCased
    }

  /**
   * ImplementingMethod is chosen only when this member's containing type is not a protocol and the
   * super's containing type is. An example is a class method satisfying a protocol requirement.
   * Extensions, protocol members and inconsistent symbols fall back to OverridingMethod, and the
   * inconsistent cases also log an error.
   */
  private fun SwiftMemberSymbol.getSuperIcon(superSymbol: SwiftSymbol): Icon {
    if (this is SwiftExtensionSymbol) {
      return AllIcons.Gutter.OverridingMethod
    }
    val containingTypeSymbol = containingTypeSymbol
    if (containingTypeSymbol == null) {
      OCLog.LOG.error("overriding for a top level symbol? $this")
      return AllIcons.Gutter.OverridingMethod
    }
    if (containingTypeSymbol.declarationKind == SwiftDeclarationKind.protocolDeclaration) {
      return AllIcons.Gutter.OverridingMethod
    }
    if (superSymbol !is SwiftMemberSymbol) {
      OCLog.LOG.error("overridden symbol is not a member? $superSymbol")
      return AllIcons.Gutter.OverridingMethod
    }
    val superTypeSymbol = superSymbol.containingTypeSymbol
    if (superTypeSymbol == null) {
      OCLog.LOG.error("overridden symbol is a top level symbol? $superSymbol")
      return AllIcons.Gutter.OverridingMethod
    }
    if (superTypeSymbol.declarationKind == SwiftDeclarationKind.protocolDeclaration) {
      return AllIcons.Gutter.ImplementingMethod
    }
    return AllIcons.Gutter.OverridingMethod
  }

  companion object {

    @JvmStatic
    fun getOverridingSymbolQuery(declarator: SwiftNamedMemberDeclaration<*>): Query<out OCSymbol> {
      val symbol = declarator.swiftSymbol
      val project = declarator.project
      return getOverridingSymbolQuery(symbol, project)
    }

    private fun getOverridingSymbolQuery(symbol: SwiftMemberSymbol?, project: Project): Query<out OCSymbol> {
      if (symbol == null) {
        return EmptyQuery.getEmptyQuery<OCSymbol>()
      }

      val searchScopeService = OCSearchScopeService.getInstance(project)
      // A symbol in project sources is searched for inheritors only within project sources. Any
      // other symbol is searched across sources and libraries, so project types extending a
      // library type are found.
      val scope = if (searchScopeService.isInProjectSources(symbol)) {
        searchScopeService.projectSourcesScope
      } else {
        searchScopeService.projectSourcesOrLibrariesScope
      }

      return SwiftHierarchySearch.searchInheritors(symbol, scope, project)
    }

    @JvmStatic
    fun getSuperSymbolQuery(declarator: SwiftSymbolDeclarator<*>): Query<out SwiftSymbol> {
      val symbol = declarator.swiftSymbol
      val project = declarator.project
      return getSuperSymbolQuery(symbol, project)
    }

    /**
     * The first matching branch wins, so the order of these checks matters for a symbol that is an
     * instance of more than one listed type.
     */
    private fun getSuperSymbolQuery(symbol: SwiftSymbol?, project: Project): Query<out SwiftSymbol> =
      when (symbol) {
        is SwiftCallableSymbol ->
          SwiftMethodAncestorsSearch.search(symbol, project, false)
        is SwiftVariableSymbol ->
          SwiftVariableAncestorsSearch.search(symbol, project, false)
        is SwiftExtensionSymbol ->
          getExtensionSuperQuery(symbol)
        is SwiftTypeSymbol ->
          SwiftAssociatedTypeAncestorsSearch.search(symbol, project, false)
        else -> {
          // A null symbol silently gets an empty query, while an unsupported non-null kind is also
          // logged as an error.
          if (symbol != null) {
            OCLog.LOG.error("No super symbol query for: $symbol")
          }
          EmptyQuery.getEmptyQuery()
        }
      }

    /**
     * An extension has exactly one super, its resolved base type, produced lazily when the query
     * runs.
     */
    private fun getExtensionSuperQuery(symbol: SwiftExtensionSymbol): Query<out SwiftSymbol> =
        object : AbstractQuery<SwiftSymbol>() {
          override fun processResults(consumer: Processor<in SwiftSymbol>): Boolean {
            // When the base type doesn't resolve, the query yields nothing and reports completion.
            // Otherwise it returns the consumer's result, so a stop request passes through.
            val baseTypeSymbol = symbol.resolveBaseTypeSymbol() ?: return true
            return consumer.process(baseTypeSymbol)
          }
        }
  }
}
