/*
 * Completes Swift callables. Once a function, subscript, enum case or attribute initializer is
 * chosen, it finds the surrounding call context, inserts or replaces the argument list with
 * placeholders, and places the caret or a selection. It also adjusts the number of '?'
 * optional-chaining marks on the qualifier and on the call. findCall builds a CallableContext,
 * getOptionalChainInfo records the qualifier change before any edit, tryInsertingArgumentList
 * rebuilds the arguments, and updateOptionalChaining applies the recorded '?' change last. The
 * five shared instances differ only in four flags, which select the steps that run.
 */
package com.jetbrains.swift.completion.inserthandlers

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.folding.CodeFoldingManager
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Conditions
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.completion.SwiftArgumentPlaceholderBuilder
import com.jetbrains.swift.completion.SwiftCharFilter
import com.jetbrains.swift.completion.extractExpressionFromCasePattern
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftValueBindingPattern
import com.jetbrains.swift.psi.impl.types.countOptionalExpressions
import com.jetbrains.swift.psi.impl.types.isOptionalMember
import com.jetbrains.swift.psi.impl.types.optionalChainingLevelNeeded
import com.jetbrains.swift.psi.impl.types.topmostOptionalChainingExpression
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.psi.impl.types.unwrapOptionalExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.refactoring.rename.objcName.elementAtCaret
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import kotlin.jvm.JvmField

/**
 * Starts from the parent of the token at the completion start. For tagged enum cases, the
 * expression is pulled out of the case pattern. Otherwise a Swift expression is widened to its
 * topmost optional-chaining expression. Returns null when there is no token, no parent, or the
 * parent is not a Swift expression.
 */
fun InsertionContext.findInvokedExpression(isTaggedEnumCase: Boolean = false): SwiftExpression? {
    val elementAt = file.findElementAt(startOffset) ?: return null

    val element = elementAt.parent ?: return null

    return when {
        // foo.|bar => foo
        isTaggedEnumCase -> extractExpressionFromCasePattern(element)
        // foo.bar() |=> foo.bar
        // `foo()?.bar()? |=> foo()?.bar?`
        else -> (element as? SwiftExpression)?.topmostOptionalChainingExpression()
    }
}

/**
 * isReference makes the handler start from the invoked expression and add "()" when needed.
 * isArgumentList enables argument insertion. isTaggedEnum switches to case-pattern bindings and a
 * rename template. isAttributeInitializer adds "()" when the context is a call and uses the
 * replace path for arguments.
 */
class SwiftCallableInsertHandler private constructor(
    private val isReference: Boolean,
    private val isAttributeInitializer: Boolean,
    private val isArgumentList: Boolean,
    private val isTaggedEnum: Boolean
) : InsertHandler<LookupElement> {

  companion object {
    @JvmField
    val FOR_CALL = SwiftCallableInsertHandler(true, false, true, false)

    @JvmField
    val FOR_ARGUMENT_LIST = SwiftCallableInsertHandler(false, false, true, false)

    @JvmField
    val FOR_VALUE_BINDING_ARGUMENT_LIST = SwiftCallableInsertHandler(false, false, true, true)

    /**
     * Argument insertion is off here, so only the qualifier's '?' marks change, plus a popup when
     * '(' or '[' was typed.
     */
    @JvmField
    val FOR_REFERENCE = SwiftCallableInsertHandler(true, false, false, false)

    @JvmField
    val FOR_ATTRIBUTE_INITIALIZER = SwiftCallableInsertHandler(false, true, true, false)
  }

  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    val call = findCall(context) ?: return
    // This is computed before any edit, so the recorded qualifier offset still matches the
    // document.
    val optionalChainInfo = getOptionalChainInfo(call, item)
    if (isArgumentList) {
      // prepare call and insert argument list text before optional chaining is inserted
      // in order to avoid changing offsets
      if (!tryInsertingArgumentList(context, call, item)) return
    }
    val document = context.document
    updateOptionalChaining(document, optionalChainInfo)
    // Without argument insertion, a typed '(' or '[' leaves the caret inside brackets, so a smart
    // completion popup is requested there.
    if (!isArgumentList && (context.completionChar == '(' || context.completionChar == '[')) {
      AutoPopupController.getInstance(context.project).autoPopupMemberLookup(context.editor,
                                                                             CompletionType.SMART,
                                                                             Conditions.alwaysTrue())
    }
  }

  /**
   * The level is how many '?' marks the qualifier must gain (positive) or lose (negative). The
   * offset is where the qualifier ends. With no qualifier the offset is null, and
   * updateOptionalChaining then does nothing.
   */
  private fun getOptionalChainInfo(call: CallableContext, item: LookupElement): OptionalChainInfo {
    val invokedExpression = call.invokedExpression?.let {
      it.unwrapOptionalExpression()
    }
    val qualifierChainingLevel = qualifierChainingLevel(item, invokedExpression)
    val offset = (invokedExpression as? SwiftReferenceExpression)?.qualifier?.textRange?.endOffset
    return OptionalChainInfo(qualifierChainingLevel, offset)
  }

  /**
   * Reference and tagged-enum handlers classify the invoked expression by its parent. The other
   * handlers look for an enclosing call at the caret and fall back to an attribute. A null result
   * makes handleInsert stop without editing.
   */
  private fun findCall(context: InsertionContext): CallableContext? {
    if (isReference || isTaggedEnum) {
      val invokedExpression = context.findInvokedExpression(isTaggedEnum) ?: return null
      return when (val parent = invokedExpression.parent) {
        is SwiftCall<*> -> CallableContext.Call(parent, invokedExpression)
        is SwiftEnumCasePattern -> CallableContext.EnumCasePattern(parent, invokedExpression)
        else -> CallableContext.Reference(invokedExpression)
      }
    }
    // The inner return yields the attribute result, or null, only when no call was found.
    return findElementAtCaret<SwiftCall<*>>(context)?.let { CallableContext.Call(it, it.invokedExpression) }
           ?: return findElementAtCaret<SwiftAttribute>(context)?.let { CallableContext.Attribute(it) }
  }

  private inline fun <reified T : PsiElement> findElementAtCaret(context: InsertionContext): T? {
    // Searches at the character just before the completion start, with strictStart false, so any
    // element containing that character matches. For example, when completing after "foo(" with
    // the start at offset 4, offset 3 is the '(' inside the call.
    return PsiTreeUtil.findElementOfClassAtOffset(context.file, context.startOffset - 1, T::class.java, false)
  }

  /**
   * A Tab completion uses the context as it is. Any other completion char may first add missing
   * parentheses. Returns false when the call cannot be found again after that insertion, which
   * ends handleInsert.
   */
  private fun tryInsertingArgumentList(context: InsertionContext, call: CallableContext, item: LookupElement): Boolean {
    val tailOffset = context.tailOffset
    val currentCall = if (context.completionChar != '\t') {
      ensureArgumentList(call, context, tailOffset) ?: return false
    }
    else {
      call
    }
    updateArgumentList(context, item, currentCall, tailOffset)
    return true
  }

  private fun ensureArgumentList(call: CallableContext, context: InsertionContext, tailOffset: Int): CallableContext? {
    // A reference needs "()" only when its invoked expression does not end exactly at the tail
    // offset. An attribute initializer needs it whenever the context is a Call.
    val needArgsCall = isReference && call.invokedExpression?.let { it.textRange.endOffset != tailOffset } == true
    val needArgsInitializer = isAttributeInitializer && call is CallableContext.Call

    if (needArgsCall || needArgsInitializer) {
      // Insert the argument list.
      // Note: that this operation changes insertion context.
      context.document.insertString(tailOffset, "()")
      // The commit reparses the file, so the new call node can be found below.
      context.commitDocument()
    }

    return if (needArgsCall) {
      // The old tree is stale after the commit, so the invoked expression is looked up again, and
      // its parent must now be a call.
      val invokedExpression = context.findInvokedExpression(isTaggedEnum) ?: return null
      val call = invokedExpression.parent as? SwiftCall<*> ?: run {
        OCLog.LOG.error("arguments are inserted but call expression is still null")
        return null
      }
      CallableContext.Call(call, invokedExpression)
    }
    else {
      call
    }
  }

  private fun updateArgumentList(context: InsertionContext,
                                 item: LookupElement,
                                 call: CallableContext,
                                 tailOffset: Int) {
    val invokedExpression = call.invokedExpression
    // Only items backed by a symbol result get an argument list. Other items return here and leave
    // the text unchanged.
    val symbolResult = (item.`object` as? SwiftSymbolResult<*>)?.asSymbolResult() ?: return
    val argumentListText = buildArgumentListText(isTaggedEnum, call, context, symbolResult) ?: return
    // This is the '?' change needed on the invoked expression itself, applied at its end, which is
    // just before the brackets.
    val parenthesesOptionalInfo = OptionalChainInfo(callChainingLevel(invokedExpression, symbolResult),
                                                    invokedExpression?.textRange?.endOffset)

    // Replace opening and closing brackets/parens
    val argumentListStart = insertArgumentListText(argumentListText, call, symbolResult, parenthesesOptionalInfo,
                                                   tailOffset, isTaggedEnum, context)

    moveCaret(context, argumentListStart, argumentListText)
    // This is the offset just past the closing bracket. For example, a start of 10 and the text
    // "x: Int" (length 6) give 17.
    insertCompletionChar(context, argumentListStart + argumentListText.text.length + 1)
    // This runs after the arguments are placed. Its offset lies before the list, so inserting or
    // deleting '?' only shifts the text after it.
    updateOptionalChaining(context.document, parenthesesOptionalInfo)

    // Case patterns get an inline template, so the bound names can be edited in place.
    if (isTaggedEnum) {
      applyRenameTemplate(context)
    }
  }

  /**
   * Returns the offset where the argument text starts. Plain argument-list handlers keep the typed
   * text and only add a closing bracket. For example, a '(' at start offset 8 puts the list at 9.
   * The other handlers delete any existing list and insert a fresh bracketed one.
   */
  private fun insertArgumentListText(argumentText: SwiftArgumentPlaceholderBuilder.TextWithSelectionOffset,
                                     call: CallableContext,
                                     symbolResult: SwiftSymbolResult<*>,
                                     parenthesesOptionalInfo: OptionalChainInfo,
                                     tailOffset: Int,
                                     isInCaseLabel: Boolean,
                                     context: InsertionContext): Int {
    val isSubscript = symbolResult.symbol is SwiftSubscriptSymbol
    val openingParen = if (isSubscript) '[' else '('
    val closingParen = if (isSubscript) ']' else ')'
    val document = context.document
    if (!isReference && !isAttributeInitializer && !isInCaseLabel) {
      val contents = document.charsSequence
      val currentOffset = context.startOffset
      // Skips an opening bracket that already sits at the start offset.
      val offset = if (currentOffset < contents.length && contents[currentOffset] == openingParen) 1 else 0
      val argumentListStart = currentOffset + offset
      insertClosingBracket(document, argumentListStart + argumentText.text.length, closingParen)
      return argumentListStart
    }
    // Case labels start the list at tailOffset itself. Other handlers start one character later,
    // past the opening bracket.
    val argumentListStart = if (isInCaseLabel) tailOffset else tailOffset + 1
    // An existing argument list is removed before the new one is inserted.

    call.argumentListRange?.let {
      document.deleteString(it.startOffset, it.endOffset)
    }
    // Flushes postponed operations and unblocks the document, so the raw document edits below are
    // allowed.
    PsiDocumentManager.getInstance(context.project).doPostponedOperationsAndUnblockDocument(document)

    // The list is inserted at the end of the invoked expression when that end is known, and
    // otherwise at tailOffset.
    parenthesesOptionalInfo.offset?.let {
      document.insertString(it, openingParen.toString() + argumentText.text + closingParen)
    } ?: document.insertString(tailOffset, openingParen.toString() + argumentText.text + closingParen)
    return argumentListStart
  }

  /**
   * Prepares the symbol's type at the call place, unwraps an optional, and views the result as a
   * function type. Returns null when it is not a function type. Tagged enums build binding text
   * from the items already written. Other handlers pass the existing call arguments.
   */
  private fun buildArgumentListText(isTaggedEnum: Boolean,
                                    call: CallableContext,
                                    context: InsertionContext,
                                    symbolResult: SwiftSymbolResult<*>): SwiftArgumentPlaceholderBuilder.TextWithSelectionOffset? {
    val argumentText: SwiftArgumentPlaceholderBuilder.TextWithSelectionOffset
    val functionType = SwiftTypeUtil.prepareType(symbolResult, null, true, call.place)
                         ?.unwrapOptional().asFunctionType()
                       ?: return null
    argumentText = if (isTaggedEnum) {
      val valueBindingItemList = when (call) {
        is CallableContext.Call -> call.call.argumentList?.argumentList?.map { it.text }
        is CallableContext.EnumCasePattern -> call.enumCasePattern.argumentPattern?.tuplePatternItemList?.map { it.text }
        is CallableContext.Reference -> null
        is CallableContext.Attribute -> null
      }
      // True when the expression sits under a value-binding pattern. A missing expression counts
      // as false.
      val inValueBindingPattern = call.invokedExpression?.let {
        PsiTreeUtil.getParentOfType(it, SwiftValueBindingPattern::class.java, true) != null
      } ?: false
      SwiftArgumentPlaceholderBuilder.getValueBindingPatternListText(functionType, context.project, inValueBindingPattern,
                                                                     valueBindingItemList)
    }
    else {
      SwiftArgumentPlaceholderBuilder.getArgumentListText(functionType, context.project, (call as? CallableContext.Call)?.call?.argumentList)
    }
    return argumentText
  }

  /**
   * Positions the editor on the new case pattern and starts an inline template. Each bound name
   * becomes an editable field prefilled with its current text; a bound name is either the inner
   * pattern of a value binding or a plain identifier. The template ends after the pattern.
   */
  private fun applyRenameTemplate(context: InsertionContext) {
    val element = context.editor.elementAtCaret(context.file) ?: return
    val newCasePattern =
      PsiTreeUtil.getParentOfType(element, SwiftEnumCasePattern::class.java, true) ?: return
    val newEditor =
      SwiftTemplateUtils.positionCursor(context.project,
                                        newCasePattern.containingFile,
                                        newCasePattern) ?: return
    // The document must be unblocked before the template builder reads element ranges.
    PsiDocumentManager.getInstance(context.project).doPostponedOperationsAndUnblockDocument(newEditor.document)
    val templateBuilder = TemplateBuilderImpl(newCasePattern)
    newCasePattern.argumentPattern?.tuplePatternItemList?.mapNotNull {
      when (val element = it.pattern) {
        is SwiftValueBindingPattern -> element.pattern
        is SwiftIdentifierPattern -> element
        else -> null
      }
    }?.forEach { templateBuilder.replaceElement(it, it.text) }
    templateBuilder.setEndVariableAfter(newCasePattern)
    TemplateManager.getInstance(context.project).startTemplate(newEditor, templateBuilder.buildInlineTemplate())
  }

  private fun insertClosingBracket(document: Document, offset: Int, closingParen: Char) {
    // Avoids doubling a closing bracket that is already at the offset.
    if (!(document.textLength > offset && document.text[offset] == closingParen)) {
      document.insertString(offset, closingParen.toString())
    }
  }

  private fun moveCaret(context: InsertionContext, argumentListStart: Int, argumentListText: SwiftArgumentPlaceholderBuilder.TextWithSelectionOffset) {
    val editor: Editor = context.editor
    // An offset of -1 means there is no placeholder to select, so the caret goes just past the
    // closing bracket.
    if (argumentListText.startOffset != -1) {
      editor.selectionModel.setSelection(argumentListStart + argumentListText.startOffset,
                                         argumentListStart + argumentListText.endOffset)
      editor.caretModel.moveToOffset(argumentListStart + argumentListText.startOffset)
      CodeFoldingManager.getInstance(context.project).updateFoldRegions(editor)
    }
    else {
      editor.caretModel.moveToOffset(argumentListStart + argumentListText.text.length + 1)
    }
  }

  /**
   * The second argument receives the offset just past the closing bracket. Optional completion
   * chars are written there by hand. addCompletionChar is turned off so the platform does not add
   * them again. '(' and '[' are dropped because the brackets already exist.
   */
  private fun insertCompletionChar(context: InsertionContext, argumentListStart: Int) {
    if (SwiftCharFilter.isOptionalCompletionChar(context.completionChar)) {
      // Leave a character
      context.addCompletionChar = false
      context.document.insertString(argumentListStart, context.completionChar.toString())
    }
    else if (context.completionChar == '(' || context.completionChar == '[') {
      context.addCompletionChar = false
    }
  }

  /**
   * Returns 0 for non-reference expressions, for items without a symbol result, and for members
   * declared on Optional itself, which need no chaining on their qualifier. Otherwise returns the
   * level the qualifier needs.
   */
  private fun qualifierChainingLevel(item: LookupElement,
                                     reference: SwiftExpression?): Int {
    if (reference !is SwiftReferenceExpression) return 0
    val symbolResult = item.`object` as? SwiftSymbolResult<*> ?: return 0
    val project = reference.project
    if ((symbolResult.symbol as? SwiftMemberSymbol)?.containingTypeSymbol
        ?.hasQualifiedName(SwiftCommonClassNames.swiftOptional, project) == true) return 0
    return reference.qualifier?.let {
      optionalChainingLevelNeeded(it)
    } ?: 0
  }

  /**
   * For an optional member the target is exactly one '?', so the level is 1 minus the '?' marks
   * already counted. With two present, the result is -1 and one is removed. Otherwise the needed
   * level is computed, with subscripts passing a null symbol result.
   */
  private fun callChainingLevel(invokedExpression: SwiftExpression?, symbolResult: SwiftSymbolResult<*>): Int {
    if (invokedExpression == null) return 0
    val memberSymbol = symbolResult.symbol as? SwiftMemberSymbol
    if (memberSymbol != null && memberSymbol.isOptionalMember(invokedExpression)) {
      return 1 - countOptionalExpressions(
        invokedExpression.topmostOptionalChainingExpression())
    }
    return optionalChainingLevelNeeded(invokedExpression,
                                                         if (symbolResult.symbol !is SwiftSubscriptSymbol) symbolResult else null)
  }

  /**
   * A positive level inserts that many '?' marks at the offset. A negative level deletes that many
   * characters ending at the offset; for example, offset 12 with level -2 deletes 10 to 12. A zero
   * level or a null offset changes nothing.
   */
  private fun updateOptionalChaining(document: Document, optionalChainInfo: OptionalChainInfo) {
    val offset = optionalChainInfo.offset ?: return
    val level = optionalChainInfo.level
    when {
      level > 0 -> document.insertString(offset, StringUtil.repeat("?", level))
      level < 0 -> document.deleteString(offset + level, offset)
    }
  }
}
