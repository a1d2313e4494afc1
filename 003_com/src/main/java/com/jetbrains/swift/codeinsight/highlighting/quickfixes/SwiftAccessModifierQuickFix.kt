/*
 * Changes the access modifiers on the declaration of the symbol referenced at the caret. The caret
 * lookup picks an identifier token, and the target is the reference element that encloses it. Both
 * invoke and generatePreview find the symbol's definition, move up to its attribute holder and
 * rewrite its declaration specifiers through updateModifiers. The preview applies the same edit to
 * a copy of the definition's file and returns a diff of the two texts.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parentOfType
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import org.jetbrains.annotations.PropertyKey
import com.jetbrains.swift.codeinsight.updateAccessModifiers
import com.jetbrains.swift.codeinsight.simplifiedAccessModifiers

abstract class SwiftAccessModifierQuickFix(
  val symbol: SwiftSymbol,
  private val accessLevels: SwiftAccessLevels,
  @PropertyKey(resourceBundle = "messages.SwiftBundle") textKey: String, vararg objects: Any
) : SwiftIntentionAction<SwiftReferenceElement<*>>(textKey, *objects) {

  /**
   * Resolves the symbol's definition, then takes the nearest SwiftAttributesHolder, counting the
   * definition itself; null when either step fails, and then invoke does nothing and the preview
   * is empty.
   */
  private fun locateDefinition(project: Project): SwiftAttributesHolder? =
    symbol.locateDefinition(project)?.parentOfType(withSelf = true)

  override fun findElementAtCaret(file: PsiFile, editor: Editor): PsiElement? =
    editor.findIdentifierAtCaret(file)

  // Falls back to the element before the caret when the caret is not on an identifier
  private fun Editor.findIdentifierAtCaret(file: PsiFile): PsiElement? {
    // Example: with the caret just after "foo " the element at the offset is whitespace, so the
    // lookup steps back one character onto the last letter of foo. At offset 0 it never steps
    // back.
    val offset = caretModel.offset
    val caretElement = file.findElementAt(offset)
    // A token whose parent is an attribute is kept as is, even when it is not an identifier.
    return if (caretElement?.parent is SwiftAttribute)
      caretElement
    else
      file.findElementAt(if (offset > 0 && caretElement?.isIdentifier() != true) offset - 1 else offset)
  }

  /**
   * True when the token's own element type or its parent's element type is one of the identifier
   * types.
   */
  private fun PsiElement.isIdentifier() = SwiftTokenTypes.IDENTIFIERS.contains(SwiftPsiUtil.getElementType(this)) ||
                                          SwiftTokenTypes.IDENTIFIERS.contains(SwiftPsiUtil.getElementType(parent))

  /**
   * Only strict ancestors are searched, so the caret token itself is never returned.
   */
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement) =
    element.parentOfType<SwiftReferenceElement<*>>()

  /**
   * The definition can live in a different file from the one being edited, so that file is the one
   * that must be writable.
   */
  override fun getElementToMakeWritable(currentFile: PsiFile): PsiElement? =
    locateDefinition(currentFile.project)?.containingFile

  public override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    val symbolDefinition = locateDefinition(project) ?: return IntentionPreviewInfo.EMPTY

    val originalFile = symbolDefinition.containingFile
    // The edit is made on this copy, so the real file stays unchanged while the preview is built.
    val createdFile = IntentionPreviewUtils.obtainCopyForPreview(symbolDefinition.containingFile)

    val definitionCopy = SwiftPsiUtil.inCopiedFile(symbolDefinition, createdFile)
    val copiedFile = definitionCopy.containingFile
    val document = copiedFile.viewProvider.document

    updateModifiers(definitionCopy)

    // Flushes postponed PSI operations and commits the document, so the copied file's text
    // includes the new modifiers before it is read.
    PsiDocumentManager.getInstance(symbolDefinition.project).let {
      it.doPostponedOperationsAndUnblockDocument(document)
      it.commitDocument(document)
    }

    return IntentionPreviewInfo.CustomDiff(originalFile.fileType, originalFile.name, originalFile.text, copiedFile.text)
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftReferenceElement<*>) {
    val symbolDefinition = locateDefinition(project) ?: return
    updateModifiers(symbolDefinition)
  }

  private fun updateModifiers(symbolDefinition: SwiftAttributesHolder) {
    // Work on a copy and assign it back so the attributes get rewritten
    val declarationSpecifiers = symbolDefinition.attributes.declarationSpecifiers.clone()
    // The containing type symbol is passed only for member symbols; for any other symbol it is
    // null.
    declarationSpecifiers.updateAccessModifiers(accessLevels.simplifiedAccessModifiers((symbol as? SwiftMemberSymbol)?.containingTypeSymbol, true))
    symbolDefinition.attributes.setDeclarationSpecifiers(declarationSpecifiers)
  }
}
