/*
 * Feeds a Swift type symbol's members to a symbol processor: the type's own members, members from
 * its extensions and, when the INCLUDE_SYNTHESIZED setting is on, members of extensions of every
 * protocol implied by its conformances. getSurroundingContext widens the lookup to the enclosing
 * type and finally to a module context. Each member source's Boolean result is combined with the
 * running result, and every source still runs after one returns false.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.settings.SwiftDoccTargetSettings
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

  /**
   * The file, module, configuration and settings are carried unchanged into any enclosing-type
   * context.
   */
  internal class TypeSymbolReferenceContext(
        val symbol: SwiftTypeSymbol,
        val file: SwiftFile,
        val module: SwiftModule,
        val configuration: OCResolveConfiguration,
        val settings: SwiftDoccTargetSettings) : ReferenceContext {

    override fun processMembers(processor: SwiftSymbolProcessor): Boolean {
        return symbol.processDoccMembers(processor, ResolveState.initial(), settings.INCLUDE_SYNTHESIZED)
    }

    override fun getSurroundingContext(): ReferenceContext {
        // A nested type yields a context for its enclosing type; otherwise the module context is
        // used, which no longer carries the symbol or settings.
        symbol.surroundingTypeSymbol?.let { return TypeSymbolReferenceContext(it, file, module, configuration, settings) }
        return ModuleReferenceContext(file, module, configuration)
    }

    private fun SwiftTypeSymbol.processDoccMembers(
            processor: SwiftSymbolProcessor,
            state: ResolveState,
            includeSynthesizedMembers: Boolean = true): Boolean {
        // The file, configuration and module are recomputed from the symbol's declaration rather
        // than taken from the context; without a Swift file or module, nothing is processed and
        // false is returned.
        val psiFile = findContainingPsiFile()?.originalFile as? SwiftFile ?: return false
        val configuration = SwiftConfigurationUtil.getActiveConfiguration(psiFile)
        val module = SwiftModuleUtil.getModuleForSwiftFile(psiFile, configuration) ?: return false
        val project = psiFile.project

        var result = processLocalDoccMembers(this, processor, state)
        // The call comes before && result so that it still runs after an earlier false.
        result = processExtensionDoccMembers(this, processor, state, project, module) && result
        if (includeSynthesizedMembers) {
            result = processSyntzesizedDoccMembers(this, processor, state, project, module) && result
        }

        return result
    }

    private fun processLocalDoccMembers(
            symbol: SwiftTypeSymbol,
            processor: SwiftSymbolProcessor,
            state: ResolveState): Boolean = symbol.processRawMembers(processor, state)

    private fun processExtensionDoccMembers(
            symbol: SwiftTypeSymbol,
            processor: SwiftSymbolProcessor,
            state: ResolveState,
            project: Project,
            contextModule: SwiftModule?): Boolean {

        return symbol.forAllExtensions(project, contextModule) { processLocalDoccMembers(it, processor, state) }
    }

    // Collects the supertypes declared on the symbol and its extensions, then processes
    // the extension members of every protocol implied by the conformed protocols.
    private fun processSyntzesizedDoccMembers(
            symbol: SwiftTypeSymbol,
            processor: SwiftSymbolProcessor,
            state: ResolveState,
            project: Project,
            contextModule: SwiftModule?): Boolean {

        val conformingSuperTypes = symbol.getSuperTypes(project).toMutableList()
        var result = true

        // The lambda always returns true, so this pass only gathers the extensions' supertypes.
        result = symbol.forAllExtensions(project, contextModule) { conformingSuperTypes.addAll(it.getSuperTypes(project)); true } && result
        val conformedProtocols = conformingSuperTypes.mapNotNull { it.resolveToSymbol() as? SwiftProtocolSymbol }
        val implied = conformedProtocols.flatMap { it.recursivelyImpliedProtocols(project) }

        for (protocol in implied) {
            // Protocol extensions get null as the context module, whereas the type's own
            // extensions get contextModule.
            result = protocol.forAllExtensions(project, null) { it.processRawMembers(processor, state) } && result
        }

        return result
    }
}
