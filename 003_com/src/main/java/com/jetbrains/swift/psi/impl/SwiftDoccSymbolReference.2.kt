package com.jetbrains.swift.psi.impl

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.psi.EnumSet
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Returns this protocol first, then each supertype protocol's own list depth-first. A protocol
 * reached by two paths appears twice.
 */
private fun SwiftProtocolSymbol.recursivelyImpliedProtocols(project: Project): List<SwiftProtocolSymbol> {
  val impliedProtocols = mutableListOf(this)
  impliedProtocols += getSuperTypes(project).mapNotNull { it.resolveToSymbol() as? SwiftProtocolSymbol }.flatMap {
    it.recursivelyImpliedProtocols(project)
  }
  return impliedProtocols
}

/**
 * For extensions whose file is not a SwiftFile, has no active configuration or module, or falls
 * outside moduleFilter, the callback returns false without calling action. A null moduleFilter
 * accepts every module.
 */
private fun SwiftTypeSymbol.forAllExtensions(project: Project, moduleFilter: SwiftModule?, action: (SwiftExtensionSymbol) -> Boolean): Boolean {
  return SwiftGlobalProjectSymbolsCache.processExtensionSymbolsByClass(project, {
    val extensionFile = (it.findContainingPsiFile()?.originalFile as? SwiftFile)?: return@processExtensionSymbolsByClass false
    // make sure the extension is part of the same module
    val extensionFileConfig = SwiftConfigurationUtil.getActiveConfiguration(extensionFile) ?: return@processExtensionSymbolsByClass false
    val extensionModule = SwiftModuleUtil.getModuleForSwiftFile(extensionFile, extensionFileConfig) ?: return@processExtensionSymbolsByClass false
    if (moduleFilter != null && moduleFilter != extensionModule) return@processExtensionSymbolsByClass false

    action(it)
  }, name)
}

private val knownDeclarationKinds = EnumSet(declarationKindToDoccKindIdentifierMapping.keys)
