/*
 * Quick fix that fills in the missing members of the type declaration enclosing the caret. The
 * constructor picks the singular key when count is 1 and the plural key otherwise, and passes
 * count as the message argument. invoke builds an override/implement context for the target's
 * file. Only when that context evaluates true does it insert the context's sorted missing
 * candidates in a write action.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.lang.generate.handlers.SwiftOverrideImplementHandler
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import org.jetbrains.annotations.PropertyKey

class SwiftImplementMembersAction(count: Int)
    : SwiftIntentionAction<SwiftTypeDeclaration>(if (count == 1) keySingular else keyPlural, count) {

    companion object {
        @PropertyKey(resourceBundle = "com.jetbrains.swift.SwiftBundle")
        val keySingular = "intention.implement.members.implement.missing.singular"
        @PropertyKey(resourceBundle = "com.jetbrains.swift.SwiftBundle")
        val keyPlural = "intention.implement.members.implement.missing.plural"
    }

    override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftTypeDeclaration? {
        return PsiTreeUtil.getParentOfType(element, SwiftTypeDeclaration::class.java)
    }

    override fun invoke(project: Project, editor: Editor, target: SwiftTypeDeclaration) {
        val context = SwiftOverrideImplementHandler.createContext(editor, target.containingFile, false, true)
        if (context != null && context.evaluate()) {
            val symbolDefinition = context.symbol.locateDefinition()!!
            // endOffset - 1 is the last character of the symbol's definition, so a definition
            // spanning 100 to 150 gives 149 and insertion lands before that final character; the
            // !! above requires the definition to be locatable.
            val offset = symbolDefinition.node.textRange.endOffset - 1
            SwiftOverrideImplementHandler.overrideOrImplementInWriteAction(project, editor, offset, context, context.sortedMissingCandidates)
        }
    }
}
