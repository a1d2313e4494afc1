/*
 * Base class for Swift intentions that work on one typed element found at the caret. A subclass
 * supplies findTargetElement to narrow the caret element to T, and invoke(project, editor, target)
 * to make the edit. Both isAvailable and invoke find the target again through the same two-step
 * lookup. The displayed text starts as the family name and is reassigned on every isAvailable
 * call, so it follows the last element checked. Edits run inside a write action unless a subclass
 * overrides startInWriteAction to return false.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.FileModificationService
import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.codeInspection.util.IntentionName
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.ReadonlyStatusHandler
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.isSwiftCodeAnalysisAllowed
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier
import com.jetbrains.swift.lang.findTargetElement

abstract class SwiftIntentionAction<T : Any>(
    @PropertyKey(resourceBundle = "messages.SwiftBundle") textKey: String,
    vararg textArguments: Any,
) : IntentionAction {

    /**
     * Built from the bundle key and arguments and read through the supplier on each call; it is
     * also the starting value of text.
     */
    @IntentionName
    @FileModifier.SafeFieldForPreview
    private val familyName: Supplier<@IntentionFamilyName String>
    
    @FileModifier.SafeFieldForPreview
    @IntentionName
    @Volatile
    private var text: Supplier<@IntentionName String>

    init {
        familyName = SwiftBundle.messagePointer(textKey, *textArguments)
        text = familyName
    }

    /**
     * Returns whether this intention wants to be invoked inside a write action.
     */
    override fun startInWriteAction(): Boolean {
        return true
    }

    override fun getFamilyName(): String {
        return familyName.get()
    }

    override fun getText(): String {
        return text.get()
    }

    /**
     * By default this keeps whatever text is current, which is the family name until an override
     * has replaced it.
     */
    @IntentionName
    protected open fun getText(targetElement: T): Supplier<String> {
        return text
    }

    private fun isAllowedOnLibraryFiles(): Boolean = false

    /**
     * Library files are always excluded because isAllowedOnLibraryFiles returns false. The found
     * target is used here only to refresh the text; invoke looks it up again.
     */
    override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
        if (!file.isSwiftCodeAnalysisAllowed(isAllowedOnLibraryFiles())) {
            return false
        }
        val targetElement = findTargetElementAtCaret(file, editor) ?: return false
        text = getText(targetElement)
        return true
    }

    /**
     * Returns the specific element the action would operate on (if any) given the caret (and perhaps the file)
     */
    protected fun findTargetElementAtCaret(file: PsiFile, editor: Editor): T? {
        // Two steps: first the broad element under the caret, then the subclass narrows it to T. A
        // null at either step means there is no target.
        return findElementAtCaret(file, editor)?.let { findTargetElement(file, editor, it) }
    }

    /**
     * Returns the best matched element to point at by caret
     */
    protected open fun findElementAtCaret(file: PsiFile, editor: Editor): PsiElement? {
        // Delegates to the top-level findTargetElement(editor, file), not to the three-argument
        // abstract member of this class.
        return findTargetElement(editor, file)
    }

    protected abstract fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): T?

    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
        // The caret may have moved since isAvailable, so the target is found again, and the call
        // ends quietly if it is gone.
        val targetElement = findTargetElementAtCaret(file, editor) ?: return
        if (startInWriteAction()) {
            // A second file can only be made writable in the else branch, so a subclass that names
            // one must also return false from startInWriteAction. This assertion only logs the
            // mismatch, and the edit still runs.
            OCLog.LOG.assertTrue(
                getAdditionalFileToModify(targetElement) == null,
                "Need startInWriteAction() = false for " + this.javaClass.simpleName
            )
            invoke(project, editor, targetElement)
        } else {
            // Stops when the current file cannot be made writable.
            if (!FileModificationService.getInstance().prepareFileForWrite(file)) {
                return
            }
            val additionalFileToModify = getAdditionalFileToModify(targetElement)
            if (additionalFileToModify != null) {
                val virtualFile = additionalFileToModify.virtualFile
                val result = ReadonlyStatusHandler.ensureFilesWritable(project, virtualFile)
                if (!result) return
            }
            // Committing first makes the PSI match every open document before the subclass edits
            // the tree.
            PsiDocumentManager.getInstance(project).commitAllDocuments()
            invoke(project, editor, targetElement)
        }
    }

    /**
     * A non-null result means invoke must also make this file writable; see the check in invoke.
     */
    protected open fun getAdditionalFileToModify(target: T): PsiFile? = null

    /**
     * Invoke the intention on the target element.
     */
    protected abstract operator fun invoke(project: Project, editor: Editor, target: T)

    override fun toString(): String {
        return this.javaClass.simpleName + " " + familyName.get()
    }
}
