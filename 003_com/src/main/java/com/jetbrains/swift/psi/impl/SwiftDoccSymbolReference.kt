/*
 * Resolves a DocC symbol link written in a Swift comment, a chain of identifier segments, to Swift
 * symbols. resolveWithQualifierInformation gathers the file's active configuration, module and
 * DocC target settings. It resolves the first segment through widening contexts in
 * resolveRootMatches, then descends through the remaining segments with resolveChildMatches; each
 * step calls findSymbol. findSymbol filters candidates by the target's access and SPI settings,
 * gives each one a disambiguation requirement from how many candidates share its name and kind,
 * and checks the link's qualifiers against that requirement. In lookup mode only the final segment
 * relaxes these checks.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.tail
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getEffectiveAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getEffectiveSPI
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.codeinsight.resolve.processor.CollectingSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.psi.EnumSet
import com.jetbrains.swift.psi.SwiftComment
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDoccSymbolIdentifier
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceElement
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.settings.SwiftDoccTargetSettings
import com.jetbrains.swift.settings.SwiftTargetDoccAttributesProvider
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Holds only the reference element, so each resolve call recomputes the whole chain from scratch.
 */
class SwiftDoccSymbolReference(private val psi: SwiftDoccSymbolReferenceElement) : SwiftReference<SwiftSymbol> {

  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
    val result = resolveWithQualifierInformation(resultProcessor.isIncomplete).map { it.symbol as SwiftSymbol }
    // Outside lookup, results go to the processor only when resolution is unique; zero or several
    // matches leave it untouched and return true, so an ambiguous link resolves to nothing. In
    // lookup every candidate is passed on.
    if (result.size == 1 || resultProcessor.isIncomplete) {
      val processingResult: List<SwiftSymbolResult<SwiftSymbol>> = result.map { SwiftSymbolResult.create(it) }
      return resultProcessor.process(processingResult)
    }
    return true
  }

  /**
   * Same uniqueness rule as doMultiResolve, but the processor receives the qualified symbols with
   * their disambiguation requirement instead of bare symbols.
   */
  fun doMultiResolveWithQualifierInformation(resultProcessor: SwiftResultProcessor<in SwiftDoccQualifiedSymbol>): Boolean {
    val result = resolveWithQualifierInformation(resultProcessor.isIncomplete)
    if (result.size == 1 || resultProcessor.isIncomplete) {
      val processingResult: List<SwiftSymbolResult<SwiftDoccQualifiedSymbol>> = result.map { SwiftSymbolResult.create(it) }
      return resultProcessor.process(processingResult)
    }
    return true
  }

  private fun resolveWithQualifierInformation(isLookup: Boolean): List<SwiftDoccQualifiedSymbol> {
    val lastElement = psi.doccSymbolIdentifierList
    if (lastElement.isEmpty()) return emptyList()
    // Only this last segment gets relaxed lookup matching; doLookup compares segments to it by
    // identity.
    val activeConfigurationLookupOnlyDeclarationWillBeFoundLater = lastElement.last()
    val rootElement = lastElement.first()
    // Resolution needs the original SwiftFile, an active configuration and a module; if any is
    // missing there is no result.
    val originalPsiFile = psi.containingFile.originalFile as? SwiftFile ?: return emptyList()
    val activeConfiguration: OCResolveConfiguration = SwiftConfigurationUtil.getActiveConfiguration(originalPsiFile) ?: return emptyList()
    val module = SwiftModuleUtil.getModuleForSwiftFile(originalPsiFile, activeConfiguration) ?: return emptyList()

    val targetId = SwiftTargetDoccAttributesProvider.getInstance().getTargetIdByFile(project, originalPsiFile.virtualFile)
    // Uses the target's own settings when the file maps to a target that has them, otherwise the
    // default settings for the module's name.
    val settings = targetId
                     ?.let { SwiftDoccTargetSettings.getInstance(it, psi.project, true) ?: SwiftDoccTargetSettings.getDefaultInstance(project, module.name.name) }
                   ?: SwiftDoccTargetSettings.getDefaultInstance(project, module.name.name)

    val rootMatches = resolveRootMatches(rootElement, doLookup(isLookup, activeConfigurationLookupOnlyDeclarationWillBeFoundLater, rootElement), originalPsiFile, module, activeConfiguration, settings)
    // Each root match is extended independently through the tail segments, so the result is the
    // union of all complete paths; a root whose children don't match contributes nothing.
    return rootMatches.flatMap { match ->
      resolveChildMatches(match, lastElement.tail().map { it to doLookup(isLookup, activeConfigurationLookupOnlyDeclarationWillBeFoundLater, it) }, originalPsiFile, module, activeConfiguration, settings)
    }
  }

  private fun resolveRootMatches(name: SwiftDoccSymbolIdentifier,
                                 lookup: Boolean,
                                 originalPsiFile: SwiftFile,
                                 module: SwiftModule,
                                 activeConfiguration: OCResolveConfiguration,
                                 settings: SwiftDoccTargetSettings) : List<SwiftDoccQualifiedSymbol> {

    val context: ReferenceContext?
    if (!psi.isAbsolute) {
      // A relative link starts from its comment's position, which must be found again in the
      // original file, or nothing resolves.
      val originalPsiComment: SwiftComment = PsiTreeUtil.getParentOfType(psi, SwiftComment::class.java, true)
                                             ?.let { psiComment -> SwiftPsiUtil.inCopiedFile(psiComment, originalPsiFile) } as? SwiftComment
                                           ?: return emptyList()

      // The type declared right after the comment takes priority over the type enclosing the link;
      // with neither, the search starts at module level.
      val typeDeclarationBelowComment = PsiTreeUtil.skipWhitespacesAndCommentsForward(originalPsiComment) as? SwiftTypeDeclaration
      val surroundingTypeDeclaration = SwiftPsiUtil.getSurroundingTypeDeclaration(psi)
      // Extensions are resolved against the type they extend
      context = when (val baseTypeSymbol = (typeDeclarationBelowComment ?: surroundingTypeDeclaration)?.swiftSymbol?.let {
        when (it) {
          is SwiftExtensionSymbol -> it.resolveBaseTypeSymbol()
          else -> it
        }
      }) {
        null -> ModuleReferenceContext(originalPsiFile, module, activeConfiguration)
        else -> TypeSymbolReferenceContext(baseTypeSymbol, originalPsiFile, module, activeConfiguration, settings)
      }
    } else {
      // Absolute links skip local type and module scopes and start from the global context.
      context = GlobalReferenceContext(originalPsiFile, module)
    }

    var currentContext = context
    val rootMatches = mutableListOf<SwiftDoccQualifiedSymbol>()
    // Contexts widen outward through getSurroundingContext. Outside lookup the loop stops at the
    // first context with any match, so an inner declaration shadows outer ones of the same name;
    // in lookup every context is searched and all matches are gathered.
    while (currentContext != null && (lookup || rootMatches.isEmpty())) {
      val symbol = findSymbol(name, currentContext, lookup, settings)
      rootMatches.addAll(symbol)
      currentContext = currentContext.getSurroundingContext()
    }
    return rootMatches
  }

  private fun resolveChildMatches(root: SwiftDoccQualifiedSymbol,
                                  nameSegments: List<Pair<SwiftDoccSymbolIdentifier, Boolean>>,
                                  originalPsiFile: SwiftFile,
                                  module: SwiftModule,
                                  activeConfiguration: OCResolveConfiguration,
                                  settings: SwiftDoccTargetSettings): List<SwiftDoccQualifiedSymbol> {
    // Recursion ends when no segments remain, yielding the last symbol of the path.
    val currentSegment = nameSegments.firstOrNull() ?: return listOf(root)
    val (name, lookup) = currentSegment
    val matches = mutableListOf<SwiftDoccQualifiedSymbol>()
    // Only type and module symbols can have children; any other symbol ends its path with no
    // result. A module root is searched through the module context built from the current file,
    // not from the matched module symbol.
    val context = when (root.symbol) {
      is SwiftTypeSymbol -> TypeSymbolReferenceContext(root.symbol, originalPsiFile, module, activeConfiguration, settings)
      is SwiftModuleSymbol -> ModuleReferenceContext.newInstanceFromFile(originalPsiFile, activeConfiguration) ?: return emptyList()
      else -> return emptyList()
    }
    // Depth-first: each match of this segment is carried through all remaining segments before the
    // next match is tried.
    for (match in findSymbol(name, context, lookup, settings)) {
      matches.addAll(resolveChildMatches(match, nameSegments.tail(), originalPsiFile, module, activeConfiguration, settings))
    }
    return matches
  }

  private fun findSymbol(name: SwiftDoccSymbolIdentifier, context: ReferenceContext, isLookup: Boolean, settings: SwiftDoccTargetSettings): List<SwiftDoccQualifiedSymbol> {
    val minimumAccessLevel = settings.MINIMUM_ACCESS_LEVEL
    val includeSPISymbols = settings.INCLUDE_SPI
    // In lookup, the name check is skipped when the segment has no name text, or has neither
    // signature nor qualifier, so a bare partial name lists every candidate. The signature check
    // is skipped when there is no signature, or no qualifier.
    val skipNameMatchingConstraint = isLookup && (name.swiftReferenceText == null || (name.swiftFunctionSignatureText == null && name.doccUSRQualifier == null && name.doccTypeQualifier == null))
    val skipCallSignatureMatchingConstraint = isLookup && (name.swiftFunctionSignatureText == null || (name.doccUSRQualifier == null && name.doccTypeQualifier == null))
    val skipAmbiguousSymbolCheck = isLookup
    val searchName = name.swiftReferenceText
    // This first pass compares names and signatures ignoring case. Module declarations pass
    // regardless of access level, and SPI symbols pass only when the settings include them.
    val accept = { symbol: SwiftSymbol ->
        val isVisible = getEffectiveAccessLevel(symbol) >= minimumAccessLevel || symbol.declarationKind == SwiftDeclarationKind.module
        val isCurrentlyActive = includeSPISymbols || getEffectiveSPI(symbol) == null
        val isTakenByConfiguration = skipNameMatchingConstraint || symbol.name.contentEquals(searchName, ignoreCase = true)
        val callSignaturesRespected = skipCallSignatureMatchingConstraint || verifyDoccCallSignatureConstraints(name, symbol, caseSensitive = false)
        isVisible && isCurrentlyActive && isTakenByConfiguration && callSignaturesRespected
    }
    val collector = CollectingSymbolProcessor<SwiftSymbol>(null, SwiftPlace.of(name.containingFile), knownDeclarationKinds, accept)

    // The context feeds its members to the collector, which keeps those that accept allows.
    context.processMembers(collector)

    val collectedSymbols: List<SwiftSymbol> = collector.collectedSymbols

    // Number of candidates per lowercase name and per DocC kind identifier
    val counts: Map<String, Map<String?, Int>> =
      collectedSymbols.groupBy { targetSymbol ->
        val originalName = targetSymbol.doccUnqualifiedName(project)
        // Lowercasing makes names that differ only in case count as a clash.
        originalName.lowercase()
      }.mapValues { (_, suboptions: List<SwiftSymbol>) ->
        suboptions.groupBy { option ->
          declarationKindToDoccKindIdentifierMapping[option.declarationKind]
        }.mapValues {
          it.value.size
        }
      }

    val symbolsWithRequirement = collectedSymbols.map { symbol: SwiftSymbol ->
      val symbolName by lazy {
        symbol.doccUnqualifiedName(project).lowercase()
      }

      val symbolCount by lazy {
        counts[symbolName]?.let { it.values.sum() } ?: 0
      }

      val symbolCountForType by lazy {
        counts[symbolName]?.let { it[declarationKindToDoccKindIdentifierMapping[symbol.declarationKind]] } ?: 0
      }

      when {
        // A lone "foo" needs no qualifier. A method and a property both named "foo" give a total
        // of 2 but 1 per kind, so each needs a type qualifier. Two methods named "foo" give 2 of
        // one kind, so each needs a USR.
        symbolCount <= 1 -> symbol to SwiftDoccDisambiguationKind.NONE
        symbolCountForType <= 1 -> symbol to SwiftDoccDisambiguationKind.TYPE
        else -> symbol to SwiftDoccDisambiguationKind.USR
      }
    }
    val allSymbolsWithConstraints = symbolsWithRequirement.map { (symbol, constraints) ->
      symbol.withDoccQualifier(constraints)
    }
    // In lookup the qualifier requirements are not enforced, so completion offers candidates the
    // link hasn't disambiguated yet.
    val withDisambiguationData = if (skipAmbiguousSymbolCheck) allSymbolsWithConstraints else
      allSymbolsWithConstraints.filter { verifyDoccQualifierConstraints(name, it) }
    // The final pass repeats name and signature checks case-sensitively. The case-insensitive
    // collection above exists so the counts include case variants that still force disambiguation.
    return withDisambiguationData.filter {
      (skipNameMatchingConstraint || (searchName == it.symbol.name)) &&
      (skipCallSignatureMatchingConstraint || verifyDoccCallSignatureConstraints(name, it.symbol, caseSensitive = true))
    }
  }


  fun verifyDoccCallSignatureConstraints(name: SwiftDoccSymbolIdentifier, symbol: SwiftSymbol?, caseSensitive: Boolean): Boolean {
    // Without signature text only non-callable symbols match; with it, only callables do.
    val signature = name.swiftFunctionSignatureText ?: return symbol !is SwiftCallableSymbol
    if (symbol !is SwiftCallableSymbol) {
      return false
    }
    // Reference text "foo" and signature "(x:)" give "foo(x:)", which is compared with the
    // symbol's own signature, ignoring case unless caseSensitive is set.
    val expectedSignature = name.swiftReferenceText + signature
    val existingSignature = symbol.getSignature(name.project)
    return expectedSignature.contentEquals(existingSignature, !caseSensitive)
  }

  private fun verifyDoccQualifierConstraints(name: SwiftDoccSymbolIdentifier, symbol: SwiftDoccQualifiedSymbol) : Boolean =
    when (symbol.requirement) {
      // A symbol needing no disambiguation matches only a segment with no qualifiers at all.
      SwiftDoccDisambiguationKind.NONE -> name.doccTypeQualifier == null && name.doccUSRQualifier == null
      // The type qualifier must equal the symbol's, and a USR qualifier is not allowed alongside
      // it.
      SwiftDoccDisambiguationKind.TYPE -> name.doccTypeQualifier == symbol.typeQualifier && name.doccUSRQualifier == null
      SwiftDoccDisambiguationKind.USR -> {
        // A USR qualifier is required and a type qualifier is not allowed; a symbol with no USR
        // qualifier accepts any USR given.
        name.doccUSRQualifier != null && name.doccTypeQualifier == null && symbol.usrQualifier?.equals(name.doccUSRQualifier) ?: true
      }
    }

  override fun getProject(): Project = psi.project

  override fun getText(): String = psi.doccReferenceText

  /**
   * Access filtering for DocC links comes from the target settings in findSymbol, not from this
   * context.
   */
  override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.GLOBAL_CONTEXT

  override fun getContext(): PsiElement = psi

  /**
   * True only in lookup mode and only for the final segment, so earlier segments always resolve
   * strictly.
   */
  private fun doLookup(
    isLookup: Boolean,
    activeConfigurationLookupOnlyDeclarationWillBeFoundLater: SwiftDoccSymbolIdentifier,
    it: SwiftDoccSymbolIdentifier
  ) = isLookup && (it === activeConfigurationLookupOnlyDeclarationWillBeFoundLater)


}

/**
 * Returns this protocol first, then, depth-first, each inherited protocol's own list. Supertypes
 * that don't resolve to protocols are dropped, and a protocol reachable through two paths appears
 * twice.
 */
internal fun SwiftProtocolSymbol.recursivelyImpliedProtocols(project: Project): List<SwiftProtocolSymbol> {
  val impliedProtocols = mutableListOf(this)
  impliedProtocols += getSuperTypes(project).mapNotNull { it.resolveToSymbol() as? SwiftProtocolSymbol }.flatMap {
    it.recursivelyImpliedProtocols(project)
  }
  return impliedProtocols
}

/**
 * For extensions whose file is not a SwiftFile, has no active configuration or module, or falls
 * outside moduleFilter, the callback returns true without calling action. A null moduleFilter
 * accepts every module.
 */
internal fun SwiftTypeSymbol.forAllExtensions(project: Project, moduleFilter: SwiftModule?, action: (SwiftExtensionSymbol) -> Boolean): Boolean {
  // Extensions are found by this type's name, and the result of processExtensionSymbolsByClass is
  // returned as is.
  return SwiftGlobalProjectSymbolsCache.processExtensionSymbolsByClass(project, {
    val extensionFile = (it.findContainingPsiFile()?.originalFile as? SwiftFile)?: return@processExtensionSymbolsByClass true
    // make sure the extension is part of the same module
    val extensionFileConfig = SwiftConfigurationUtil.getActiveConfiguration(extensionFile) ?: return@processExtensionSymbolsByClass true
    val extensionModule = SwiftModuleUtil.getModuleForSwiftFile(extensionFile, extensionFileConfig) ?: return@processExtensionSymbolsByClass true
    // The extension's module comes from its own file's active configuration, so an extension in
    // another module is passed over.
    if (moduleFilter != null && moduleFilter != extensionModule) return@processExtensionSymbolsByClass true

    action(it)
  }, name)
}

/**
 * Built from the keys of declarationKindToDoccKindIdentifierMapping, and passed to the collector
 * in findSymbol as its set of declaration kinds.
 */
private val knownDeclarationKinds = EnumSet(declarationKindToDoccKindIdentifierMapping.keys)
