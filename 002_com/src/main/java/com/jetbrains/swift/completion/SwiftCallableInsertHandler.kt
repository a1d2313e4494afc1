/*
 * After a callable lookup item is accepted, appends "(...)" with one Xcode-style placeholder per
 * parameter. The symbol's function type is adjusted by the result's substitutor in the context of
 * the completed reference. getArgumentListText builds the text and records where the first
 * placeholder lies, and that range is then selected.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.folding.CodeFoldingManager
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.types.Swift2AutoclosureType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftInoutType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftSymbol

object SwiftCallableInsertHandler : InsertHandler<LookupElement> {
  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    val symbolResult = item.`object` as? SwiftSymbolResult<*> ?: return
    val symbol = symbolResult.symbol as? SwiftSymbol ?: return
    // The parent of the element at the item's start is the reference being completed, used as
    // context for substitution.
    val calledReference = context.file.findElementAt(context.startOffset)?.parent

    val substitutor = symbolResult.getSubstitutor()
    val function = symbol.getSwiftType() as? SwiftFunctionType ?: return
    val substitute = substitutor.substitute(function, calledReference)
    val argumentListText = getArgumentListText(substitute)

    val offset = context.getEditor().getCaretModel().getOffset()
    val document = context.getDocument()
    document.insertString(offset, "(" + argumentListText.text + ")")
    // startOffset stays -1 only when the function has no parameters: "()" is inserted and the
    // caret lands after ')' at offset + 2.
    if (argumentListText.startOffset != -1) {
      // The +1 skips the inserted '(' because the recorded offsets are relative to the text inside
      // the parentheses.
      context.getEditor().getSelectionModel().setSelection(offset + argumentListText.startOffset + 1,
                                                           offset + argumentListText.endOffset + 1)
      context.getEditor().getCaretModel().moveToOffset(offset + argumentListText.startOffset + 1)
      CodeFoldingManager.getInstance(context.project).updateFoldRegions(context.editor)
    }
    else {
      context.getEditor().getCaretModel().moveToOffset(offset + 2)
    }
  }

  /**
   * Example: one parameter labelled x of type Int gives "x: " (length 3), then "<#T##Int##Int#>"
   * (length 15), so startOffset 3 and endOffset 18. Only the first parameter's range is recorded.
   */
  fun getArgumentListText(type: SwiftFunctionType): TextWithSelectionOffset {
    val builder = StringBuilder()
    var first = true
    var startOffset = -1
    var endOffset = -1
    for (item in type.domain.items) {
      if (!first) {
        builder.append(", ")
      }
      val externalName = item.externalName
      if (externalName != null) {
        builder.append(externalName).append(": ")
      }
      val text = getArgumentPlaceholderText(item)

      if (first) {
        startOffset = builder.length
        // Placeholder text is never empty; for inout it starts with '&', which is left outside the
        // selection while endOffset still covers the whole text.
        if (text[0] == '&') {
          startOffset++
        }
        endOffset = builder.length + text.length
      }
      builder.append(text)
      first = false
    }

    return TextWithSelectionOffset(startOffset, endOffset, builder.toString())
  }

  /**
   * Produces "<#T##" + optional "name: " + presentable type + "##" + canonical type + "#>". For
   * inout parameters, '&' goes in front and the inner component type is used.
   */
  fun getArgumentPlaceholderText(parameter: SwiftSequencedType.Item): String {
    val builder = StringBuilder()
    var parameterType = parameter.swiftType
    if (parameterType is SwiftInoutType) {
      builder.append("&")
      parameterType = parameterType.component
    }
    builder.append("<#")
    builder.append("T##")

    if (parameter is SwiftFunctionDomainType.ParameterItem) {
      // The internal name is shown only when no external label was already written before the
      // placeholder.
      if (parameter.externalName == null && parameter.internalName != null) {
        if (parameterType is Swift2AutoclosureType && parameterType.isSwift2Autoclosure) {
          builder.append("@autoclosure ")
        }
        builder.append(parameter.internalName).append(": ")
      }
    }

    builder.append(parameterType.getPresentableText())
    builder.append("##")
    builder.append(parameterType.getCanonicalText())
    builder.append("#>")
    return builder.toString()
  }

  class TextWithSelectionOffset(val startOffset: Int, val endOffset: Int, val text: String)
}
