/*
 * Chooses where the editor may wrap a long Swift line while refusing offsets inside a string
 * literal. calculateWrapPosition stores a weak reference to the document's PSI file for the length
 * of the base calculation. canUseOffset, which that calculation consults, reads the reference back
 * to test each candidate offset.
 */
package com.jetbrains.swift.formatting

import com.intellij.openapi.editor.DefaultLineWrapPositionStrategy
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftString
import java.lang.ref.WeakReference

class SwiftLineWrapPositionStrategy : DefaultLineWrapPositionStrategy() {
  /**
   * Set only during calculateWrapPosition; the weak reference does not keep the PSI file alive
   * between calls.
   */
  private var fileReference: WeakReference<PsiFile?> = WeakReference(null)

  override fun calculateWrapPosition(document: Document, project: Project?,
                                     startOffset: Int,
                                     endOffset: Int,
                                     maxPreferredOffset: Int,
                                     allowToBeyondMaxPreferredOffset: Boolean,
                                     isSoftWrap: Boolean): Int {
    // With no project there is no PSI file, so canUseOffset applies only the default rule.
    fileReference = WeakReference(project?.let { PsiDocumentManager.getInstance(it).getPsiFile(document) })
    try {
      return super.calculateWrapPosition(document, project, startOffset, endOffset, maxPreferredOffset, allowToBeyondMaxPreferredOffset, isSoftWrap)
    } finally {
      // Cleared in finally so a failed calculation leaves no stale file behind.
      fileReference.clear()
    }
  }

  /**
   * An offset is usable only when no SwiftString element covers it and the default strategy also
   * accepts it.
   */
  override fun canUseOffset(document: Document, offset: Int, virtual: Boolean): Boolean =
    fileReference.get()?.let {
      PsiTreeUtil.findElementOfClassAtOffset(it, offset, SwiftString::class.java, false)
    } == null && super.canUseOffset(document, offset, virtual)
}
