/*
 * Turns a dragged PSI file or directory into a seed that yields multiple UML types. Files and
 * directories map to the standard file-system seeds, while any other file system item gets a local
 * seed that gathers types from its children through receive.
 */
package com.jetbrains.cidr.uml

import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.jetbrains.cidr.uml.UmlDiagramSeed.MultipleTypesSeed
import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType
import javax.swing.Icon

class UmlDragAndDropPsiFileOrDirectoryReceiver
  : UmlDiagramDragAndDropReceiver<PsiFileSystemItem>
{
  override fun asReceivable(dragAndDropValue: Any): PsiFileSystemItem? = dragAndDropValue as? PsiFileSystemItem

  override fun receive(receivable: PsiFileSystemItem): UmlDiagramSeed.MultipleTypesSeed = when (receivable) {
    is PsiFile -> UmlDiagramSeed.PsiFileSystemSeed.File(receivable)
    is PsiDirectory -> UmlDiagramSeed.PsiFileSystemSeed.Directory(receivable)
    else -> PsiFileSystemSeed(receivable)
  }

  private inner class PsiFileSystemSeed(private val receivable: PsiFileSystemItem) : MultipleTypesSeed {
    override val icon: Icon get() = receivable.getIcon(Iconable.ICON_FLAG_VISIBILITY)

    /**
     * Children that are not file system items are skipped, and each remaining child goes back
     * through receive, so nested items expand to any depth.
     */
    override fun calculateTypes(): List<UmlType> = receivable.children
      .filterIsInstance<PsiFileSystemItem>()
      .flatMap { receive(it).calculateTypes() }
  }
}
