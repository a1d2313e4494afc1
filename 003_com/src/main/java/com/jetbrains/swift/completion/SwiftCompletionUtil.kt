/*
 * Builds completion items and their insert behavior for Swift code completion.
 * createSwiftLookupElement picks between subscript and reference lookup elements and decides
 * whether the callable insert handler should add parameters. The parameter-name insert handler
 * edits the document after an argument label is accepted: it adds a colon, adds a space if the
 * code style asks for one, and for an empty argument inserts a selected placeholder. The other
 * helpers format a parameter list as text, unwrap a parameter type to a closure signature, and
 * extend a result set's prefix matcher.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.util.CompletionStyleUtil
import com.intellij.codeInsight.folding.CodeFoldingManager
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftEmptyExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.impl.types.unwrapAutoclosure
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

import kotlin.jvm.JvmStatic

object SwiftCompletionUtil {
    /**
     * Java-facing overload that passes EscapeKind.nonQualifiedRef as the escape kind.
     */
    @JvmStatic
    fun createSwiftLookupElement(symbolResult: SwiftSymbolResult<out SwiftSymbol>,
                                 calledReference: SwiftReferenceElement<*>?,
                                 withCallableInsertHandler: Boolean,
                                 project: Project) =
      createSwiftLookupElement(symbolResult, calledReference, withCallableInsertHandler, EscapeKind.nonQualifiedRef, project)


    fun createSwiftLookupElement(symbolResult: SwiftSymbolResult<out SwiftSymbol>,
                                 calledReference: SwiftReferenceElement<*>?,
                                 withCallableInsertHandler: Boolean, escapeKind: EscapeKind, project: Project): LookupElement {
      // Subscript symbols take their own path, which ignores escapeKind, so the value-binding
      // check below applies only to other symbols.
      if (symbolResult.symbol is SwiftSubscriptSymbol)
        return SwiftSubscriptLookupElement(symbolResult, calledReference, withCallableInsertHandler, project)

      val symbol = symbolResult.symbol
      // A null symbol counts as value binding not allowed, so in that case
      // withCallableInsertHandler alone decides.
      val valueBindingAllowed = if (symbol != null) isValueBindingAllowed(calledReference, symbol) else false
      // no callable insert handler when a value binding is allowed
      val shouldAddParameters =
            withCallableInsertHandler &&
            (!valueBindingAllowed)

      return SwiftReferenceLookupElement(symbolResult, calledReference, shouldAddParameters, escapeKind, project)
    }

    /**
     * Strips an autoclosure wrapper first and then an optional, so a parameter typed as an
     * optional closure still yields its function type; the result may be null.
     */
    @JvmStatic
    fun getExpectedClosureSignature(parameterType: SwiftType): SwiftFunctionType? =
        parameterType.unwrapAutoclosure().unwrapOptional().asFunctionType()

    /**
     * Example: an item with external name x of type Int followed by an unnamed String gives "(x:
     * Int, String)", or "[x: Int, String]" when inBrackets is true; an empty domain gives "()" or
     * "[]".
     */
    @NlsSafe
    fun printFunctionSignature(domain: SwiftFunctionDomainType, inBrackets: Boolean): String {
      val signatureBuffer = StringBuilder()

      signatureBuffer.append(if (inBrackets) "[" else "(")
      for (item in domain.items) {

        item.externalName?.let { externalName ->
          signatureBuffer
            .append(externalName)
            .append(": ")
        }

        signatureBuffer
          .append(item.swiftType.presentableText)
          .append(", ")
      }

      // Each item appends a trailing ", ", so the last two characters are cut off; this is skipped
      // when there are no items, because nothing was appended.
      if (domain.itemCount() > 0) {
        signatureBuffer.setLength(signatureBuffer.length - 2)
      }
      signatureBuffer.append(if (inBrackets) "]" else ")")

      return signatureBuffer.toString()
    }

    /**
     * The returned handler runs after a parameter-name item is accepted and works from the caret
     * position. If the caret is inside an argument that already has a non-empty expression, the
     * caret only moves past the colon and space; otherwise a placeholder for elementItem is
     * inserted and selected so that typing replaces it.
     */
    @JvmStatic
    fun createParameterNameInsertHandler(project: Project, elementItem: SwiftSequencedType.Item?): InsertHandler<LookupElement> {
      return InsertHandler { context: InsertionContext, _: LookupElement ->
        val document = context.document

        run {
          var offsetEnd = context.editor.caretModel.offset
          // Nothing changes when the caret is at the end of the document, because the character
          // after the caret must be read.
          if (offsetEnd >= 0 && offsetEnd < document.textLength) {
            if (document.charsSequence[offsetEnd] != ':') {
              document.insertString(offsetEnd, ":")
            }
            // offsetEnd advances even when a colon was already there, so it always points past the
            // colon.
            offsetEnd++ //skip ':' inserted

            val codeStyleSettings = CompletionStyleUtil.getCodeStyleSettings(context)
            if (codeStyleSettings.SPACE_AFTER_COLON) {
              if (document.charsSequence[offsetEnd] != ' ') {
                document.insertString(offsetEnd, " ")
              }
              offsetEnd++ //skip ' ' inserted
            }
            // The completion character is not appended, since this handler has already inserted
            // the colon.
            context.setAddCompletionChar(false)

            // The document is committed so the PSI tree matches the inserted text before
            // findElementAt looks up the element at the caret.
            PsiDocumentManager.getInstance(context.project).commitDocument(document)
            val element = context.file.findElementAt(context.editor.caretModel.offset)
            val arg = PsiTreeUtil.getParentOfType(element, SwiftArgument::class.java)

            if (arg != null && arg.expression != null && arg.expression !is SwiftEmptyExpression) {
              context.editor.caretModel.moveToOffset(offsetEnd)
            }
            else {
              val placeholderText = SwiftArgumentPlaceholderBuilder.getArgumentPlaceholderText(elementItem!!, project)
              document.insertString(offsetEnd, placeholderText)

              // A placeholder starting with '&' leaves the '&' outside the selection; for example,
              // a placeholder of length 5 inserted at offset 20 selects 21 to 25 and puts the
              // caret at 21.
              val shouldHighlightOnlyType = placeholderText[0] == '&'
              val highlightFrom = offsetEnd + (if (shouldHighlightOnlyType) 1 else 0)
              context.editor.selectionModel.setSelection(highlightFrom, offsetEnd + placeholderText.length)
              context.editor.caretModel.moveToOffset(highlightFrom)

              CodeFoldingManager.getInstance(context.project).updateFoldRegions(context.editor)
            }
          }
        }
      }
    }

    /**
     * Example: an existing matcher prefix "ab" with prefix "x." gives a result set that matches
     * against "x.ab".
     */
    fun prependPrefix(result: CompletionResultSet, prefix: String): CompletionResultSet {
      val oldMatcher = result.prefixMatcher
      return result.withPrefixMatcher(oldMatcher.cloneWithPrefix(prefix + oldMatcher.prefix))
    }
}
