/*
 * On Enter in Swift code, breaks a closure or brace block that still sits on one line into several
 * lines when the caret is just after a closure's `in`, just after `{` or just before `}`. Node
 * offsets come from a single commit and are not refreshed, so newlines are inserted from right to
 * left. Each newline is reindented by wrapAndIndent, which also shifts the caret Ref. A split
 * returns DefaultForceIndent so the default Enter runs with forced indent; anything else returns
 * Continue.
 */
package com.jetbrains.swift.lang

import com.jetbrains.swift.utils.isLookingAt
import com.jetbrains.swift.utils.isLookingBackAt

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.editorActions.EnterHandler
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.text.CharArrayUtil
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftClosureSignature
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftEnterInEmptyBracesHandler : EnterHandlerDelegateAdapter() {
  override fun preprocessEnter(file: PsiFile,
                               editor: Editor,
                               caretOffsetRef: Ref<Int>,
                               caretAdvance: Ref<Int>,
                               dataContext: DataContext,
                               originalHandler: EditorActionHandler?): EnterHandlerDelegate.Result {
    if (EnterHandler.getLanguage(dataContext) is SwiftLanguage && wrapBraces(file, editor, caretOffsetRef)) {
      return EnterHandlerDelegate.Result.DefaultForceIndent
    }
    return EnterHandlerDelegate.Result.Continue
  }

  private fun wrapBraces(file: PsiFile, editor: Editor, caretOffsetRef: Ref<Int>): Boolean {
    val document = editor.document
    val text = document.charsSequence
    val caretOffset = caretOffsetRef.get()
    // Needs at least one character before the caret, since the scan starts at caretOffset - 1.
    if (caretOffset < 1) return false

    // Neighbours of the caret are found by skipping spaces and tabs only, so a line break stops
    // the scan.
    val prevCharOffset = CharArrayUtil.shiftBackward(text, caretOffset - 1, " \t")
    val nextCharOffset = CharArrayUtil.shiftForward(text, caretOffset, " \t")

    if (text.isLookingBackAt(prevCharOffset + 1, "in")) {
      // Commits pending edits so findElementAt sees the current text.
      PsiDocumentManager.getInstance(file.project).commitDocument(document)
      val prevElement = file.findElementAt(prevCharOffset)
      // The text match alone is not enough: the token must be the IN keyword, and its parent must
      // be a SwiftClosureSignature.
      if (prevElement?.let { SwiftPsiUtil.getElementType(it) } != SwiftParserTypes.IN) return false
      val signature = prevElement?.parent as? SwiftClosureSignature ?: return false
      val braceOwner = signature.parent
      // Blocks that already contain a line feed are left to the default handler.
      if (braceOwner != null && !SwiftPsiUtil.containsLineFeeds(braceOwner)) {
        wrapAndIndentBeforeChild(braceOwner, SwiftParserTypes.R_CURLY, editor, caretOffsetRef)

        // With the setting off, the signature stays on the brace's line.
        if (isShouldWrapClosureSignature(file)) {
          wrapAndIndentAfterChild(braceOwner, SwiftParserTypes.L_CURLY, editor, caretOffsetRef)
        }

        return true
      }
    } else if (text.isLookingAt(prevCharOffset, "{") && !text.isLookingAt(nextCharOffset, "}")) {
      PsiDocumentManager.getInstance(file.project).commitDocument(document)
      val openingBrace = file.findElementAt(prevCharOffset)
      val braceOwner = openingBrace?.parent
      if (braceOwner != null && !SwiftPsiUtil.containsLineFeeds(braceOwner)) {
        wrapAndIndentBeforeChild(braceOwner, SwiftParserTypes.R_CURLY, editor, caretOffsetRef)
        wrapAndIndentAfterChild(braceOwner, SwiftParserTypes.CLOSURE_SIGNATURE, editor, caretOffsetRef)
        return true
      }
    }
    else if (text.isLookingAt(nextCharOffset, "}") && !text.isLookingAt(prevCharOffset, "{")) {
      PsiDocumentManager.getInstance(file.project).commitDocument(document)
      val closingBrace = file.findElementAt(nextCharOffset)
      val braceOwner = closingBrace?.parent
      if (braceOwner != null && !SwiftPsiUtil.containsLineFeeds(braceOwner)) {
        // closingBrace is non-null here because braceOwner was taken from it.
        wrapAndIndent(editor, closingBrace!!.startOffset, caretOffsetRef)

        // special check: if the last signature is multiline and we don't want to put EOL between { and signature...
        wrapAndIndentAfterChild(braceOwner, SwiftParserTypes.CLOSURE_SIGNATURE, editor, caretOffsetRef)
        // With the setting off and a closure signature present, the block stops after the break
        // following the signature, so `{` and the signature stay together.
        if (!isShouldWrapClosureSignature(file)) {
          var child = braceOwner.firstChild
          var signature: PsiElement? = null
          while (child != null) {
            if (child is SwiftClosureSignature) {
              signature = child
              break
            }
            child = child.nextSibling
          }
          if (signature != null) return true
        }

        wrapAndIndentAfterChild(braceOwner, SwiftParserTypes.L_CURLY, editor, caretOffsetRef)
        return true
      }
    }

    // Any other caret position gives Continue.
    return false
  }

  /**
   * Both helpers do nothing when the element has no direct child of the given type.
   */
  private fun wrapAndIndentBeforeChild(element: PsiElement, elementType: IElementType, editor: Editor, caretOffsetRef: Ref<Int>) {
    val node = element.node.findChildByType(elementType)
    if (node != null) {
      wrapAndIndent(editor, node.startOffset, caretOffsetRef)
    }
  }

  private fun wrapAndIndentAfterChild(element: PsiElement, elementType: IElementType, editor: Editor, caretOffsetRef: Ref<Int>) {
    val node = element.node.findChildByType(elementType)
    if (node != null) {
      wrapAndIndent(editor, node.textRange.endOffset, caretOffsetRef)
    }
  }

  private fun wrapAndIndent(editor: Editor, offset: Int, caretRef: Ref<Int>) {
    val document = editor.document
    val charsSequence = document.charsSequence
    // The newline goes before any spaces or tabs in front of offset. For example, in `{ x }`,
    // wrapping before `}` at 4 gives adjustedOffset 3 and one space that will disappear. The
    // reindent returns 4, so a caret at 5 shifts by 4 - 3 - 1 = 0 and stays after `}` in `{ x\n}`.
    val adjustedOffset = if (charsSequence[offset - 1].isWhitespace()) CharArrayUtil.shiftBackward(charsSequence,
                                                                                                   offset - 1,
                                                                                                   " \t") + 1 else offset
    val wsThatWillDisappear = CharArrayUtil.shiftForward(charsSequence, adjustedOffset, " \t") - adjustedOffset
    document.insertString(adjustedOffset, "\n")
    val newCaret = EnterHandler.adjustLineIndentNoCommit(SwiftLanguage.INSTANCE, document, editor, adjustedOffset + 1)
    // -1 means there is no reindent position; the caret moves only when it lies past the inserted
    // newline.
    if (newCaret != -1 && caretRef.get() > adjustedOffset) {
      val shift = newCaret - adjustedOffset - wsThatWillDisappear
      caretRef.set(caretRef.get() + shift)
    }
  }

  private fun isShouldWrapClosureSignature(file: PsiFile): Boolean =
    CodeStyle.getCustomSettings(file, SwiftCodeStyleSettings::class.java).CLOSURE_SIGNATURE_ON_NEXT_LINE_IF_MULTILINE
}
