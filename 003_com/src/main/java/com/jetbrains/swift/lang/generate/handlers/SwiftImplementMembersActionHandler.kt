/*
 * Implements the missing members of the Swift type at the caret. It finds the enclosing type
 * declaration, builds a context from the inherited handler and evaluates it. It then picks the
 * preferred alternatives among the sorted missing candidates and generates them just before the
 * end of the type's definition. It can also count missing members without generating anything, and
 * it suppresses error hints.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.psi.SwiftTypeDeclaration

object SwiftImplementMembersActionHandler : SwiftImplementMethodsHandler() {

    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
        val typeDeclaration = findTypeDeclaration(editor, file) ?: return
        val context = createContext(typeDeclaration, false, true) ?: return
        // A failed evaluation aborts silently, so nothing is generated.
        if (!context.evaluate()) return

        val missingElements = context.pickPreferredAlternatives(context.sortedMissingCandidates).toList()
        generateElements(project, editor, file, context, getCaretPosition(project, editor, context), missingElements)
    }

    override fun getCaretPosition(project: Project, editor: Editor, context: SwiftOverrideImplementContext): Int {
        // The `!!` throws if the symbol's definition cannot be located.
        val element = context.symbol.locateDefinition(project)!!
        // The result is one character before the definition's end, so for a node spanning 100 to
        // 140 the caret goes to 139.
        return element.node.textRange.endOffset - 1
    }

    fun getNumberOfMissingMembers(typeDeclaration: SwiftTypeDeclaration): Int {
        val context = createContext(typeDeclaration, false, true) ?: return 0
        // The evaluation result is ignored here, and the count is read either way.
        context.evaluate()
        return context.missingCandidateCount
    }

    override fun showErrorHint(editor: Editor, message: String?) {
        // Nothing to do.
    }
}
