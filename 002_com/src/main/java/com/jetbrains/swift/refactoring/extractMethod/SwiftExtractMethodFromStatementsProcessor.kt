/*
 * Turns a run of sibling statements, from first to last, into a new function and replaces that run
 * with a call to it. The base processor drives the refactoring, and this subclass supplies the
 * fragment info, the function body, the return type and the call-site text. The body's return
 * statement and the call line are both built from the same out-variable list, so the tuple
 * returned by the function and the names it is assigned to at the call site line up.
 * insertCallStatement removes first..last from the tree, so the body must be collected from those
 * elements before the call is inserted.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.codestyle.SwiftReferenceAdjuster
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl
import com.jetbrains.swift.psi.types.SwiftType

open class SwiftExtractMethodFromStatementsProcessor(
        project: Project,
        editor: Editor,
        version: Version,
        private val first: PsiElement,
        private val last: PsiElement
) : SwiftExtractMethodProcessor(project, editor, version) {

    override fun createCodeFragmentInfo(): SwiftCodeFragmentInfo? = SwiftCodeFragmentInfo.create(first, last)

    /**
     * The body is the selected elements, followed by a return of the out variables when there are
     * any. The return statement is created in the context of first.
     */
    override fun createFunctionBody(extractInfo: SwiftExtractMethodInfo): List<PsiElement> {
        val functionBody = mutableListOf<PsiElement>()
        functionBody.addAll(collectElements(first, last))
        val returnStatementText = createReturnStatementText(extractInfo.outVariablesInfo)
        if (returnStatementText != null) {
            functionBody.add(swiftPsiElementFactory.createStatement(returnStatementText, first))
        }
        return functionBody
    }

    override fun insertCallStatement(extractInfo: SwiftExtractMethodInfo) {
        val callStatements = createCallStatementsText(extractInfo)
        val fragmentParent = first.parent
        var lastInserted: PsiElement? = null

        // Removes everything after first up to and including last, keeping first in place as the
        // anchor for the first insertion. A fragment of one statement skips this step.
        if (first != last) {
            fragmentParent.deleteChildRange(first.nextSibling, last)
        }

        // Statements go in one after another, each after the previous one. first is deleted only
        // once the first statement has been placed after it, so the anchor still exists when it is
        // needed. createCallStatementsText always ends with the call line, so first is always
        // replaced.
        callStatements.forEach {
            val statement = swiftPsiElementFactory.createStatement(it, fragmentParent)
            // Insert statement after first, delete first
            if (lastInserted == null) {
                lastInserted = fragmentParent.addAfter(statement, first)
                first.delete()
            } else {
                lastInserted = fragmentParent.addAfter(statement, lastInserted)
            }

            SwiftReferenceAdjuster.shortenReferences(lastInserted)
        }
    }

    /**
     * No out variables gives Void, one gives that variable's own type, and more gives a tuple of
     * their types in list order. For example, Int and String give the tuple (Int, String).
     */
    override fun getReturnType(extractInfo: SwiftExtractMethodInfo): SwiftType {
        val outVariablesInfo = extractInfo.outVariablesInfo
        if (outVariablesInfo.isEmpty()) {
            return SwiftType.VOID
        } else if (outVariablesInfo.size == 1){
            return outVariablesInfo[0].type
        }

        return SwiftTupleTypeImpl.buildTupleType(outVariablesInfo.map { it.type })
    }

    /**
     * Rejects the fragment as soon as any out variable's type can't be determined, and shows an
     * error. The base checks run only when every type is known.
     */
    override fun checkFragmentInfo(fragmentInfo: SwiftCodeFragmentInfo): Boolean {
        fragmentInfo.createOutVariablesInfo().forEach {
            if (it.type == SwiftType.UNKNOWN) {
                showError(SwiftBundle.message("extract.method.error.cannot.determine.function.result.type"))
                return false
            }
        }
        return super.checkFragmentInfo(fragmentInfo)
    }

    /**
     * Returns null when there are no out variables, so createFunctionBody adds no return
     * statement.
     */
    private fun createReturnStatementText(outVarInfos: List<ExtractMethodOutVariableInfo>): String? {
        if (outVarInfos.isEmpty()) return null

        val lastStatementAppendable = StringBuilder("return ")
        return appendTupleString(lastStatementAppendable, outVarInfos) { it.name }.toString()
    }

    private fun createCallStatementsText(extractInfo: SwiftExtractMethodInfo): List<String> {
        val result = mutableListOf<String>()
        result.addAll(createVariableDeclarationStatements(extractInfo))
        result.add(createPrefix(extractInfo))
        return result
    }

    /**
     * Separate declarations are needed only when the out variables mix let and var, because a
     * single destructuring keyword can't cover both. For example, let a: Int and var b: String
     * become "let a : Int" and "var b : String". createPrefix then writes the assignment with no
     * keyword.
     */
    private fun createVariableDeclarationStatements(extractInfo: SwiftExtractMethodInfo) : List<String> {
        val outVarInfos = extractInfo.outVariablesInfo
        val hasLet = outVarInfos.any { !it.isVar }
        val hasVar = outVarInfos.any { it.isVar }

        // If call statements use 'let' and 'var' prefixes, fill necessary declaration statements
        if (hasLet && hasVar) {
            return outVarInfos.map {
                "${if (it.isVar) "var" else "let"} ${it.name} : ${it.type.canonicalText}"
            }
        }

        return listOf()
    }

    /**
     * Builds the call line in this order: an optional let or var keyword, the tuple of
     * out-variable names, " = ", then "try " if the fragment can throw, then the call itself. For
     * example, all-let out variables and a throwing fragment give "let " + names + " = try " +
     * call. With no out variables, the line is just the optional try and the call.
     */
    private fun createPrefix(extractInfo: SwiftExtractMethodInfo) : String {
        val outVarInfos = extractInfo.outVariablesInfo
        val prefix = StringBuilder()

        if (outVarInfos.isNotEmpty()) {
            val hasLet = outVarInfos.any { !it.isVar }
            val hasVar = outVarInfos.any { it.isVar }

            if (hasLet && !hasVar) { // Has all 'let'
                prefix.append("let ")
            } else if (!hasLet && hasVar) { // Has all 'var'
                prefix.append("var ")
            }

            appendTupleString(prefix, outVarInfos) { it.name }
            prefix.append(" = ")
        }

        if (extractInfo.canThrow) {
            prefix.append("try ")
        }

        prefix.append(createCallExpression(extractInfo, swiftVersion))
        return prefix.toString()
    }
}
