/*
 * Supplies breadcrumb entries for Swift PSI elements. acceptElement decides which elements get a
 * crumb, getElementInfo builds the text and getElementIcon picks the icon. Crumbs cover types,
 * callables, deinitializers, closures, enum cases, aliases, associated types and variables that
 * are global or carry modifiers or a getter. All text passes through ellipsize: a whole label is
 * capped at 50 characters, while qualifiers and single call arguments longer than 15 become a bare
 * "…".
 */
package com.jetbrains.swift.lang

import com.jetbrains.swift.lang.getPresentableText

import com.jetbrains.swift.lang.findTargetPatternInitializer
import com.jetbrains.swift.lang.findTargetVariable

import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.psi.SwiftArgumentListItem
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration
import com.jetbrains.swift.psi.SwiftEnumCase
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVariablesOwner

import javax.swing.Icon

class SwiftBreadcrumbsProvider : BreadcrumbsProvider {

    /**
     * Default cap on breadcrumb text length used by ellipsize.
     */
    private val MAX_LENGTH = 50

    override fun getLanguages() = arrayOf(SwiftLanguage.INSTANCE)

    /**
     * Variables reach the breadcrumbs only through isPropertyOrGlobalVar, which decides whether
     * the declaration, an initializer or an identifier pattern stands for them.
     */
    override fun acceptElement(element: PsiElement) = element is SwiftTypeDeclaration ||
            element is SwiftCallableDeclaration<*> ||
            element is SwiftDeinitializerDeclaration ||
            element is SwiftClosureExpression ||
            element is SwiftEnumCase ||
            element is SwiftTypeAliasDeclaration ||
            element is SwiftAssociatedTypeDeclaration ||
            isPropertyOrGlobalVar(element)

    /**
     * Branch order matters where an element matches several types. Extensions use their
     * presentable text, and closures, enum cases and callables get their own text before the
     * generic SwiftNamedElement branch.
     */
    override fun getElementInfo(element: PsiElement): String {
        return when {
            element is SwiftExtensionDeclaration -> ellipsize(element.getPresentableText(false))
            element is SwiftClosureExpression -> getClosureText(element)
            element is SwiftEnumCase -> getEllipsizedName(element)
            element is SwiftCallableDeclaration<*> -> getCallableText(element)
            element is SwiftNamedElement -> getEllipsizedName(element)
            // acceptElement admits an unnamed variables owner only as a declaration with exactly
            // one variable, so index 0 exists for those elements.
            element is SwiftVariablesOwner -> getEllipsizedName(element.variables[0])
            else -> throw IllegalStateException("Incorrect element: " + element)
        }
    }

    /**
     * Initializers and identifier patterns borrow the icon of their enclosing declaration, and
     * closures get none.
     */
    override fun getElementIcon(element: PsiElement): Icon? = when (element) {
        is SwiftPatternInitializer -> element.parent
        is SwiftIdentifierPattern -> (findTargetPatternInitializer(element))?.parent
        is SwiftClosureExpression -> null
        else -> element
    }?.getIcon(0)

    /**
     * Picks one crumb level per declaration. Take `var a = 1`: it has one variable and one
     * initializer, so the declaration itself is shown. Take `var a = 1, b = 2`: it has two
     * initializers, so each single-variable initializer is shown. Take `var (x, y) = p`: the
     * initializer binds several variables, so the patterns x and y are shown. Each case still
     * requires isGlobalOrWithModifiers.
     */
    private fun isPropertyOrGlobalVar(element: PsiElement): Boolean {
        when {
            element is SwiftVariableDeclaration &&
                    element.variables.size == 1 &&
                    element.patternInitializerList.size == 1 -> return isGlobalOrWithModifiers(element.patternInitializerList[0])
            element is SwiftPatternInitializer -> return if (element.variables.size == 1) {
                val parent = element.parent
                val variableDeclaration: SwiftVariableDeclaration = parent as? SwiftVariableDeclaration ?: return false
                variableDeclaration.patternInitializerList.size != 1 && isGlobalOrWithModifiers(element)
            } else {
                false
            }
            element is SwiftIdentifierPattern -> return findTargetPatternInitializer(element)?.let {
                it.parent is SwiftVariableDeclaration &&
                        isGlobalOrWithModifiers(it) &&
                        it.variables.size != 1
            } ?: false
            else -> return false
        }
    }

    /**
     * Returns false only when there is no implicit getter, no modifier block, and the initializer
     * either binds no variables or its first variable is a local variable. Plain locals are
     * dropped this way. The first variable is cast to SwiftIdentifierPattern.
     */
    private fun isGlobalOrWithModifiers(element: SwiftPatternInitializer) : Boolean {
        return (element.implicitGetterClause == null &&
                element.modifierBlock == null &&
                (element.variables.isEmpty() ||
                        (element.variables[0] as SwiftIdentifierPattern).declarationKind == SwiftDeclarationKind.localVariable))
                .not()
    }

    /**
     * With no qualifier this returns an empty string. A qualifier over 15 characters collapses to
     * "…", giving "….".
     */
    private fun ellipsizedQualifier(element: SwiftReferenceExpression): String {
        val qualifierText = element.qualifier?.text

        return if (qualifierText == null) "" else ellipsize(qualifierText, 15, true) + "."
    }

    /**
     * Builds "name(label:label:)" from each parameter's external label, else its name, else an
     * empty string. For example, `func move(from a: Int, to b: Int)` gives "move(from:to:)". The
     * whole string is then capped at 50 characters.
     */
    private fun getCallableText(element: SwiftCallableDeclaration<*>): String {
        val builder = StringBuilder()
        builder.append(getEllipsizedName(element))
        builder.append('(')
        val parameterClause = element.parameterClause
        if (parameterClause != null) {
            val parameterList = parameterClause.parameterList
            if (parameterList != null) {
                for (parameter in parameterList) {
                    val text = parameter.externalNameIdentifier?.text ?: parameter.name ?: ""
                    builder.append(text)
                    builder.append(":")
                }
            }
        }
        builder.append(')')
        return ellipsize(builder.toString())
    }

    /**
     * A trailing closure on a call through a reference reads like "qualifier.name(arg) {…}". A
     * closure assigned in an initializer reads "target = {…}". Any other closure is just "{…}".
     */
    private fun getClosureText(element: SwiftClosureExpression): String {
        val builder = StringBuilder()
        val parent = element.parent

        if (parent is SwiftTrailingClosureArgument) {
            val call = parent.parent as? SwiftCall<*>
            val functionExpression = call?.invokedExpression
            if (call != null && functionExpression is SwiftReferenceExpression) {
                builder.apply {
                    append(ellipsizedQualifier(functionExpression))
                    append(ellipsize(functionExpression.name!!))
                    append(ellipsizedArguments(call))
                    append(" ")
                }
            }
        } else if (parent is SwiftInitializer && parent.expression == element) {
            val targetVariable = findTargetVariable(element)
            if (targetVariable != null) {
                builder.append(getEllipsizedName(targetVariable)).append(" = ")
            }
        }
        builder.append("{…}")
        return builder.toString()
    }

    /**
     * The argument count decides the text. A missing list gives "", an empty list gives "()", and
     * one argument gives its text or "…" when it is over 15 characters. More arguments give "(…)".
     */
    private fun ellipsizedArguments(call: SwiftCall<*>): String {
        val arguments = call.argumentList?.argumentList
        return when (arguments?.size) {
            null -> ""
            0 -> "()"
            1 -> {
                val text = (arguments[0] as SwiftArgumentListItem).text
                return "(" + ellipsize(text, 15, true) + ")"
            }
            else -> "(…)"
        }
    }

    /**
     * Elements without a name show as a pair of backticks.
     */
    private fun getEllipsizedName(element: SwiftNamedElement) = when {
        element.name != null -> ellipsize(element.name!!)
        else -> "``"
    }

    /**
     * Text within maxLength is returned as is. Longer text becomes a lone "…" when
     * replaceWithEllipsis is set. Otherwise StringUtil shortens it to maxLength, ending in the
     * ellipsis symbol and keeping no suffix.
     */
    private fun ellipsize(text: String,
                          maxLength: Int = MAX_LENGTH,
                          replaceWithEllipsis: Boolean = false): String {
        return when {
            text.length <= maxLength -> text
            replaceWithEllipsis -> "…"
            else -> StringUtil.shortenTextWithEllipsis(text, maxLength, 0, true)
        }
    }

}
