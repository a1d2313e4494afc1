/*
 * Finds the UML types backed by OC symbols inside a file, or inside every file under a directory.
 * The seed is expanded into files, and only files of the requested language are kept. Each file's
 * symbol table is looked up under its active resolve configuration. Its symbols are then filtered
 * by the caller's predicate and turned into types by the factory, and symbols the factory cannot
 * convert are dropped. The result is a lazy sequence, so the lookups and any
 * IndexNotReadyException happen only while the caller iterates.
 */
package com.jetbrains.cidr.uml.util

import com.intellij.lang.Language
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.psi.PsiFile
import com.intellij.util.containers.generateRecursiveSequence
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfiguration
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfigurationCache
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.language
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.uml.UmlDiagramSeed
import com.jetbrains.cidr.uml.UmlDiagramSeed.PsiFileSystemSeed.File
import com.jetbrains.cidr.uml.resultOrNull

internal class OCUmlTypeViaSymbolCacheFinder<T: UmlTypeBackedByOCSymbol>(
    private val umlTypeFactory: OCUmlTypeSerializer.TypeFactoryForOCSymbolBackedLanguage<T>,
    private val languageKind: OCLanguageKind
) {
    /**
     * Files whose resolve context has no configuration give no symbol table, so they add nothing
     * to the result rather than failing the search.
     */
    fun findUmlTypesIn(
        fileItem: UmlDiagramSeed.PsiFileSystemSeed,
        language: Language,
        predicate: (OCSymbol) -> Boolean
    ): Sequence<T> {
        return getFileSequenceOf(fileItem)
            .filter { it.psiFile.language == language }
            .mapNotNull { fileSymbolTableFor(it) }
            .flatMap { fileSymbolTable -> fileSymbolTable.contents }
            .onEach { assertLanguageIs(it, language) }
            .filter(predicate)
            .mapNotNull { umlTypeFactory.tryCreateType(it, fileItem.project).resultOrNull() }
    }

    private fun fileSymbolTableFor(file: UmlDiagramSeed.PsiFileSystemSeed.File): FileSymbolTable? {
        val resolveContext = findOcResolveContextOf(file)
        // A null configuration yields null here, which the mapNotNull in findUmlTypesIn skips.
        return resolveContext.configuration?.let { findSymbolTable(file.psiFile, it) }
    }

    private fun findSymbolTable(psiFile: PsiFile, configuration: OCResolveConfiguration): FileSymbolTable {
        // The same languageKind, fixed when the finder is built, is used to parse every file
        // regardless of its own extension.
        val context = OCInclusionContext.sourceParsingContext(
            configuration, languageKind, psiFile
        )
        return FileSymbolTable.forFile(psiFile, context)
    }

    private fun assertLanguageIs(symbol: OCSymbol, language: Language) {
        UmlDiagramLogger.log.assertTrue(symbol.language == language) { "Symbol table of language $language assumes symbols to be of the same language but found: $symbol" }
    }
}

/**
 * This throws instead of returning null, so one unresolvable file aborts the whole iteration
 * rather than being skipped.
 */
private fun findOcResolveContextOf(file: UmlDiagramSeed.PsiFileSystemSeed.File): OCResolveRootAndConfiguration {
    val cache = OCResolveRootAndConfigurationCache.getInstance(file.project)
    // A missing resolve root means the indices are not ready yet
    return cache.getResolveRootAndActiveConfigurationSafe(file.psiFile.virtualFile) ?: throw IndexNotReadyException.create()
}

private fun getFileSequenceOf(fileItem: UmlDiagramSeed.PsiFileSystemSeed): Sequence<File> {
    return when (fileItem) {
        is UmlDiagramSeed.PsiFileSystemSeed.Directory -> fileSequence(fileItem)
        is File -> sequenceOf(fileItem)
    }
}

private fun fileSequence(directory: UmlDiagramSeed.PsiFileSystemSeed.Directory): Sequence<File> {
    // The walk starts at the seed directory itself, so its own files are included along with those
    // of all nested subdirectories, in any language.
    return generateRecursiveSequence(sequenceOf(directory.psiDirectory)) { it.subdirectories.asSequence() }
        .run { flatMap { it.files.asSequence() } }
        .map { File(it) }
}
