package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.TemplateParameterTraversalPolicy
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftClosureSignature
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftInoutExpression
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftTuplePatternItem

/**
 * Steps between `<#...#>` placeholders inside a call's argument list, an enum case tuple pattern,
 * or a closure signature, wrapping around at either end of the list.
 */
class SwiftTemplateParameterTraversalPolicy : TemplateParameterTraversalPolicy {
  override fun isValidForFile(editor: Editor, file: PsiFile): Boolean {
    // A selection is allowed only when it is exactly one template token, i.e. a placeholder that
    // is already selected.
    return file is SwiftFile && hasNoSelection(editor, file) && isValid(editor, file)
   }

  /**
   * Must accept the same carets that invoke handles. The innermost closure decides on its own: its
   * signature must end after the caret, otherwise enclosing lists are not considered.
   */
  private fun isValid(editor: Editor, file: PsiFile): Boolean {
    val offset = editor.caretModel.offset
    var element = file.findElementAt(offset)
    while (element != null) {
      if (element is SwiftArgumentList) {
        if (!ContainerUtil.isEmpty(element.argumentList)) return true
      } else if (element is SwiftTuplePattern) {
        if (element.parent is SwiftEnumCasePattern && !ContainerUtil.isEmpty(
            element.tuplePatternItemList
          )
        ) {
          return true
        }
      } else if (element is SwiftClosureExpression) {
        val signature = element.closureSignature
        if (signature != null && signature.textRange.endOffset > offset) {
          return true
        }
        return false
      }
      element = element.parent
    }
    return false
  }

  override fun invoke(editor: Editor, file: PsiFile, next: Boolean) {
    val offset = editor.caretModel.offset
    val shift = if (next) 1 else -1

    var fakeElement: PsiElement? = null

    var element = file.findElementAt(offset)
    while (element != null) {
      val itemsList = when (element) {
        is SwiftArgumentList -> {
          element.argumentList
        }
        is SwiftTuplePattern -> {
          if (element.parent is SwiftEnumCasePattern)
            element.tuplePatternItemList
          else
            null
        }
        is SwiftClosureExpression -> {
          val signature = element.closureSignature
          if (signature != null && signature.textRange.endOffset > offset) {
            buildItemListFromClosure(signature, element.statementList)
          }
          else {
            // The caret is in the closure body, so enclosing lists are not considered, matching isValid.
            break
          }
        }
        else -> null
      }
      if (itemsList != null) {
        val size = itemsList.size
        for (i in 0..size - 1) {
          val argument = itemsList[i]
          if (isInside(offset, argument)) {
            // Try the next or previous placeholder inside the current item first.
            if (moveToPlaceholder(editor, offset, argument, next)) return
            else if (shouldStayInCurrent(offset, argument, next)) {
              moveToArgument(editor, argument)
              return
            } else {
              val candidateIndex = i + shift
              // Reaching either end only records the wrap target. The walk goes on to the parents,
              // so an enclosing list can still move to its neighbour or replace this target.
              if (candidateIndex == -1) {
                fakeElement = itemsList[size - 1]
              } else if (candidateIndex == size) {
                fakeElement = itemsList[0]
              } else {
                val moveTo = itemsList[candidateIndex]
                if (!moveToPlaceholder(editor, offset, moveTo, next)) {
                  moveToArgument(editor, moveTo)
                }
                return
              }
              break
            }
          }
        }
      }
      element = element.parent
    }

    // Wrap around to the first or last item of the list, if one was picked
    val fakePlaceholderOffset = if (next) 0 else Int.MAX_VALUE
    if (fakeElement != null && !moveToPlaceholder(editor, fakePlaceholderOffset, fakeElement, next)) {
      moveToArgument(editor, fakeElement)
    }
  }

  /**
   * Moves editor caret and selection to a placeholder from an element that is met first or last from the caret position depending
   * on "next" parameter
   *
   * @param offset - editor caret position
   * @param element - start/final element
   * @param next - placeholder traversal direction (forward or backward)
   * @return true if placeholder was found, false otherwise
   */
  private fun moveToPlaceholder(editor: Editor, offset: Int, element: PsiElement, next: Boolean): Boolean {
    val text = element.text
    val elementStartOffset = element.textRange.startOffset
    val relativeCaretOffset = offset - elementStartOffset
    // The +1 skips a placeholder that starts at the caret, which is the one currently selected.
    val startOffset = if (next) relativeCaretOffset + 1 else 0 // *place of caret* + 1 for forward traversal or *beginning of argument* for backward one
    val endOffset = if (next) text.length else relativeCaretOffset // *end of argument* for forward traversal or *place of caret* for backward one

    var placeholderStartOffset = -1
    var placeholderEndOffset = -1
    var leftLookupOffset = startOffset

    while (true) {
      val od = text.indexOf("<#", leftLookupOffset) // *inclusive* start of a placeholder (a start of the placeholder text)
      if (od < 0) break
      val cd = text.indexOf("#>", od) // *exclusive* end of a placeholder text (including '#>')
      if (cd < 0 || cd + 2 > endOffset) break // either an opened placeholder or a next one to be traversed lies outside of current argument

      placeholderStartOffset = od
      placeholderEndOffset = cd + 2
      // Forward takes the first match. Backward keeps scanning, so the last placeholder ending at
      // or before the caret wins. For example, with "<#x#> + <#y#>" and the caret at 0 going
      // forward, the search starts at 1 and selects [8, 13).
      if (next) break
      leftLookupOffset = placeholderEndOffset
    }

    if (placeholderStartOffset >= 0) {
      editor.caretModel.moveToOffset(elementStartOffset + placeholderStartOffset)
      editor.selectionModel.setSelection(elementStartOffset + placeholderStartOffset, elementStartOffset + placeholderEndOffset)
      return true
    }
    else {
      return false
    }
  }


  /**
   * Widens the item across its siblings, up to the nearest comma or left parenthesis on each side,
   * so labels and whitespace count as part of it.
   */
  private fun isInside(offset: Int, argument: PsiElement): Boolean {
    var start = argument
    while (true) {
      val prev = start.prevSibling ?: break
      val elementType = prev.node.elementType
      if (elementType == SwiftParserTypes.COMMA || elementType == SwiftParserTypes.L_PAREN) break
      start = prev
    }

    var end = argument
    while (true) {
      val next = end.nextSibling ?: break
      val elementType = next.node.elementType
      if (elementType == SwiftParserTypes.COMMA || elementType == SwiftParserTypes.L_PAREN) break
      end = next
    }

    // includes the position right after the last sibling
    return TextRange(start.textRange.startOffset, end.textRange.endOffset + 1).contains(offset)
  }

  private fun shouldStayInCurrent(offset: Int, argument: PsiElement, next: Boolean): Boolean {
    val colon = argument.node.findChildByType(SwiftParserTypes.COLON)
    // conditions for staying:
    // searching next,
    // found colon,
    // and colon contains offset
    return next && colon != null && colon.textRange.endOffset > offset
  }

  /**
   * The list order is the traversal order: parameters, then the result type, then the first body
   * statement, or the element after the signature when the body is empty.
   */
  private fun buildItemListFromClosure(
    signature: SwiftClosureSignature,
    statementList: List<PsiElement>
  ): List<PsiElement> {
    // The classes below do not directly implement some common interface
    // additionally, some of the classes below may be null
    val itemList = ArrayList<PsiElement>()
    val inlinedClosureParameterClause = signature.inlinedClosureParameterClause
    if (inlinedClosureParameterClause != null) itemList.addAll(inlinedClosureParameterClause.inlinedParameterList)
    val closureParameterClause = signature.closureParameterClause
    if (closureParameterClause != null) itemList.addAll(closureParameterClause.closureParameterList)
    val functionResult = signature.functionResult
    val resultType = functionResult?.typeElement
    if (resultType != null) itemList.add(resultType)
    if (!statementList.isEmpty()) {
      itemList.add(statementList[0])
    } else {
      itemList.add(signature.nextSibling) // position directly after the closure signature
    }
    return itemList
  }

  private fun moveToArgument(editor: Editor, argument: PsiElement) {
    // The caret goes to the value, with `&` of an inout argument removed. Without a value it goes
    // to the start of the colon, and otherwise to the item itself.
    var expression: SwiftPsiElement? = when(argument) {
      is SwiftArgument -> argument.expression
      is SwiftTuplePatternItem -> argument.pattern
      else -> null
    }
    if (expression is SwiftInoutExpression) {
      expression = (expression as SwiftInoutExpression).expression
    }

    val colon = argument.node.findChildByType(SwiftParserTypes.COLON)

    val elementToMove = expression ?: (colon?.psi ?: argument)
    // Whitespace is entered by one character so the caret sits inside the gap.
    val offset = if (elementToMove is PsiWhiteSpace && elementToMove.getTextLength() > 0)
      elementToMove.textOffset + 1
    else
      elementToMove.textOffset
    editor.caretModel.moveToOffset(offset)
    editor.selectionModel.removeSelection()
  }

  private fun hasNoSelection(editor: Editor, file: SwiftFile): Boolean {
    val selectionModel = editor.selectionModel
    val start = selectionModel.selectionStart
    val end = selectionModel.selectionEnd
    if (start != end) {
      // When no element is found at the selection start, the selection is treated as no selection.
      val selected = file.findElementAt(start)
      if (selected != null) {
        if (start != selected.textRange.startOffset
            || end != selected.textRange.endOffset
            || !SwiftNameUtil.isTemplate(selected.text)) {
          return false
        }
      }
    }
    return true
  }
}
