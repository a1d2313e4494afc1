/*
 * Turns what the IDE offers in a data context into diagram seeds, and gives the diagram framework
 * the titles, member rows and icons for those seeds. An element from the context becomes a file
 * seed, a directory seed, or a type made by the factory registered for its language. If the
 * element is missing or cannot be converted, the editor's caret is used instead, and the lookup
 * walks outward from the element there. Members are only listed for type seeds; every other seed
 * shows no rows.
 */
package com.jetbrains.cidr.uml

import com.intellij.diagram.AbstractDiagramElementManager
import com.intellij.diagram.DiagramBuilder
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import com.intellij.ui.SimpleColoredText
import com.jetbrains.cidr.uml.util.buildColoredText
import javax.swing.Icon

class UmlDiagramElementManager : AbstractDiagramElementManager<UmlDiagramSeed>() {
  override fun findInDataContext(context: DataContext): UmlDiagramSeed? =
    psiElementToOrigin(findDeclarationOfElementAtTheCaret(context), context)

  override fun findElementsInDataContext(context: DataContext): List<UmlDiagramSeed> =
    LangDataKeys.PSI_ELEMENT_ARRAY.getData(context)?.mapNotNull { psiElementToOrigin(it, context) } ?: emptyList()

  /**
   * The caret fallback also runs when an element was given but could not be converted, not only
   * when it is null.
   */
  private fun psiElementToOrigin(psiElement: PsiElement?, context: DataContext): UmlDiagramSeed? =
    tryCreateDiagramDataFrom(psiElement) ?: tryToRecoverByLookingAtCursorElementOrAroundItIn(context)

  private fun tryCreateDiagramDataFrom(psiElement: PsiElement?): UmlDiagramSeed? =
    when (psiElement) {
      null -> null
      is PsiFile -> UmlDiagramSeed.PsiFileSystemSeed.File(psiElement)
      is PsiDirectory -> UmlDiagramSeed.PsiFileSystemSeed.Directory(psiElement)
      else -> tryCreateTypeFrom(psiElement)
    }

  /**
   * Returns null without an editor. The file comes from the context, or failing that from the
   * project's document manager.
   */
  private fun tryToRecoverByLookingAtCursorElementOrAroundItIn(context: DataContext): UmlDiagramSeed? {
    val editor = CommonDataKeys.EDITOR.getData(context) ?: return null
    val psiFile = CommonDataKeys.PSI_FILE.getData(context)
                  ?: CommonDataKeys.PROJECT.getData(context)?.let { findPsiFileIn(it, editor) }
                  ?: return null
    // Walks from the caret element up through its parents and keeps the first one that converts.
    // The chain reaches psiFile, which maps to a File seed, so the walk ends there at the latest.
    return getParentSequence(findElementAtTheCaret(psiFile, editor)).firstNotNullOfOrNull(::tryCreateDiagramDataFrom)
  }

  private fun getParentSequence(psiElement: PsiElement) =
    generateSequence(psiElement) { it.parent }

  private fun tryCreateTypeFrom(psiElement: PsiElement): UmlDiagramSeed.UmlType? {
    val language = psiElement.language
    // Gives null when no language provider matches the element's language, or when its factory
    // yields no result.
    return findTypeFactoryFor(language)?.tryCreateType(psiElement)?.resultOrNull()
  }

  private fun findTypeFactoryFor(language: Language): UmlDiagramTypeFactory<UmlDiagramSeed.UmlType>? =
    UmlDiagramLanguageProvider.findFor(language)?.umlTypeFactory

  private fun findDeclarationOfElementAtTheCaret(context: DataContext) =
    CommonDataKeys.PSI_ELEMENT.getData(context)

  private fun findElementAtTheCaret(psiFile: PsiFile, editor: Editor): PsiElement =
    PsiUtilCore.getElementAtOffset(psiFile, editor.caretModel.offset)

  private fun findPsiFileIn(project: Project, editor: Editor): PsiFile? =
    PsiDocumentManager.getInstance(project).getPsiFile(editor.document)

  override fun getEditorTitle(element: UmlDiagramSeed?, additionalElements: Collection<UmlDiagramSeed>): String? =
    getElementTitle(element)

  /**
   * Only type seeds have member rows; file and directory seeds show an empty list.
   */
  override fun getNodeItems(type: UmlDiagramSeed): Array<UmlTypeMember> =
    (type as? UmlDiagramSeed.UmlType)?.members?.toTypedArray() ?: emptyArray()

  /**
   * A member row joins its name and its functional domain, each only when the member offers it.
   * For example, a member with a name but no domain shows just the name. Any other item falls back
   * to the presentable title of a type seed, and to null otherwise.
   */
  override fun getItemName(nodeElement: UmlDiagramSeed?, nodeItem: Any?, builder: DiagramBuilder): SimpleColoredText? =
    if (nodeItem is UmlTypeMember) buildColoredText {
      (nodeItem as? UmlTypeMember.DisplayingName)?.name?.let(::append)
      (nodeItem as? UmlTypeMember.DisplayingFunctionalDomain)?.domain?.let(::append)
    } else (nodeItem as? UmlDiagramSeed.UmlType)?.presentableTitle

  /**
   * Throws for non-member items. Members that carry no image type give null.
   */
  override fun getItemType(nodeElement: UmlDiagramSeed?, nodeItem: Any?, builder: DiagramBuilder?): SimpleColoredText? =
    (requireTypeMember(nodeItem) as? UmlTypeMember.DisplayingImageType)?.image

  private fun requireTypeMember(element: Any?): UmlTypeMember =
    element as? UmlTypeMember ?: throw IllegalStateException("Item MUST be member, got ${element?.javaClass} instead")

  /**
   * Seeds use their own icon; anything else must be a member, or this throws.
   */
  override fun getItemIcon(nodeElement: UmlDiagramSeed?, nodeItem: Any?, builder: DiagramBuilder?): Icon =
    if (nodeItem is UmlDiagramSeed) nodeItem.icon else requireTypeMember(nodeItem).icon

  override fun isAcceptableAsNode(element: Any?): Boolean =
    element is UmlDiagramSeed

  /**
   * Types are titled by qualified name and file-system seeds by path. This title is also used as
   * the editor title.
   */
  override fun getElementTitle(element: UmlDiagramSeed?): String? =
    when(element) {
      is UmlDiagramSeed.UmlType -> element.qualifiedName
      is UmlDiagramSeed.PsiFileSystemSeed -> element.path
      else -> null
    }

  override fun getNodeTooltip(element: UmlDiagramSeed?): String? = null
}
