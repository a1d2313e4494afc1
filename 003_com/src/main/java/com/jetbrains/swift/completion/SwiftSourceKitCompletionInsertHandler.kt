/*
 * Inserts a SourceKit completion item into the editor document, choosing a path by the item's
 * bracket state, argument-list flag or function kind. Each path first reshapes the item's source
 * text and then hands it to insertAndSetSelection. Reshaping means trimming subscript brackets,
 * refilling a call's parentheses to match an existing argument list, or appending a missing
 * closing parenthesis. insertAndSetSelection may insert "?" after the qualifier for optional
 * chaining, then replaces the typed range with the text. It puts the caret on, or selects, the
 * leftmost placeholder and reformats what it inserted. Placeholders inside string literals are
 * removed outright rather than selected.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.getElementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.completion.inserthandlers.findInvokedExpression
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftBracketArgumentList
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import org.jetbrains.annotations.TestOnly

object SwiftSourceKitCompletionInsertHandler : InsertHandler<LookupElement> {
  /**
   * Opening delimiters of string literals, tried in this list order: a raw triple quote, then a
   * plain triple quote, then a single quote.
   */
  private val openingSymbols = listOf("#\"\"\"", "\"\"\"", "\"")
  /**
   * Pairs each opening delimiter with its closing one, so the raw triple quote "#\"\"\"" closes
   * with "\"\"\"#".
   */
  private val closingSymbolsMap =
    openingSymbols.zip(listOf("\"\"\"#", "\"\"\"", "\"")).toMap()

  /**
   * The branches are checked in order, so an item with a bracket state takes the bracket path even
   * if it is also a function or an argument list.
   */
  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    // Any other lookup element type throws ClassCastException here.
    val completion = item as SwiftSourceKitCompletionLookupElement
    val sourceText = completion.`object`.sourceText
    when {
      completion.parameters.bracketsState != null -> insertBracketCompletion(context, completion, sourceText)
      completion.isArgumentList -> insertParenthesizedArgumentListCompletion(context, completion, sourceText)
      completion.kind.isFunction -> insertFunctionCallCompletion(context, completion, sourceText)
      else -> insertAndSetSelection(context, completion, sourceText)
    }
  }

  /**
   * Keeps only the text after the first '['. When bracketsState is CLOSED, it also cuts at the
   * last ']', so "[index: Int]" becomes "index: Int".
   */
  private fun insertBracketCompletion(context: InsertionContext,
                                      lookupElement: SwiftSourceKitCompletionLookupElement,
                                      sourceText: String) {
    var cleanSourceText = sourceText

    val openIndex = cleanSourceText.indexOf('[')
    if (openIndex >= 0) {
      cleanSourceText = cleanSourceText.drop(openIndex + 1)
    }

    if (lookupElement.parameters.bracketsState == SwiftSourceKitCompletionContributor.BracketsState.CLOSED) {
      val closeIndex = cleanSourceText.lastIndexOf(']')
      if (closeIndex >= 0) {
        cleanSourceText = cleanSourceText.take(closeIndex)
      }
    }

    insertAndSetSelection(context, lookupElement, cleanSourceText)
  }

  private fun insertFunctionCallCompletion(context: InsertionContext,
                                           lookupElement: SwiftSourceKitCompletionLookupElement,
                                           sourceText: String) {
    // Without an invoked expression there is no existing call to merge with, so the text goes in
    // unchanged.
    val invokedExpression = context.findInvokedExpression()
    if (invokedExpression == null) {
      insertAndSetSelection(context, lookupElement, sourceText)
      return
    }

    // The argument list that is replaced is the sibling right after the call, or after the
    // optional chaining expression wrapping the call when there is one.
    val argumentListToReplace = (invokedExpression.parent as? SwiftCall<*>)?.let {
      it.parent as? SwiftOptionalChainingExpression ?: it
    }?.nextSibling as? SwiftArgumentList

    val updatedArgumentList = SwiftArgumentPlaceholderBuilder.getArgumentListText(lookupElement.item, argumentListToReplace)

    // The range spans the first '(' to the last ')'. It is dropped if either is missing or ')'
    // comes first, leaving the source text as is.
    val range = IntRange(sourceText.indexOf('('), sourceText.lastIndexOf(')')).let {
      if (it.first < 0 || it.last < 0 || it.isEmpty()) null else it
    }

    val newSourceText = range?.let {
      // Only the characters strictly between the parentheses are swapped. With '(' at 3 and ')' at
      // 10 in "foo(a: Int)", replaceRange(4, 10, …) keeps "foo(" and ")".
      sourceText.replaceRange(it.first + 1, it.last, updatedArgumentList.text).toString()
    } ?: sourceText

    // Passing the old argument list as the anchor extends the replaced range to its end, so the
    // existing arguments are overwritten rather than duplicated.
    insertAndSetSelection(context, lookupElement, newSourceText, argumentListToReplace)
  }

  private fun insertParenthesizedArgumentListCompletion(context: InsertionContext,
                                                        lookupElement: SwiftSourceKitCompletionLookupElement,
                                                        sourceText: String) {
    // The first getParentOfType finds the argument list enclosing the caret. The second climbs to
    // the next argument list outside it, and that outer list's end is what gets checked.
    val parentArgumentList = context
      .file
      .findElementAt(context.startOffset)
      ?.let { PsiTreeUtil.getParentOfType(it, SwiftParenthesizedArgumentList::class.java, true) }
      ?.let { PsiTreeUtil.getParentOfType(it, SwiftParenthesizedArgumentList::class.java, true) }

    val newSourceText = parentArgumentList?.lastChild?.let {
      // A ")" is appended only when the outer list does not already end with a right parenthesis.
      // With no outer list, the text is unchanged.
      if (it.getElementType() != SwiftParserTypes.R_PAREN) {
        "$sourceText)"
      }
      else {
        sourceText
      }
    } ?: sourceText

    insertAndSetSelection(context, lookupElement, newSourceText)
  }

  /**
   * The replaced range runs from the completion start to either the anchor's end offset or the
   * context tail offset.
   */
  private fun insertAndSetSelection(context: InsertionContext,
                                    lookupElement: SwiftSourceKitCompletionLookupElement,
                                    sourceText: String,
                                    rightReplaceAnchor: PsiElement? = null) {
    var startInsertOffset = context.startOffset
    var endInsertOffset = rightReplaceAnchor?.textRange?.let { it.startOffset + it.length } ?: context.tailOffset
    var textToInsert = sourceText

    if (lookupElement.item.hasOptionalChaining()) {
      // Offset right after the qualifier where "?" has to be inserted
      val optionalChainingOffset = context.file
        .findElementAt(startInsertOffset)
        ?.let {
          // For subscripts the "?" goes after the subscript's invoked expression. Otherwise it
          // goes after the reference qualifier, but only when the element at the start is the
          // reference's name.
          if (lookupElement.parameters.bracketsState != null) {
            PsiTreeUtil.getParentOfType(it, SwiftBracketArgumentList::class.java, true)
              ?.let { PsiTreeUtil.getParentOfType(it, SwiftSubscriptExpression::class.java, true) }
              ?.invokedExpression
              ?.textRange
              ?.endOffset
          }
          else {
            (it.parent as? SwiftReferenceExpression)?.let { expression ->
              if (it == expression.nameElement) expression.qualifier?.textRange?.endOffset else null
            }
          }
        }

      if (optionalChainingOffset != null) {
        // The "?" lands before the insertion start, so both offsets shift right by one to keep
        // covering the same text.
        context.document.replaceString(optionalChainingOffset, optionalChainingOffset, "?")
        startInsertOffset++
        endInsertOffset++
        textToInsert = textToInsert.withoutOptionalChaining()
      }
      else {
        // With no place found for "?", the start moves left by numBytesToErase so that many extra
        // characters are replaced too.
        startInsertOffset -= lookupElement.item.numBytesToErase.toInt()
      }
    }

    // Placeholder markers are stripped before insertion. The returned range is relative to the
    // start of the stripped text.
    val placeholderRange = textToInsert.processPlaceholders()?.let {
      textToInsert = it.text
      it.firstPlaceholder
    }
    context.document.replaceString(startInsertOffset, endInsertOffset, textToInsert)

    placeholderRange?.let {
      // The range end is inclusive, hence the +1 on the selection end. An empty range from
      // createEmptyRange only places the caret.
      context.editor.caretModel.moveToOffset(startInsertOffset + it.first)

      if (!it.isEmpty()) {
        context.editor.selectionModel.setSelection(startInsertOffset + it.first, startInsertOffset + it.last + 1)
      }
    }

    if (textToInsert.isNotEmpty()) {
      // Reformatting covers the inserted text from one past its start to its end.
      CodeStyleManager.getInstance(context.project).reformatText(context.file, listOf(TextRange(startInsertOffset + 1,
                                                                                                startInsertOffset + textToInsert.length)))
    }
  }

  @TestOnly
  fun testProcessPlaceholders(sourceText: String): Result? {
    return sourceText.processPlaceholders()
  }

  /**
   * Blank text has nothing to process and returns null. Otherwise the result is the leftmost of
   * two positions: the first placeholder removed from a string literal, or the first placeholder
   * found in the literal-stripped text. A tie picks the second.
   */
  private fun String.processPlaceholders(): Result? {
    if (isBlank()) {
      return null
    }

    val withoutPlaceholdersInsideStringResult = removePlaceholdersInsideStringLiterals()

    val textToCheckPlaceholders = withoutPlaceholdersInsideStringResult?.text ?: this
    val placeholderRangeBeforeBrackets = withoutPlaceholdersInsideStringResult?.firstPlaceholder
    val placeholderRangeInBrackets = SwiftSourceKitItemArgumentsExtractor.placeholderRange(textToCheckPlaceholders)
    val placeholderRange = mostLeftRange(placeholderRangeBeforeBrackets, placeholderRangeInBrackets)

    return placeholderRange?.let { Result(it, textToCheckPlaceholders) }
  }

  /**
   * Walks the literals from left to right, removing every placeholder in each. The first removal
   * position is kept as the caret target.
   */
  private fun String.removePlaceholdersInsideStringLiterals(): Result? {
    var firstPlaceholder: IntRange? = null
    var newText = this
    var insideRange = newText.stringLiteralRange(0)
    while (insideRange != null) {
      val lengthBeforeReplacement = newText.length
      val result = newText.removePlaceholders(insideRange)
      if (result != null) {
        newText = result.text
        if (firstPlaceholder == null) {
          firstPlaceholder = result.firstPlaceholder
        }
      }
      val removedCharactersCount = lengthBeforeReplacement - newText.length
      // The next search resumes just past the literal, pulled left by the characters removed. A
      // literal at 5..20 that lost 6 characters resumes at 15.
      val indexForNext = insideRange.last + 1 - removedCharactersCount
      insideRange = newText.stringLiteralRange(indexForNext)
    }
    return firstPlaceholder?.let { Result(it, newText) }
  }

  /**
   * Removes placeholders in the range repeatedly until none is found, and returns an empty range
   * at the first one's start.
   */
  private fun String.removePlaceholders(insideRange: IntRange) : Result? {
    val placeholderRangeOriginal = SwiftSourceKitItemArgumentsExtractor.placeholderRange(this, insideRange) ?: return null
    var placeholderRange = placeholderRangeOriginal
    var newText = this
    var updatedInsideRange = insideRange

    val firstPlaceholderStart = placeholderRange.first

    while (true) {
      newText = newText.removeRange(placeholderRange)

      // Shrinks the range end by the removed length. Removing 8..15 drops last by 8, keeping the
      // literal's closing delimiter inside the range.
      updatedInsideRange = IntRange(updatedInsideRange.first,
                                    updatedInsideRange.last + placeholderRange.first - placeholderRange.last - 1)

      placeholderRange = SwiftSourceKitItemArgumentsExtractor.placeholderRange(newText, updatedInsideRange)
                         ?: return Result.createEmptyRange(firstPlaceholderStart, newText)
    }
  }

  private fun String.stringLiteralRange(startIndex: Int): IntRange? {
    var openingIndex = -1
    // Takes the first delimiter in list order that occurs at or after startIndex, not necessarily
    // the earliest occurrence. The lambda records its index as a side effect.
    val openingSymbol = openingSymbols.firstOrNull { openingIndex = indexOf(it, startIndex); openingIndex >= 0 } ?: return null
    val closingSymbol = closingSymbolsMap.getValue(openingSymbol)
    var closingIndex = indexOf(closingSymbol, openingIndex + 1)
    // Skip escaped quotes inside the literal
    while (isEscapedQuote(closingIndex)) {
      closingIndex = indexOf(closingSymbol, closingIndex + 1)
    }
    // An index of -1 means no closing delimiter was found, so no literal range exists.
    if (closingIndex <= 0) return null

    return IntRange(openingIndex, closingIndex)
  }

  private fun String.isEscapedQuote(quoteIndex: Int): Boolean {
    if (quoteIndex <= 0 || quoteIndex >= length || this[quoteIndex] != '\"') {
      return false
    }

    // A quote is escaped when preceded by an odd number of backslashes
    var notBackslashIndex = quoteIndex - 1
    while (notBackslashIndex >= 0 && this[notBackslashIndex] == '\\') {
      notBackslashIndex--
    }
    // The difference is the backslash count plus one, so an even value means an odd count. In a\"
    // the quote at 2 gives 2-0=2, so it is escaped. In \\" it gives 3-(-1)=4… the quote at 2 gives
    // 2-(-1)=3, so it is not escaped.
    return (quoteIndex - notBackslashIndex) % 2 == 0
  }

  /**
   * Returns whichever range is non-null when only one is, and the earlier-starting range when both
   * are.
   */
  private fun mostLeftRange(range1: IntRange?, range2: IntRange?) = if (range1 == null || range2 == null) {
    range1 ?: range2
  }
  else if (range1.first < range2.first) {
    range1
  }
  else {
    range2
  }

  data class Result(val firstPlaceholder: IntRange, val text: String) {
    companion object {
      fun createEmptyRange(firstPlaceholderIndex: Int, resultText: String): Result {
        // first..first-1 is an empty IntRange. Callers move the caret there without selecting.
        return Result(IntRange(firstPlaceholderIndex, firstPlaceholderIndex - 1), resultText)
      }
    }
  }
}
