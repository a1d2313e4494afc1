/*
 * Bundles what a SourceKit request needs about a position in a file: a file descriptor, the
 * document text and the converted offset. create reads the text from the editor document rather
 * than from disk, so the request sees the text as currently edited. It then picks one of two
 * descriptor kinds, depending on whether the file is a Swift library module file, a cached module
 * interface, or an ordinary file.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFile
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFileHelper
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.sourcekitd.handlers.SourceKitFile
import com.jetbrains.swift.sourcekitd.handlers.SourceKitIOFile
import com.jetbrains.swift.sourcekitd.handlers.SourceKitSwiftModuleFile

class SourceKitTextParameters(
  val file: SourceKitFile,
  val sourceText: CharSequence,
  val offset: SourceKitOffset
) {
  companion object {
    /**
     * Returns null when the PsiFile has no virtual file or no document can be obtained for it. The
     * raw offset is passed through SourceKitOffset.create together with the document.
     */
    fun create(file: PsiFile, offset: Int): SourceKitTextParameters? {
      val virtualFile = file.virtualFile ?: return null
      val document = FileDocumentManager.getInstance().getDocument(virtualFile) ?: return null
      // An immutable snapshot, so edits made after this call do not change the text held here.
      val sourceText = document.immutableCharSequence
      val sourceKitOffset = SourceKitOffset.create(document, offset)
      val sourceKitFile = buildSourceKitFile(virtualFile)

      return SourceKitTextParameters(sourceKitFile, sourceText, sourceKitOffset)
    }

    /**
     * The checks run in order: a module file itself, then an io-cache module file, and otherwise a
     * plain file on disk.
     */
    private fun buildSourceKitFile(virtualFile: VirtualFile): SourceKitFile {
      if (virtualFile is SwiftLibraryModuleFile) {
        return SourceKitSwiftModuleFile(virtualFile)
      }

      val helper = SwiftLibraryModuleFileHelper.forIoCacheLibraryModuleFile(virtualFile)
      if (helper != null) {
        val moduleName = helper.moduleName
        val groupInfo = SwiftModuleIOCacheUtils.getGroupInfo(virtualFile)
        // Comments are stripped from the standard library module interface
        val strippedComments = moduleName == SwiftNames.SWIFT_MODULE

        // Dots in the group name become slashes, so "A.B" becomes "A/B", and a missing group name
        // stays null.
        return SourceKitSwiftModuleFile(
          virtualFile, moduleName, groupInfo.groupName?.replace(".", "/"), strippedComments
        )
      }

      val file = VfsUtil.virtualToIoFile(virtualFile)

      return SourceKitIOFile(file)
    }
  }
}
