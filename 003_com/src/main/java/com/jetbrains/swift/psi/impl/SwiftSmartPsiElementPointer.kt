/*
 * Keeps a Swift expression reachable across edits and reparses. The expression is cached behind a
 * soft or weak reference. When that reference is cleared or its element becomes invalid, the
 * expression is found again from the offsets of a range marker in the file's document.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Segment
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiManagerEx
import com.intellij.psi.impl.smartPointers.SmartPointerEx
import com.intellij.reference.SoftReference
import com.jetbrains.swift.psi.SwiftExpression
import java.lang.ref.Reference
import java.lang.ref.WeakReference

/**
 * If the file has no cached document and none is passed in, no range marker is created, so a lost
 * or invalid element cannot be restored and getElement returns null.
 */
class SwiftSmartPsiElementPointer @JvmOverloads constructor(
  element: SwiftExpression,
  private val file: PsiFile = element.containingFile,
  document: Document? = PsiDocumentManager.getInstance(element.project).getCachedDocument(file)
) : SmartPointerEx<SwiftExpression> {

  private val project: Project = file.project
  private var element: Reference<SwiftExpression>? = null
  // Greedy on both sides so text typed at the edges stays inside the tracked range
  private val rangeMarker: RangeMarker? = document?.createRangeMarker(element.textRange)?.apply {
    isGreedyToLeft = true
    isGreedyToRight = true
  }

  constructor(
    element: SwiftExpression,
    file: PsiFile,
    editor: Editor
  ) : this(element, file, editor.document)

  init {
    cacheElement(element)
  }

  /**
   * A disposed project yields null. Otherwise a valid cached element is returned, or the
   * expression is searched for between the marker's current offsets and that result is cached,
   * with null clearing the cache.
   */
  override fun getElement(): SwiftExpression? {
    if (project.isDisposed) {
      return null
    }

    var element = getCachedElement()
    if (element == null || !element.isValid) {
      element = doRestoreElement()
      cacheElement(element)
    }
    return element
  }

  override fun getCachedElement(): SwiftExpression? = element?.let { SoftReference.dereference(it) }

  private fun doRestoreElement(): SwiftExpression? {
    if (rangeMarker != null)
      return SwiftPsiRangeUtils.findExpressionOrLogicalExpressionInRange(file, rangeMarker.startOffset, rangeMarker.endOffset)
    return null
  }

  private fun cacheElement(newElement: SwiftExpression?) {
    element = if (newElement == null) {
      null
    } else {
      // A weak reference is cleared at the next garbage collection, while a soft one usually
      // survives until memory is tight, so batch mode holds elements more loosely.
      if (PsiManagerEx.getInstanceEx(project).isBatchFilesProcessingMode) WeakReference(newElement) else java.lang.ref.SoftReference(newElement)
    }
  }

  /**
   * Disposing the marker stops the document from updating its range on later edits.
   */
  fun removePointer() {
    rangeMarker?.dispose()
  }

  override fun getContainingFile(): PsiFile = file

  override fun getProject(): Project = project

  override fun getVirtualFile(): VirtualFile = file.virtualFile

  /**
   * Both ranges come from the same marker, so they are null exactly when no document was available
   * at construction.
   */
  override fun getRange(): Segment? = rangeMarker

  override fun getPsiRange(): Segment? = rangeMarker
}
