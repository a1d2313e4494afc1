/*
 * Builds the candidates used to look up Xcode documentation for a Swift PSI element. The entry
 * point picks a path by element kind: an operator inside a function, an identifier pattern, or a
 * general symbol. Member symbols then go through collectMemberInfo, which combines several pieces:
 * a name with argument labels, ordered container names from the type hierarchy, an entity type,
 * parameter type elements and generic parameter names. It may add a second candidate list under
 * the Objective-C name or, failing that, the bridged Objective-C class name. Read access is
 * asserted on entry because all resolution below needs it.
 */
package com.jetbrains.cidr.documentation

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.getParentOfType
import com.intellij.util.Query
import com.jetbrains.cidr.documentation.search.LanguageEntityType
import com.jetbrains.cidr.documentation.search.candidates.XcodeDocumentationCandidateInfo
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftOperatorDeclaration
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeQualifiedNameService
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftApinotesManager

/**
 * Overrides only the candidate collection of XcodeDocumentationProvider; the other helpers are
 * private steps of that one call.
 */
class XcodeSwiftDocumentationProvider : XcodeDocumentationProvider() {

  override fun collectDocumentationCandidates(element: PsiElement, originalElement: PsiElement?): List<XcodeDocumentationCandidateInfo> {
    // Throws unless the caller holds a read action; the PSI walks and symbol resolution below must
    // not run outside one.
    ApplicationManager.getApplication().assertReadAccessAllowed()

    // For an operator, candidates come from the function declaration that strictly encloses
    // originalElement. If there is none, or it has no symbol, control falls through to the general
    // path at the end.
    if (element is SwiftOperatorDeclaration) {
      val functionDeclaration = originalElement?.getParentOfType<SwiftFunctionDeclaration>(true)
      val functionSymbol = functionDeclaration?.swiftSymbol
      if (functionSymbol != null && functionDeclaration != null) {
        return collectSymbolCandidates(functionSymbol, functionDeclaration)
      }
    }

    // A pattern without a name yields no candidates. Global variables get a single unqualified
    // candidate, properties go through member info, and every other kind yields an empty list.
    if (element is SwiftIdentifierPattern) {
      val name = element.name ?: return emptyList()
      return when (element.declarationKind) {
        SwiftDeclarationKind.globalVariable -> {
          XcodeDocumentationCandidateInfo.candidateList(name, LanguageEntityType.GlobalVariable)
        }
        SwiftDeclarationKind.property -> {
          // A null symbol reaches collectMemberInfo and gives an empty list; a non-null symbol
          // that is not a member symbol makes this cast throw.
          val symbol = element.swiftSymbol as SwiftMemberSymbol?
          collectMemberInfo(symbol, element)
        }
        else -> emptyList()
      }
    }

    // If the element has no Swift symbol, collectSymbolCandidates receives null and returns an
    // empty list.
    val symbol = element.asSwiftSymbol()
    return collectSymbolCandidates(symbol, element)
  }

  private fun collectSymbolCandidates(symbol: SwiftSymbol?, originalElement: PsiElement): List<XcodeDocumentationCandidateInfo> {
    return when (symbol) {
      is SwiftMemberSymbol -> collectMemberInfo(symbol, originalElement)
      is SwiftModuleSymbol -> {
        // The standard Swift module is looked up under the fixed name SwiftStandardLibrary; any
        // other module uses its qualified name.
        val name = if (symbol.qualifiedName == SwiftNames.SWIFT_MODULE) "SwiftStandardLibrary" else symbol.qualifiedName.toString()
        XcodeDocumentationCandidateInfo.candidateList(name, LanguageEntityType.EntityCollection)
      }
      else -> emptyList()
    }
  }

  /**
   * Each argument of the callable's declared function type is resolved and located, then reduced
   * to the type element of its parameter annotation where there is one. Arguments that fail to
   * resolve are dropped, so the result can be shorter than the argument list.
   */
  private fun collectParameterTypePsiElements(symbol: SwiftCallableSymbol, project: Project): List<PsiElement> {
    return symbol.swiftDeclaredType.domain.items
      .mapNotNull { it.resolveResult.symbol }
      .mapNotNull { it.locateDefinition(project) }
      .mapNotNull { if (it is SwiftNamedElement) it.findDeclaration() else it }
      .mapNotNull { (it as? SwiftParameter)?.typeAnnotation?.typeElement ?: it }
  }

  @Suppress("HardCodedStringLiteral")
  private fun collectMemberInfo(symbol: SwiftMemberSymbol?, originalElement: PsiElement): List<XcodeDocumentationCandidateInfo> {
    if (symbol == null) return emptyList()
    val project = originalElement.project

    // Declared as var because an extension is replaced below by the type it extends.
    var containingClass = symbol.containingTypeSymbol

    val candidateNameToClassTokenInfo =
      if (containingClass == null) {
        // Without a container there is one null candidate name and no parent entity type, so the
        // entity type comes only from the declaration-kind table.
        Pair(setOf(null), null)
      }
      else {
        if (containingClass is SwiftExtensionSymbol) {
          // An extension member is documented under the extended type, for example a struct's
          // extension maps to Structure. If the base type cannot be resolved, there are no
          // candidates.
          containingClass = (containingClass as SwiftExtensionSymbol).resolveBaseTypeSymbol() ?: return emptyList()
        }
        // getContainerTokenType throws for any container kind other than actor, class, protocol,
        // struct or enum.
        Pair(collectClassCandidateNames(symbol, originalElement), getContainerTokenType(containingClass as SwiftSymbol))
      }

    val candidateNames = candidateNameToClassTokenInfo.first
    val parentLanguageEntityType = candidateNameToClassTokenInfo.second
    // Declaration kinds with no documentation entity type produce no candidates.
    val languageEntityType = getLanguageEntityType(symbol, parentLanguageEntityType) ?: return emptyList()

    var name = getNameWithSignature(symbol)
    // For example, case north of enum Direction becomes Direction.north, while a method such as
    // move(to:) keeps its bare signature.
    if (containingClass == null || !shouldAttachContainerName(languageEntityType)) {
      // unqualified name for globals and members of protocols and extensions to structs, classes, and enums
    }
    else {
      // qualified name for enum cases and type aliases
      val qualifiedName = SwiftTypeQualifiedNameService.getInstance().getQualifiedName(containingClass, project, false)
      // The container's qualified name is joined to the member name with a dot.
      name = qualifiedName.toString() + "." + name
    }
    // Null for symbols that cannot own generic parameters, as opposed to an empty list.
    val genericParameter = (symbol as? SwiftGenericOwnerSymbol)?.genericParameters?.map { it.name}
    var parameterTypePsiElements: List<PsiElement>? = null
    if (symbol is SwiftCallableSymbol) {
      parameterTypePsiElements = collectParameterTypePsiElements(symbol, project)
    } else if (symbol is SwiftVariableSymbol) {
      // For a variable, its own definition element stands in as the single type element; this is
      // null if it cannot be located.
      parameterTypePsiElements = symbol.locateDefinition(project)?.let { listOf(it) }
    }
    val candidateList =
      XcodeDocumentationCandidateInfo.candidateList(
        name,
        candidateNames.map { it?.toString() },
        languageEntityType,
        parameterTypePsiElements,
        genericParameter)
    // The Objective-C name is compared against the possibly qualified name, and a second list is
    // added only when they differ.
    val objcName = symbol.getObjcName(project)
    if (objcName != null && objcName != name) {
      return candidateList + XcodeDocumentationCandidateInfo.candidateList(
        objcName,
        candidateNames.map { it?.toString() },
        languageEntityType,
        parameterTypePsiElements,
        genericParameter)
    }
    else {
      // The bridged class name is tried only when no distinct Objective-C name was found, so at
      // most two lists are ever combined.
      val bridged = getBridgedObjCName(symbol, project)
      if (bridged == null || bridged == name) return candidateList
      return candidateList + XcodeDocumentationCandidateInfo.candidateList(
        bridged,
        candidateNames.map { it?.toString() },
        languageEntityType,
        parameterTypePsiElements,
        genericParameter)
    }
  }

  private fun getBridgedObjCName(symbol: SwiftMemberSymbol, project: Project): String? {
    // Each step may fail. A symbol without a type, a non-class type or an unresolved class all
    // give null, and no bridged candidate is added.
    val swiftType = symbol.swiftType ?: return null
    val classType = swiftType.asSwiftClassType() ?: return null
    val classSymbol = classType.resolveToSymbol() ?: return null
    val bridge = SwiftApinotesManager.getInstance(project).getObjcBridge(classSymbol)
    return bridge?.name
  }

  /**
   * Only enum cases and type aliases are qualified with their container; every other entity type
   * keeps the bare name.
   */
  private fun shouldAttachContainerName(languageEntityType: LanguageEntityType): Boolean {
    return languageEntityType == LanguageEntityType.EnumerationCase ||
           languageEntityType == LanguageEntityType.TypeAlias
  }

  private fun collectClassCandidateNames(symbol: SwiftMemberSymbol, originalElement: PsiElement): Set<QualifiedName?> {
    val project = originalElement.project

    // The hierarchy search depends on the element kind: super methods, super properties, super
    // declarations, or else super associated types. The query runs only when iterated below.
    val orderedClassesAndDeclarations: Query<*> = when (originalElement) {
      is SwiftCallableDeclaration<*> -> SwiftHierarchySearch.getAllSuperMethods(originalElement)
      is SwiftVariable -> SwiftHierarchySearch.getAllSuperProperties(originalElement)
      is SwiftTypeDeclaration -> SwiftHierarchySearch.getAllSuperDeclarations(originalElement)
      else -> SwiftHierarchySearch.getSuperAssociatedTypes(originalElement)
    }

    // Insertion order is kept and duplicates are dropped. The member's own container comes first,
    // then null for protocols, then the containers of overridden or inherited declarations.
    val containerSymbolNames = LinkedHashSet<QualifiedName?>()
    val containingClass = symbol.containingTypeSymbol
    if (containingClass != null) {
      containerSymbolNames.add(SwiftTypeQualifiedNameService.getInstance().getQualifiedName(containingClass, project, false))
    }
    if (containingClass is SwiftProtocolSymbol) {
      // A protocol member also gets a null container entry, which reaches the candidate list as a
      // null name alongside the protocol's name.
      containerSymbolNames.add(null)
    }

    for (declaration in orderedClassesAndDeclarations) {
      // Assumes every search result is a SwiftMemberSymbol; any other result makes the cast throw.
      // Results without a containing type are skipped.
      val declarationSymbol = (declaration as SwiftMemberSymbol)
      val containingTypeSymbol = declarationSymbol.containingTypeSymbol ?: continue
      containerSymbolNames.add(SwiftTypeQualifiedNameService.getInstance().getQualifiedName(containingTypeSymbol, project, false))
    }
    return containerSymbolNames
  }

  private fun getNameWithSignature(symbol: SwiftMemberSymbol): String {
    // Only callable symbols with a function type get a signature. For example, func move(to p:
    // Point, _ s: Int) gives move(to:_:), and an initializer with labels x and y gives init(x:y:).
    val declaredType = if (symbol.isCallable || symbol is SwiftCallableSymbol) symbol.swiftDeclaredType else null
    if (declaredType !is SwiftFunctionType) return symbol.name

    val signature = StringBuilder()
    if (symbol.declarationKind == SwiftDeclarationKind.initializer) {
      signature.append("init")
    }
    else {
      signature.append(symbol.name)
    }

    signature.append("(")
    declaredType.domain.items.forEach { argument ->
      val externalName = argument.externalName ?: "_"
      signature.append(externalName).append(":")
    }
    signature.append(")")
    return signature.toString()
  }

  // Maps the declaration kind of a containing type to its documentation entity type
  private fun getContainerTokenType(symbol: SwiftSymbol): LanguageEntityType {
    // Actors are documented as classes. Any other kind throws, which aborts the whole candidate
    // collection for the member.
    return when (symbol.declarationKind) {
      SwiftDeclarationKind.actorDeclaration -> LanguageEntityType.Class
      SwiftDeclarationKind.classDeclaration -> LanguageEntityType.Class
      SwiftDeclarationKind.protocolDeclaration -> LanguageEntityType.Interface
      SwiftDeclarationKind.structDeclaration -> LanguageEntityType.Structure
      SwiftDeclarationKind.enumDeclaration -> LanguageEntityType.Enumeration
      else -> throw NullPointerException("Unknown declaration kind: ${symbol.declarationKind}")
    }
  }

    /**
     * Members of a struct, class, protocol or enum are split into type-level or instance-level
     * properties and methods. Everything else falls to the operator check and then the kind table,
     * and unmapped kinds return null.
     */
    private fun getLanguageEntityType(symbol: SwiftSymbol, parentLanguageEntityType: LanguageEntityType?): LanguageEntityType? {
      val declarationKind = symbol.declarationKind

      if (parentLanguageEntityType != null) {
        when (parentLanguageEntityType) {
          LanguageEntityType.Structure,
          LanguageEntityType.Class,
          LanguageEntityType.Interface,
          LanguageEntityType.Enumeration -> {
            // Members of a type are either type-level or instance-level
            when (declarationKind) {
              SwiftDeclarationKind.property -> {
                // A static property maps to TypeProperty and anything else to InstanceProperty.
                return if ((symbol as SwiftMemberSymbol).isStatic) LanguageEntityType.TypeProperty else LanguageEntityType.InstanceProperty
              }
              SwiftDeclarationKind.method -> {
                // Methods declared class or static map to TypeMethod; other methods map to
                // InstanceMethod.
                return if (SwiftResolveUtil.isClassOrStatic(symbol)) LanguageEntityType.TypeMethod else LanguageEntityType.InstanceMethod
              }
              else -> {}
            }
          }
          else -> {}
        }
      }
      // Reached only when the container branch did not return. Operator functions are checked
      // before the table, so they map to Operator whatever their specific kind.
      if (declarationKind.isOperatorFunction()) return LanguageEntityType.Operator

      return when (declarationKind) {
        SwiftDeclarationKind.globalVariable -> LanguageEntityType.GlobalVariable
        SwiftDeclarationKind.classDeclaration -> LanguageEntityType.Class
        SwiftDeclarationKind.protocolDeclaration -> LanguageEntityType.Interface
        SwiftDeclarationKind.structDeclaration -> LanguageEntityType.Structure
        SwiftDeclarationKind.enumDeclaration -> LanguageEntityType.Enumeration
        SwiftDeclarationKind.localFunction -> LanguageEntityType.Function
        SwiftDeclarationKind.globalFunction -> LanguageEntityType.Function
        SwiftDeclarationKind.initializer -> LanguageEntityType.Initializer
        // Every subscript maps to InstanceSubscript; there is no type-level subscript case.
        SwiftDeclarationKind.subscript -> LanguageEntityType.InstanceSubscript
        // Associated types share the TypeAlias entity type, so they too are qualified with their
        // container name.
        SwiftDeclarationKind.associatedType -> LanguageEntityType.TypeAlias
        SwiftDeclarationKind.typeAlias -> LanguageEntityType.TypeAlias
        SwiftDeclarationKind.enumCase -> LanguageEntityType.EnumerationCase
        SwiftDeclarationKind.prefixOperator -> LanguageEntityType.Operator
        SwiftDeclarationKind.postfixOperator -> LanguageEntityType.Operator
        SwiftDeclarationKind.infixOperator -> LanguageEntityType.Operator
        SwiftDeclarationKind.importStatement -> LanguageEntityType.EntityCollection
        SwiftDeclarationKind.module -> LanguageEntityType.EntityCollection
        else -> null
      }
    }


}
