/*
 * Serves as the base for member-extracting intentions. Subclasses report why a target cannot be
 * extracted, and the preview then shows that reason as plain HTML text.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import org.jetbrains.annotations.PropertyKey

abstract class SwiftMemberExtractingIntention<T : Any>(@PropertyKey(resourceBundle = "messages.SwiftBundle") textKey: String) :
    SwiftIntentionAction<T>(textKey) {
    /**
     * Return null or reason why it can not be extracted.
     */
    abstract fun T.getReasonWhyItCanNotBeExtractedOrNull(): ReasonWhyItCannotExtract?

    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
        // When there is no target at the caret, or the subclass returns null as the reason,
        // control falls through to the superclass's default preview.
        findTargetElementAtCaret(file, editor)?.let { target ->
            target.getReasonWhyItCanNotBeExtractedOrNull()?.let {
                return IntentionPreviewInfo.Html(HtmlChunk.text(it.message))
            }
        }
        return super.generatePreview(project, editor, file)
    }
}
