/*
 * Lets the editor step the caret between parameter slots in Swift code: call arguments, enum case
 * tuple patterns, closure signatures, line control statement expressions and function declaration
 * signatures. isValidForFile decides whether the caret is in such a context by walking up the PSI
 * tree from the leaf at the caret. invoke makes the same walk, builds an ordered item list for
 * each matching ancestor and moves to the item after or before the one holding the caret. Within
 * an item, a "<#...#>" placeholder in the travel direction is selected first; otherwise the caret
 * lands on the item's value with no selection. Stepping past either end of a list defers to
 * enclosing lists, and only if none of them handles the move does the caret wrap to the remembered
 * end item.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.TemplateParameterTraversalPolicy
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftClosureSignature
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftInoutExpression
import com.jetbrains.swift.psi.SwiftLineControlStatement
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftTuplePatternItem
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftTemplateParameterTraversalPolicy : TemplateParameterTraversalPolicy {
  override fun isValidForFile(editor : Editor, file : PsiFile) : Boolean {
    // The selection check runs before the tree walk, so a real user selection disables traversal
    // while a selection covering exactly one template token does not.
    return file is SwiftFile && hasNoSelection(editor, file) && isValid(editor, file)
  }

  /**
   * The first ancestor of a matching kind decides the result, except a tuple pattern that is not a
   * non-empty enum case payload, which lets the walk continue to outer elements.
   */
  private fun isValid(editor: Editor, file: PsiFile): Boolean {
    val offset = editor.caretModel.offset
    var element = file.findElementAt(offset)
    val elementAtCaret = element
    while (element != null) {
      if (element is SwiftArgumentList) {
        // Inside a call, traversal is refused when the caret sits on a line after a line break in
        // whitespace or inside multiline string text, where the key is expected to insert or
        // indent normally.
        return !isAfterNewLine(elementAtCaret, offset) && !isBetweenMultilineStringQuotes(elementAtCaret, offset)
      }
      else if (element is SwiftFunctionDeclaration) {
        val state = offsetPositionState(element, offset)

        return when (state) {
          OffsetPositionState.OUTSIDE_RANGE -> false
          // Between the parameter clause and the body a fresh line is rejected, but when the body
          // starts with a code placeholder, line breaks before it are accepted.
          OffsetPositionState.INSIDE_BEFORE_CODE_BLOCK -> {
            !isBetweenMultilineStringQuotes(elementAtCaret, offset) && !isAfterNewLine(elementAtCaret, offset)
          }
          OffsetPositionState.INSIDE_BEFORE_CODE_PLACEHOLDER -> {
            !isBetweenMultilineStringQuotes(elementAtCaret, offset)
          }
        }
      }
      else if (element is SwiftTuplePattern) {
        if (element.parent is SwiftEnumCasePattern && !ContainerUtil.isEmpty(element.tuplePatternItemList)) return true
      }
      else if (element is SwiftClosureExpression) {
        val signature = element.closureSignature
        // Only a caret before the end of the closure's signature counts; a caret in the closure
        // body falls through to false, not to outer elements.
        return if (signature != null && signature.textRange.endOffset > offset) true else false
      }
      else if (element is SwiftLineControlStatement) {
        return element.expressionList.isNotEmpty()
      }
      element = element.parent
    }
    // Reaching the file root without a deciding ancestor means no traversal context.
    return false
  }

  /**
   * Only the direct parent of the caret leaf is checked, so a caret leaf nested deeper inside a
   * string literal is not detected.
   */
  private fun isBetweenMultilineStringQuotes(elementAtCaret: PsiElement?, offset: Int): Boolean {
    val element = elementAtCaret?.parent
    if (element is SwiftString && element.isMultiline) {
      val beginQuoteEnd = element.beginQuote.textRange.endOffset
      val endQuote = element.endQuote
      if (endQuote != null) {
        val textRangeExcludingQuotes = endQuote.textRange
        if (textRangeExcludingQuotes != null) {
          // The range spans from just after the opening quotes to the start of the closing quotes,
          // and TextRange.contains treats the end as exclusive, so a caret right before the
          // closing quotes is outside it.
          val stringContentIncludingWhiteSpaceRange = TextRange(beginQuoteEnd, textRangeExcludingQuotes.startOffset)
          if (element.isMultiline &&
              stringContentIncludingWhiteSpaceRange.contains(offset)) {
            return true
          }
        }
      }
    }
    return false
  }

  /**
   * Finds the whitespace leaf holding the caret, or the whitespace right before the caret leaf
   * when the caret is exactly at that leaf's start. It reports true once the caret is past that
   * whitespace's first line break.
   */
  private fun isAfterNewLine(elementAtCaret: PsiElement?, offset: Int): Boolean {
    val whiteSpace = when {
      elementAtCaret is PsiWhiteSpace -> elementAtCaret
      elementAtCaret != null && SwiftPsiUtil.getPrevLeaf(elementAtCaret) is PsiWhiteSpace -> {
        if (offset == elementAtCaret.startOffset) SwiftPsiUtil.getPrevLeaf(elementAtCaret) else null
      }
      else -> null
    }
    if (whiteSpace == null) return false
    val text = whiteSpace.text ?: return false
    val firstNewLineOffset = text.indexOf('\n')
    // Example: whitespace "  \n  " starting at offset 10 has its line break at index 2, so offsets
    // 13 and later count as after a new line while 10 to 12 do not.
    return (firstNewLineOffset != -1) && offset > (whiteSpace.startOffset + firstNewLineOffset)
  }



  /**
   * Each ancestor that yields an item list gets a turn; the first list with an item containing the
   * caret either moves the caret and returns, or records a wrap-around candidate and passes
   * control to outer lists.
   */
  override fun invoke(editor : Editor, file : PsiFile, next : Boolean) {
    val offset = editor.caretModel.offset
    val shift = if (next) 1 else -1
    var currentElement = file.findElementAt(offset)
    var candidate : PsiElement? = null

    while (currentElement != null) {
      // A function declaration only contributes items while the caret is in its signature or
      // before a leading code placeholder; its items are the parameters, then the result type,
      // then the body if it starts with a code placeholder.
      val itemsList = when (currentElement) {
        is SwiftArgumentList -> currentElement.argumentList
        is SwiftTuplePattern -> {
          if (currentElement.parent is SwiftEnumCasePattern) currentElement.tuplePatternItemList else null
        }
        is SwiftClosureExpression -> {
          val signature = currentElement.closureSignature
          if (signature != null && signature.textRange.endOffset > offset) {
            buildItemListFromClosure(signature, currentElement.statements)
          } else null
        }
        is SwiftLineControlStatement -> currentElement.expressionList
        is SwiftFunctionDeclaration -> {
          if (offsetPositionState(currentElement, offset) == OffsetPositionState.OUTSIDE_RANGE) {
            null
          } else {
            val signatureItems = currentElement.parameterClause?.parameterList ?: emptyList<PsiElement>()
            val resultTypeItems = currentElement.functionResult?.typeElement?.let { listOf(it as PsiElement) } ?: emptyList<PsiElement>()
            val bodyItems = currentElement.codeBlock?.takeIf {getCodePlaceholderAsFirstStatement(currentElement) != null}?.let { listOf(it as PsiElement) } ?: emptyList()
            signatureItems + resultTypeItems + bodyItems
          }
        }
        else -> null
      }
      if (itemsList != null) {
        val size = itemsList.size
        for (ind in 0 until size) {
          val item = itemsList[ind]
          if (isInside(offset, item)) {
            if (moveToPlaceholder(editor, offset, item, next)) return
            // With next, a labelled item whose colon ends after the caret keeps the caret in that
            // item and moves it onto its value instead of the neighbour.
            if (shouldStayInCurrent(offset, item, next)) {
              moveToArgument(editor, item)
              return
            }
            val newIndex = ind + shift
            // Wrapping around: remember the candidate and keep looking in the enclosing elements
            if (newIndex == -1) {
              candidate = itemsList[size - 1]
              break
            }
            else if (newIndex == size) {
              candidate = itemsList[0]
              break
            }
            else {
              val newArg = itemsList[newIndex]
              if (!moveToPlaceholder(editor, offset, newArg, next)) moveToArgument(editor, newArg)
            }
            return
          }
        }
      }
      currentElement = currentElement.parent
    }
    if (candidate != null) {
      // The fake offset makes the placeholder search cover the whole candidate: forward from its
      // start, or backward from beyond its end, which picks its last placeholder.
      val fakeOffset = if (next) 0 else Int.MAX_VALUE
      if (!moveToPlaceholder(editor, fakeOffset, candidate, next)) moveToArgument(editor, candidate)
    }
  }

  /**
   * Where a caret stands relative to a function declaration, as used by both the validity check
   * and traversal.
   */
  private enum class OffsetPositionState {
    OUTSIDE_RANGE, INSIDE_BEFORE_CODE_BLOCK, INSIDE_BEFORE_CODE_PLACEHOLDER
  }

  /**
   * Example: for "func f(a: Int) { <#code#> }", a caret after "(" and before the end of the
   * placeholder gives INSIDE_BEFORE_CODE_PLACEHOLDER, and a caret after it gives OUTSIDE_RANGE. A
   * caret at or before the parameter clause's start is also outside.
   */
  private fun offsetPositionState(declaration: SwiftFunctionDeclaration, offset: Int): OffsetPositionState {
    val parameterClause = declaration.parameterClause ?: return OffsetPositionState.OUTSIDE_RANGE
    if (offset <= parameterClause.textRange.startOffset) {
      return OffsetPositionState.OUTSIDE_RANGE
    }

    // The placeholder test runs before the body test, so a caret inside the body but before the
    // placeholder's end still counts as inside.
    getCodePlaceholderAsFirstStatement(declaration)?.let {
      if (offset < it.textRange.endOffset) return OffsetPositionState.INSIDE_BEFORE_CODE_PLACEHOLDER
    }

    val body = declaration.codeBlock ?: return OffsetPositionState.INSIDE_BEFORE_CODE_BLOCK
    val bodyOffset = body.textRange.startOffset
    if (offset < bodyOffset) {
      return OffsetPositionState.INSIDE_BEFORE_CODE_BLOCK
    }

    return OffsetPositionState.OUTSIDE_RANGE
  }


  /**
   * Returns the IDENTIFIER node of a reference expression only when its text is exactly the code
   * placeholder token, and null for any other element.
   */
  private fun getTakeIfCodePlaceholder(element : PsiElement?) : PsiElement? {
    val maybeCodePlaceholder = (element as? SwiftReferenceExpression)?.node?.findChildByType(SwiftParserTypes.IDENTIFIER)
    return if ("<#code#>" == maybeCodePlaceholder?.text) maybeCodePlaceholder.psi else null
  }


  private fun getCodePlaceholderAsFirstStatement(declaration : SwiftFunctionDeclaration) : PsiElement? {
    return declaration.codeBlock?.let {
      SwiftPsiUtil.getFirstStatement(it)?.let { firstStatement ->
        getTakeIfCodePlaceholder(firstStatement)
      }
    }
  }

  /**
   * Example: for item text "f(<#a#>, <#b#>)" at offset 100, next with the caret at 103 starts
   * searching at index 4 and selects 109 to 114. Previous with the caret at 109 keeps the last
   * pair ending at or before index 9 and selects 102 to 107.
   */
  private fun moveToPlaceholder(editor : Editor, offset : Int, element : PsiElement, next : Boolean) : Boolean {
    val text = element.text
    val startOffset = element.textRange.startOffset
    val relativeOffset = offset - startOffset
    // The +1 skips a placeholder that begins exactly at the caret, which is where a placeholder
    // selected by an earlier move leaves the caret.
    var start = if (next) relativeOffset + 1 else 0
    val end = if (next) text.length else relativeOffset
    var textStart = -1
    var textEnd = -1
    while (true) {
      val newStart = text.indexOf("<#", start)
      if (newStart < 0) break
      val newEnd = text.indexOf("#>", newStart)
      // A pair whose closing marker ends after the limit is not used; for the backward search this
      // stops at the first placeholder reaching past the caret.
      if (newEnd < 0 || newEnd + 2 > end) break
      textStart = newStart
      textEnd = newEnd + 2
      if (next) break
      // Backward search keeps scanning so that the last qualifying placeholder before the caret
      // wins.
      start = textEnd
    }
    if (textStart >= 0) {
      editor.caretModel.moveToOffset(startOffset + textStart)
      editor.selectionModel.setSelection(startOffset + textStart, startOffset + textEnd)
      return true
    }
    return false
  }

  /**
   * Widens the item over neighbouring siblings up to a comma or opening parenthesis, and on the
   * right also up to an opening brace. The range end is extended by one so that a caret right
   * after the item still counts as inside it.
   */
  private fun isInside(offset : Int, argument : PsiElement) : Boolean {
    var leftBorder = argument
    while (leftBorder.prevSibling != null) {
      val elementType = SwiftPsiUtil.getElementType(leftBorder.prevSibling)
      if (elementType == SwiftParserTypes.COMMA || elementType == SwiftParserTypes.L_PAREN) break
      leftBorder = leftBorder.prevSibling
    }
    var rightBorder = argument
    while (rightBorder.nextSibling != null) {
      val elementType = SwiftPsiUtil.getElementType(rightBorder.nextSibling)
      if (elementType == SwiftParserTypes.COMMA || elementType == SwiftParserTypes.L_PAREN || elementType == SwiftParserTypes.L_CURLY) break
      rightBorder = rightBorder.nextSibling
    }
    return TextRange(leftBorder.textRange.startOffset, rightBorder.textRange.endOffset + 1).contains(offset)
  }

  private fun shouldStayInCurrent(offset : Int, argument : PsiElement, next : Boolean) : Boolean {
    val colon = getColonNode(argument)
    return next && colon != null && colon.textRange.endOffset > offset
  }

  /**
   * The order is inlined parameters, parenthesized parameters, result type, and then the first
   * body statement, or the sibling after the signature when the body is empty.
   */
  private fun buildItemListFromClosure(signature : SwiftClosureSignature, statementList : List<PsiElement>) : List<PsiElement> {
    val itemList = ArrayList<PsiElement>()
    val inlinedClosureParameterClause = signature.inlinedClosureParameterClause
    inlinedClosureParameterClause?.let { itemList.addAll(inlinedClosureParameterClause.inlinedParameterList) }
    val closureParameterClause = signature.closureParameterClause
    closureParameterClause?.let { itemList.addAll(closureParameterClause.closureParameterList) }
    val functionResult = signature.functionResult
    val resultType = functionResult?.typeElement
    if (resultType != null) itemList.add(resultType)
    if (statementList.isNotEmpty()) itemList.add(statementList[0])
    else itemList.add(signature.nextSibling)
    return itemList
  }

  /**
   * The caret goes to the argument's expression, unwrapping an inout expression, or to a tuple
   * item's pattern. Otherwise it goes to the item's colon or to the item itself, one character
   * further into non-empty whitespace. Any selection is then cleared.
   */
  private fun moveToArgument(editor : Editor, argument : PsiElement) {
    var expression : SwiftPsiElement? = when (argument) {
      is SwiftArgument -> argument.expression
      is SwiftTuplePatternItem -> argument.pattern
      else -> null
    }
    if (expression is SwiftInoutExpression) expression = expression.expression
    val colon = getColonNode(argument)
    val elementToMove = expression ?: colon?.psi ?: argument
    editor.caretModel.moveToOffset(elementToMove.textOffset + if (elementToMove is PsiWhiteSpace && elementToMove.textLength > 0) 1 else 0)
    editor.selectionModel.removeSelection()
  }

  private fun getColonNode(element : PsiElement) = element.node.findChildByType(SwiftParserTypes.COLON)

  /**
   * Returns true when nothing is selected, or when the selection exactly covers one leaf whose
   * text SwiftNameUtil.isTemplate accepts, or when no leaf is found at the selection start.
   */
  private fun hasNoSelection(editor : Editor, file : SwiftFile) : Boolean {
    val selectionModel = editor.selectionModel
    val start = selectionModel.selectionStart
    val end = selectionModel.selectionEnd
    if (start != end) {
      val element = file.findElementAt(start)
      if (element != null) {
        val elementStart = element.textRange.startOffset
        val elementEnd = element.textRange.endOffset
        if (start != elementStart || end != elementEnd || !SwiftNameUtil.isTemplate(element.text)) return false
      }
    }
    return true
  }
}
