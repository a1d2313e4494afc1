/*
 * Finishes inserting a Swift closure argument chosen in code completion. It finds the closure at
 * the insertion point, may turn it into a trailing closure, and shortens its references. It then
 * re-inserts the closure text as a live template, where parameter names and unresolved generic
 * type names become editable fields. A recursive type visitor first collects the generic type
 * names of the function type that are still unsubstituted. The two template helpers share a set of
 * names that already have a field, so each type name is edited once and its later uses mirror it.
 * When editing ends normally, or the closure has no signature, the caret goes just past the
 * signature.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.HashSet
import com.jetbrains.swift.codeinsight.codestyle.SwiftReferenceAdjuster
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftClosureParameter
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.types.SwiftNonSubstitutedGenericType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor
import com.jetbrains.swift.refactoring.SwiftNameSuggestionManager

/**
 * The parameter position in type.domain must line up with the closure's parameter list, because
 * the helpers index the domain by the parameter index.
 */
class SwiftClosureInsertHandler(val type: SwiftFunctionType) : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement?) {
        val file = context.file
        val document = context.document
        val editor = context.editor
        doInsert(file, document, editor, context.startOffset, context)
    }

    /**
     * The context is optional; without it the tail offset is left unchanged. The method returns
     * without doing anything when the parent of the leaf at startOffset is not a closure
     * expression or the editor has no project.
     */
    fun doInsert(file: PsiFile, document: Document, editor: Editor, startOffset: Int, context: InsertionContext? = null) {
        val element = file.findElementAt(startOffset)
        var closure = element?.parent as? SwiftClosureExpression
        val project = editor.project
        if (closure == null || project == null) return

        // Look for existing argument with closure expression, if possible, convert to tail-closure
        val closureArgument = closure.parent
        if (closureArgument is SwiftArgument) {
            val argumentList = closureArgument.parent
            val call = argumentList.parent
            // Example: in foo(a, { }) the closure is the last argument, it is the only closure and
            // there is no trailing closure, so it is converted; foo({ }, { }) has two closures and
            // is left alone.
            if (argumentList is SwiftParenthesizedArgumentList && call is SwiftCallExpression &&
                shouldConvertToTailClosure(argumentList.argumentList, call, closureArgument)
            ) {
                // The callback records the end offset of the element it receives as the completion
                // tail offset.
                closure = SwiftPsiImplUtil.convertLastClosureArgumentToTailClosure(closure) {
                    context?.tailOffset = it.textRange.endOffset
                    null
                }
            }
        }

        SwiftReferenceAdjuster.shortenReferences(closure)

        // The PSI edits above leave the document blocked; it must be unblocked before deleteString
        // and template insertion change its text.
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document)

        // Names are matched later against the raw text of type references, so only a reference
        // spelled exactly like the canonical text becomes a template field.
        val nonSubstitutedTypes = HashSet<String>()
        type.accept(object: SwiftRecursiveTypeVisitor() {
            override fun visitClassType(type: SwiftClassType?): Boolean {
                (type as? SwiftNonSubstitutedGenericType)?.let {
                    nonSubstitutedTypes.add((it.getCanonicalText()))
                }
                return true
            }
        })

        val closureSignature = closure.closureSignature
        if (closureSignature != null) {
            val builder = TemplateBuilderImpl(closure)
            // Names that already have an editable field; shared by the inlined parameters, the
            // declared parameters and the result type.
            val variables = HashSet<String>()
            addParametersToTemplate(builder, closureSignature.inlinedClosureParameterClause?.inlinedParameterList, nonSubstitutedTypes, variables)
            addParametersToTemplate(builder, closureSignature.closureParameterClause?.closureParameterList, nonSubstitutedTypes, variables)
            addUnsubstitutedTypesToTemplate(builder, closureSignature.functionResult, nonSubstitutedTypes, variables)
            val template = builder.buildTemplate()
            // The template is built from the closure's own text, so the closure is deleted and the
            // template is started at its former start offset to put the same text back with
            // fields.
            editor.caretModel.moveToOffset(closure.textRange.startOffset)
            document.deleteString(closure.textRange.startOffset, closure.textRange.endOffset)
            TemplateManager.getInstance(project).startTemplate(editor, template, object : TemplateEditingAdapter() {
                override fun templateFinished(template: Template?, brokenOff: Boolean) {
                    if (!brokenOff) {
                        PsiDocumentManager.getInstance(project).commitDocument(document)
                        // The document is committed first so the PSI matches the edited text, then
                        // the closure is found from the character just before the caret.
                        val closureExpression = PsiTreeUtil.getParentOfType(file.findElementAt(editor.caretModel.offset - 1), SwiftClosureExpression::class.java)
                        moveToClosureBody(editor, closureExpression)
                    }
                }
            })
        }
        else {
            moveToClosureBody(editor, closure)
        }
    }

    private fun shouldConvertToTailClosure(argumentList: List<SwiftArgument>,
                                           callExpression: SwiftCallExpression,
                                           closureArgument: PsiElement): Boolean {
        val isLastArgument = argumentList.last() == closureArgument
        val closureCount = argumentList.count { it.expression is SwiftClosureExpression }
        val noTailClosure = callExpression.tailClosure == null
        return isLastArgument && closureCount == 1 && noTailClosure
    }

    private fun addParametersToTemplate(builder: TemplateBuilderImpl, parameterList: List<SwiftClosureParameter>?,
                                        nonSubstitutedTypes: Set<String>, variables: MutableSet<String>) {
        if (parameterList != null) {
            parameterList.forEachIndexed { i, item ->
                val expectedType = type.domain[i].swiftType
                // Each name field is named after its index ("0", "1", ...) so later fields can
                // read earlier values through the template state.
                builder.replaceElement(item.nameIdentifier, i.toString(), object : Expression() {
                    override fun calculateResult(context: ExpressionContext?): Result? {
                        // The default value is the first suggested name, so at least one
                        // suggestion must exist.
                        return TextResult(calculateLookupItems(context)[0].lookupString)
                    }

                    override fun calculateQuickResult(context: ExpressionContext?): Result? {
                        return this.calculateResult(context)
                    }

                    override fun calculateLookupItems(context: ExpressionContext?): Array<LookupElement> {
                        // For parameter i this gathers the current values of fields "0" to i-1, so
                        // makeUniqueName returns names that differ from earlier parameters.
                        val usedNames = HashSet<String?>()
                        context?.editor?.let { editor ->
                            TemplateManagerImpl.getTemplateState(editor)?.let { templateState ->
                                for (j in 0 until i) {
                                    usedNames.add(templateState.getVariableValue(j.toString())?.text)
                                }
                            }
                        }

                        // The cast assumes that domain entry i is a parameter item carrying a
                        // symbol.
                        val paramItem = type.domain[i] as SwiftFunctionDomainType.ParameterItem
                        val suggestedNames = SwiftNameSuggestionManager.suggestNames(expectedType, paramItem.symbolResult.symbol)
                        val revisedNames = suggestedNames.map { SwiftNameSuggestionManager.makeUniqueName(it, usedNames) }
                        return revisedNames.map { LookupElementBuilder.create(it) }.toTypedArray()
                    }
                }, true)

                // Generic type references inside this parameter get their fields after its name
                // field.
                addUnsubstitutedTypesToTemplate(builder, item, nonSubstitutedTypes, variables)
            }
        }
    }

    private fun addUnsubstitutedTypesToTemplate(builder: TemplateBuilderImpl, parent: PsiElement?,
                                                nonSubstitutedTypes: Set<String>, variables: MutableSet<String>) {
        if (parent != null) {
            val typeElements = PsiTreeUtil.findChildrenOfType(parent, SwiftReferenceTypeElement::class.java)
            for(typeElement in typeElements) {
                val name = typeElement.text
                // Example: for a closure typed (T, T) -> T, the first T becomes an editable field,
                // and the second T and the result T mirror whatever is typed there.
                if (nonSubstitutedTypes.contains(name)) {
                    if (!variables.contains(name)) {
                        variables.add(name)
                        builder.replaceElement(typeElement, name, ConstantNode(name), true)
                    }
                    else {
                        // A later occurrence depends on the variable with the same name and is not
                        // a stop of its own.
                        builder.replaceElement(typeElement, name, name, false)
                    }
                }
            }
        }
    }

    private fun moveToClosureBody(editor: Editor, closure: SwiftClosureExpression?) {
        closure?.let {
            val elementToMove = it.closureSignature ?: it.firstChild
            // The caret lands one character past the end of the signature, or past the closure's
            // first child when there is no signature.
            val offsetToMove = elementToMove.textRange.endOffset + 1
            editor.caretModel.moveToOffset(offsetToMove)
        }
    }
}
