/*
 * Turns a UML type backed by a symbol into four strings and back again. uniqueMetaInformationOf
 * writes the element class name, file URL, complex offset and unnamed flag. resolve parses and
 * checks each of these, then loads the file and class. It first looks in the file's global symbols
 * cache for a symbol at that offset, and otherwise locates the declaration through OCSymbolBase.
 * The factory builds the type from the symbol found, and resolve turns it into a seed when asked.
 */
package com.jetbrains.cidr.uml.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.ArrayUtil
import com.intellij.util.CommonProcessors
import com.jetbrains.cidr.lang.psi.impl.symbols.OCFileGlobalSymbolsCache
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolBase
import com.jetbrains.cidr.uml.UmlDiagramTypeFactory
import com.jetbrains.cidr.uml.UmlDiagramVfsResolver
import com.jetbrains.cidr.uml.resultOrNull
import java.net.URL

internal class OCUmlTypeSerializer<T : UmlTypeBackedByOCSymbol>(
  private val umlDiagramTypeFactory: TypeFactoryForOCSymbolBackedLanguage<T>,
  private val classLoader: ClassLoader
) : UmlDiagramVfsResolver.TypeToAndFromStringSerializer<T> {
  /**
   * Adds creation from an OCSymbol plus a project, which the cache path uses. The declaration path
   * calls the one-argument tryCreateType instead.
   */
  interface TypeFactoryForOCSymbolBackedLanguage<T : UmlTypeBackedByOCSymbol> : UmlDiagramTypeFactory<T> {
    fun tryCreateType(symbol: OCSymbol, project: Project): UmlDiagramTypeFactory.CreationAttemptResult<T>
  }

  override fun resolve(qualifiedName: String, isSeed: Boolean, uniqueMetaInformation: Array<String>, project: Project): T? {
    // An empty array comes from symbols without a containing file. Any count other than four is
    // rejected as well.
    if (uniqueMetaInformation.isEmpty()) return null
    if (uniqueMetaInformation.size != 4) return null
    val psiElementClassName = uniqueMetaInformation[0]
    val containingFileUrl = uniqueMetaInformation[1]
    val complexOffsetString = uniqueMetaInformation[2]
    val unnamedString = uniqueMetaInformation[3]

    val psiFile = getPsiFileFromStringUrlOrNullIfNotFound(containingFileUrl, project) ?: return null
    if (!psiFile.isValid) return null

    val complexOffset = complexOffsetString.toLongOrNull() ?: return null

    // Any Throwable from loading, such as an unknown class name, makes resolve return null instead
    // of throwing.
    @Suppress("UNCHECKED_CAST")
    val psiElementClass: Class<PsiElement> = try {
      classLoader.loadClass(psiElementClassName) as Class<PsiElement>
    }
    catch (_: Throwable) {
      return null
    }
    // The parse is strict, so only exactly "true" or "false" passes.
    val typeIsUnnamed = unnamedString.toBooleanStrictOrNull() ?: return null

    val typeCreationResult = tryCreateTypeFrom(psiFile, project, complexOffset, psiElementClass, typeIsUnnamed)
    @Suppress("UNCHECKED_CAST")
    return when (val children = typeCreationResult?.resultOrNull()) {
      null -> null
      else -> when {
        isSeed -> children.toSeed() as T
        else -> children
      }
    }
  }

  private fun getPsiFileFromStringUrlOrNullIfNotFound(urlString: String, project: Project): PsiFile? =
    VfsUtil.convertToURL(urlString)?.let {
      getPsiFileFromUrlOrNullIfNotFound(it, project)
    }

  private fun getPsiFileFromUrlOrNullIfNotFound(url: URL, project: Project): PsiFile? =
    VfsUtil.findFileByURL(url)?.let {
      PsiManager.getInstance(project).findFile(it)
    }

  override fun uniqueMetaInformationOf(element: T): Array<String> {
    val symbol = element.symbol
    // The order must match the indices resolve reads: class name, file URL, offset, then unnamed
    // flag.
    return symbol.containingFile?.let { containingFile ->
      arrayOf(
        // see [resolve] for how these items will be used to recreate the symbol
        findPsiElementClassFor(symbol).name,
        containingFile.url,
        symbol.complexOffset.toString(),
        symbol.isUnnamed.toString(),
      )
    } ?: handleSyntheticSymbol()
  }

  private fun handleSyntheticSymbol() = ArrayUtil.EMPTY_STRING_ARRAY

  private fun tryCreateTypeFrom(
    psiFile: PsiFile,
    project: Project,
    complexOffset: Long,
    psiElementClass: Class<PsiElement>,
    typeIsUnnamed: Boolean
  ): UmlDiagramTypeFactory.CreationAttemptResult<T>? {
    // The declaration search runs only when no cached symbol in the file has the stored offset.
    return tryCreateTypeFromSymbolCaches(psiFile, project, complexOffset) ?: tryCreateTypeByLocatingDeclaration(
      psiFile,
      psiElementClass,
      complexOffset,
      typeIsUnnamed
    )
  }

  private fun tryCreateTypeFromSymbolCaches(
    psiFile: PsiFile,
    project: Project,
    complexOffset: Long
  ): UmlDiagramTypeFactory.CreationAttemptResult<T>? {
    val processor = object : CommonProcessors.FindProcessor<OCSymbol>() {
      override fun accept(t: OCSymbol): Boolean {
        // FindProcessor keeps the first symbol accepted, so when several symbols share an offset,
        // the first one processed wins.
        return t.complexOffset == complexOffset
      }
    }
    OCFileGlobalSymbolsCache.getInstance(project).forFile(psiFile).processMembers(null, processor)
    return processor.getFoundValue()?.let {
      umlDiagramTypeFactory.tryCreateType(it, project)
    }
  }

  private fun tryCreateTypeByLocatingDeclaration(
    psiFile: PsiFile,
    psiElementClass: Class<PsiElement>,
    complexOffset: Long,
    unnamed: Boolean
  ) = OCSymbolBase.doLocateDefinition(psiElementClass, complexOffset, psiFile, unnamed)?.let {
    umlDiagramTypeFactory.tryCreateType(it)
  }

  /**
   * The class name stored here is the one resolve later loads through classLoader.
   */
  private fun findPsiElementClassFor(symbol: OCSymbol) = symbol.getPsiElementClass()
}
