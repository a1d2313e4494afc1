/*
 * Handles Enter while the caret is on a closure placeholder inside a Swift template. It finds the
 * identifier at the caret, works out a function signature for it, replaces the selection with
 * generated closure text and runs the closure insert handler from the selection start. The
 * signature search prefers types the surrounding code expects and falls back to the type written
 * in the placeholder. When any step finds nothing, Enter falls through to the inherited handling.
 */
package com.jetbrains.swift.editor

import com.intellij.codeInsight.folding.CodeFoldingManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.util.IncorrectOperationException
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.editor.OCSmartCompletionInPlaceholderEnterHandler
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.completion.SwiftClosureCompleter
import com.jetbrains.swift.completion.SwiftCompletionUtil
import com.jetbrains.swift.completion.inserthandlers.SwiftClosureInsertHandler
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType

class SwiftPlaceholderEnterHandler(originalHandler: EditorActionHandler) : OCSmartCompletionInPlaceholderEnterHandler(originalHandler) {

    protected override fun isFileSupported(file: PsiFile): Boolean {
        return file is SwiftFile
    }

    /**
     * Every false return in tryHandleEnter happens before the document is touched, so falling back
     * to super never follows a partial edit.
     */
    public override fun executeWriteAction(editor: Editor, caret: Caret?, dataContext: DataContext) {
        if (!tryHandleEnter(dataContext, editor)) {
            super.executeWriteAction(editor, caret, dataContext)
        }
    }

    /**
     * This requires, in order, a Swift PSI file, a project, an active template at the caret and a
     * placeholder reference. Any missing piece returns false.
     */
    private fun tryHandleEnter(dataContext: DataContext, editor: Editor): Boolean {
        val file = dataContext.getData<PsiFile>(CommonDataKeys.PSI_FILE)
        if (file == null || !isFileSupported(file)) return false

        val project = dataContext.getData<Project>(CommonDataKeys.PROJECT)
        if (project == null) return false

        if (!OCSmartCompletionInPlaceholderEnterHandler.onTemplate(editor, file)) return false

        val placeholder = findPlaceholder(file, editor)
        if (placeholder == null) return false

        return tryInsertingClosure(placeholder, file, project, editor)
    }

    private fun tryInsertingClosure(placeholder: SwiftReferenceExpression, file: PsiFile, project: Project, editor: Editor): Boolean {
        val closureCompleter = SwiftClosureCompleter(placeholder)
        val signature = findBestCandidate(placeholder, closureCompleter)
        if (signature == null) return false
        // The expected-type loop already skips autoclosures, so this case is only logged and
        // insertion still goes ahead.
        if (signature.isAutoclosure) {
            OCLog.LOG.error("candidate cannot be an autoclosure: " + signature.presentableText)
        }
        insertClosureAndStartTemplate(signature, closureCompleter, file, editor, project)
        return true
    }

    private fun insertClosureAndStartTemplate(signature: SwiftFunctionType, closureCompleter: SwiftClosureCompleter, file: PsiFile, editor: Editor, project: Project) {
        val text = closureCompleter.generateClosureInsertText(null, signature, false)

        val selectionStart = editor.getSelectionModel().getSelectionStart()
        val selectionEnd = editor.getSelectionModel().getSelectionEnd()
        val document = editor.getDocument()
        // selectionStart is captured before the replacement because it later anchors the insert
        // handler inside the new closure text.
        document.replaceString(selectionStart, selectionEnd, text)

        // The commit comes before the fold update and doInsert so that both work on PSI that
        // matches the freshly inserted text.
        PsiDocumentManager.getInstance(project).commitDocument(document)
        editor.getSelectionModel().removeSelection()

        CodeFoldingManager.getInstance(project).updateFoldRegions(editor)
        closureCompleter.createInsertHandler(signature).doInsert(file, document, editor, selectionStart)
    }

    // maybe we will be lucky and find the actual signature for the placeholder.
    // if we succeeded, `closureCompleter` will be fed with actual parameter types/names
    // otherwise return a signature that we have in the expression itself
    private fun findBestCandidate(placeholder: SwiftReferenceExpression, closureCompleter: SwiftClosureCompleter): SwiftFunctionType? {
        val context = SwiftContext.of(placeholder)
        val placeholderType = getPlaceholderType(placeholder)

        // Every function-typed candidate is added to the completer even if it does not match. A
        // later match overwrites an earlier one, so with two matching candidates the second is
        // returned.
        var bestCandidate: SwiftFunctionType? = null
        val types = SwiftExpectedTypeProvider.getExpectedTypes(placeholder, true)
        for (info in types) {
            if (info.type.isAutoclosure) continue
            val signature = info.type.asFunctionType()
            if (signature == null) continue
            closureCompleter.addSignature(null, signature)
            if (matches(signature, placeholderType, context)) {
                bestCandidate = signature
            }
        }

        if (bestCandidate != null) {
            return bestCandidate
        }

        // When no expected type matched, the placeholder's own written type is used, and it is
        // also added to the completer.
        if (placeholderType != null) {
            closureCompleter.addSignature(null, placeholderType)
            return placeholderType
        }

        return null
    }

    // candidates that are not fully substituted are also compared by canonical text
    private fun matches(candidate: SwiftFunctionType, placeholderType: SwiftFunctionType?, context: SwiftContext): Boolean {
        // Without a placeholder type nothing can match, so findBestCandidate returns null unless
        // it has a fallback.
        if (placeholderType == null) return false
        // For example, a generic candidate with unsubstituted parameters can fail equalsInContext
        // yet still match when both types print the same canonical text.
        return candidate.equalsInContext(placeholderType, context) || !SwiftSubstitutionUtil.isFullySubstitutedType(candidate) && candidate.getCanonicalText(context.getProject()) == placeholderType.getCanonicalText(context.getProject())
    }

    private fun getPlaceholderType(placeholder: SwiftReferenceExpression): SwiftFunctionType? {
        val text = placeholder.getText()
        val placeholderText = SwiftNameUtil.getTypeTextFromTemplate(text)
        val psiElementFactory = SwiftPsiElementFactory.getInstance(placeholder)

        val typeElement: SwiftTypeElement
        try {
            // Inside a call argument the text is parsed as a parameter type, and elsewhere as a
            // plain type. Text that fails to parse throws, which yields null.
            typeElement = if (placeholder.getParent() is SwiftArgument)
                psiElementFactory.createParameterTypeElement(placeholderText, placeholder)
            else
                psiElementFactory.createTypeElement(placeholderText, placeholder)
        }
        catch (e: IncorrectOperationException) {
            return null
        }

        val type = typeElement.getType()
        return SwiftCompletionUtil.getExpectedClosureSignature(type)
    }

    private fun findPlaceholder(file: PsiFile, editor: Editor): SwiftReferenceExpression? {
        // The element at the caret must be an IDENTIFIER token whose parent is a reference
        // expression. Anything else means the caret is not on a placeholder.
        val elementAt = file.findElementAt(editor.getCaretModel().getOffset())
        if (elementAt != null && SwiftPsiUtil.getElementType(elementAt) == SwiftParserTypes.IDENTIFIER) {
            val referenceExpression = elementAt.getParent()
            if (referenceExpression is SwiftReferenceExpression) {
                return referenceExpression as SwiftReferenceExpression?
            }
        }

        return null
    }

}
