/*
 * Finds Swift symbol USRs for a PSI element by asking SourceKit, for use in documentation search.
 * collectUsrInfos filters out unsupported elements, gathers compile arguments for the containing
 * file, then passes the file text and the element's offset to doFindUniversalSymbolResolution.
 * Each returned USR string is wrapped with the element's language. Any failure along the way ends
 * in an empty list rather than an exception.
 */
package com.jetbrains.cidr.documentation.search.usr

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.documentation.XcodeDocumentationProvider
import com.jetbrains.cidr.documentation.search.SourceLanguage
import com.jetbrains.cidr.documentation.search.usrs.XcodeDocumentationUsrInfo
import com.jetbrains.cidr.documentation.search.usrs.XcodeDocumentationUsrProvider
import com.jetbrains.swift.SwiftSourceKitCompileArgumentsCollector
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils
import com.jetbrains.swift.sourcekitd.SourceKitService
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException

import java.util.concurrent.ExecutionException

class AppCodeSwiftSourceKitUsrProvider : XcodeDocumentationUsrProvider() {

  override fun collectUsrInfos(psiElement: PsiElement): List<XcodeDocumentationUsrInfo> {
    val language = SourceLanguage.of(psiElement)
    // Non-Swift elements get no USRs, so other providers can handle them.
    if (language != SourceLanguage.SWIFT) return emptyList()

    val psiFile = psiElement.containingFile ?: return emptyList()

    val virtualFile = psiFile.virtualFile ?: return emptyList()
    // Only on-disk project files are queried, because SourceKit receives the file's path; library
    // module files are skipped.
    if (!virtualFile.isInLocalFileSystem || SwiftModuleIOCacheUtils.isLibraryModuleFile(virtualFile)) {
      return emptyList()
    }

    val args = collectArguments(psiFile) ?: return emptyList()
    // The whole in-memory text is sent as the buffer, so unsaved edits count and the offset below
    // indexes into this same text.
    val buffer = psiFile.text!!
    val offset = psiElement.textOffset

    val usrs = doFindUniversalSymbolResolution(SourceKitServiceManager.getInstance().sourceKit, virtualFile, buffer, offset, args)
    return usrs.map { XcodeDocumentationUsrInfo(it, language) }
  }

  /**
   * Returns an empty list when sourceKit is null, when the lookup returns null, or when it throws;
   * SourceKitException is logged as a warning, ExecutionException only at debug level.
   */
  private fun doFindUniversalSymbolResolution(sourceKit: SourceKitService?, virtualFile: VirtualFile, buffer: String, offset: Int, args: List<String>): List<String> {
    val list = try {
      sourceKit?.findUniversalSymbolResolution(virtualFile.path!!, buffer, offset, args)
    }
    catch (e: SourceKitException) {
      SourceKitService.LOG.warn("Exception during USR lookup", e)
      null
    } catch (e: ExecutionException) {
      SourceKitService.LOG.debug(e)
      null
    }
    return list ?: emptyList()
  }

  private fun collectArguments(containingFile: PsiFile): List<String>? {
    val argumentCollector = SwiftSourceKitCompileArgumentsCollector.findInstance(containingFile)
    val compileArgs = argumentCollector?.getArgumentsForFile(containingFile, false)
    // Null covers both a missing collector and a collector with no arguments; the caller then
    // returns an empty list.
    if (compileArgs == null) {
      XcodeDocumentationProvider.LOG.warn("Failed to obtain documentation SourceKit arguments for file $containingFile")
      return null
    }
    return compileArgs
  }
}
