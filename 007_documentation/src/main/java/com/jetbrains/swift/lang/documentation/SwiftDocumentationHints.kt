/*
 * Builds HTML headers for Swift documentation hints by appending to a caller-owned StringBuilder
 * through extension functions. Each public append*Hint function writes one kind of declaration,
 * usually in this order: an owner line, attributes, a keyword, the bold name, generics, then type
 * details. The shared helpers appendGenerics, appendSuperTypes, appendAttributes and
 * appendFunctionType render those pieces, and printType HTML-escapes every type text. Nothing
 * clears the builder, so each call adds to whatever it already holds.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.documentation.CidrDocumentationProvider
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.lang.SwiftExpressionTrimRenderer
import com.jetbrains.swift.presentation.Modifiers
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftEnumCase
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftInoutType
import com.jetbrains.swift.psi.types.SwiftSoftType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftPropertySymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.SwiftClassSymbolUtil

fun StringBuilder.appendTypeHint(declaration: SwiftTypeSymbol) {
    appendClassHint(declaration, true)
}

/**
 * Renders a type header such as "class <b>A.B</b>&lt;T&gt;: P, Q". The main hint passes bold =
 * true, while appendContainingClass passes false so the owner line stays plain.
 */
private fun StringBuilder.appendClassHint(declaration: SwiftTypeSymbol, bold: Boolean) {
    appendAttributes(declaration.swiftAttributes)
    append(declaration.declarationKind.descriptiveText).append(" ")
    if (bold) {
        append("<b>")
    }
    append(SwiftClassSymbolUtil.getQualifiedName(declaration, false))
    if (bold) {
        append("</b>")
    }
    appendGenerics(declaration)

    // The raw supertypes appear once, comma-joined after ": ", and the suffix is left out when the
    // list is empty.
    declaration.rawSuperTypes.let { superTypes ->
        if (superTypes.isNotEmpty()) {
            append(": ").append(superTypes.joinToString(", ") { printType(it) })
        }
    }
}

/**
 * A function renders as the owner line, attributes, "func <b>name</b>", generics, the parameter
 * list, the throws text and the return type. An initializer omits the return type.
 */
fun StringBuilder.appendCallableHint(declaration: SwiftCallableSymbol) {
    appendContainingClass(declaration)
    appendAttributes(declaration.swiftAttributes)
    var printReturnType = true
    when (declaration) {
        is SwiftFunctionSymbol -> {
            append("func <b>").append(declaration.name).append("</b>")
        }
        is SwiftInitializerSymbol -> {
            append("<b>").append(declaration.initializerName).append("</b>")
            printReturnType = false
        }
        is SwiftSubscriptSymbol -> {
            append("<b>subscript</b>")
        }
        else -> {
            // Other callable kinds stop here, so only the owner line and the attributes already
            // written remain.
            return
        }
    }
    appendGenerics(declaration)
    appendFunctionType(
            SwiftPresentationUtil.getThrowsText(declaration),
            declaration.swiftDeclaredType,
            printReturnType)
}

fun StringBuilder.appendTypealiasHint(declaration: SwiftTypeAliasSymbol) {
    appendContainingClass(declaration)
    append("typealias <b>").append(declaration.name).append("</b>")
    appendGenerics(declaration)
    // An unresolved target type leaves just the alias name, with no "= ..." part.
    declaration.targetType.let { targetType ->
        if (targetType != SwiftType.UNKNOWN) {
            append(" = ").append(printType(targetType))
        }
    }
}

fun StringBuilder.appendGenericParameterHint(parameter: SwiftGenericParameterSymbol) {
    append("generic parameter <b>").append(parameter.name).append("</b>")
    appendSuperTypes(parameter.superTypes)
}

fun StringBuilder.appendAssociatedTypeHint(element: SwiftAssociatedTypeSymbol) {
    append("associated type <b>").append(element.name).append("</b>")
    appendSuperTypes(element.superTypes)
}

fun StringBuilder.appendVariableHint(symbol: SwiftVariableSymbol) {
    val declarationKind = symbol.declarationKind

    // Only these five kinds produce output. Any other kind returns before anything is appended.
    if (declarationKind != SwiftDeclarationKind.field &&
        declarationKind != SwiftDeclarationKind.globalVariable &&
        declarationKind != SwiftDeclarationKind.localVariable &&
        declarationKind != SwiftDeclarationKind.parameter &&
        declarationKind != SwiftDeclarationKind.inlinedParameter) {
        return
    }

    when (declarationKind) {
        SwiftDeclarationKind.field -> {
            // A field-kind symbol is used as a property so that its owning type can be written
            // above it.
            appendContainingClass(symbol as SwiftPropertySymbol)
        }
    }
    appendAttributes(symbol.swiftAttributes)

    // Parameters get no let/var keyword, because their names are rendered by appendParameterNames
    // or as a bare bold name.
    val parameterLike = declarationKind == SwiftDeclarationKind.parameter ||
            declarationKind == SwiftDeclarationKind.inlinedParameter
    if (!parameterLike) {
        append(if (symbol.isLet) "let " else "var ")
        append("<b>")
        append(symbol.presentableName)
        append("</b>")
    } else if (symbol is SwiftParameterSymbol) {
        appendParameterNames(symbol)
    } else {
        append("<b>")
        append(symbol.presentableName)
        append("</b>")
    }

    val type = symbol.swiftType
    // Unknown types (checked by identity) and soft types are not shown, so no dangling ": " is
    // printed.
    if (type !== SwiftType.UNKNOWN && type !is SwiftSoftType) {
        append(": ")
        append(printType(type))
    }

    // The initializer expression is trimmed by the renderer and HTML-escaped before it is
    // appended.
    symbol.initializer?.let { initializer ->
        append(" = ").append(CidrDocumentationProvider.escapeHTML(SwiftExpressionTrimRenderer.render(initializer)))
    }
    Modifiers(symbol).printAll(this)
}

/**
 * Example: external "with" and internal "count" give "<b>with</b> <i><b>count</b></i>". Matching
 * names print only "<b>x</b>", and a missing external name prints only the italic internal part. A
 * null internal name also counts as different and goes through
 * SwiftNameUtil.notNullizeWithWildcard.
 */
private fun StringBuilder.appendParameterNames(symbol: SwiftParameterSymbol) {
    val nameInfo = symbol.nameInfo
    val outName = nameInfo.externalName
    val inName = nameInfo.internalName
    val outNameExists = outName != null
    val inNameDifferent = inName == null || inName != outName
    if (outNameExists) {
        append("<b>").append(outName).append("</b>")
    }
    if (inNameDifferent) {
        if (outNameExists) {
            append(" ")
        }
        append("<i><b>").append(SwiftNameUtil.notNullizeWithWildcard(inName)).append("</b></i>")
    }
}

/**
 * The raw value and associated values are read from the located PSI definition. If that definition
 * is not a SwiftEnumCase, the hint is just "case <b>name</b>", for example instead of "case
 * <b>point</b>(x: Int, Int)".
 */
fun StringBuilder.appendEnumCaseHint(enumCase: SwiftEnumCaseSymbol, project: Project) {
    appendContainingClass(enumCase)

    append("case <b>").append(enumCase.name).append("</b>")
    val enumCaseElement: PsiElement? = enumCase.locateDefinition(project)
    if (enumCaseElement is SwiftEnumCase) {
        enumCaseElement.rawValueAssignment?.expression?.let { rawValueExpression ->
            append(" = ").append(CidrDocumentationProvider.escapeHTML(SwiftExpressionTrimRenderer.render(rawValueExpression)))
        }
        enumCaseElement.tupleTypeElement?.let { tupleTypeElement ->
            append("(")
            append(tupleTypeElement.items.joinToString(", ") {
                val name = it.name
                // A label is printed only when the tuple item has both a name identifier and a
                // non-null name. Otherwise only the type appears.
                val prefix = if (it.nameIdentifier == null || name == null) "" else "$name: "
                prefix + printType(it.typeElement.type)
            })
            append(")")
        }
    }
}

/**
 * A synthetic member gets an italic "synthesized" line in place of its owner. Either line ends
 * with "<br>", so the declaration starts on a new line. With no containing type, nothing is
 * appended.
 */
fun StringBuilder.appendContainingClass(symbol: SwiftMemberSymbol) {
    if (symbol.isSynthetic) {
        append("<i>synthesized</i>").append("<br>")
    } else {
        symbol.containingTypeSymbol?.let { appendClassHint(it, false); append("<br>") }
    }
}

/**
 * Shows the module name for module files and the plain file name otherwise, as grayed italic text.
 * A symbol with no file adds nothing.
 */
fun StringBuilder.appendContainingFile(symbol: SwiftSymbol) {
    val containingFile = symbol.containingFile ?: return
    val text = if (SwiftModuleUtil.isModuleFile(containingFile))
        SwiftModuleUtil.getModuleName(containingFile) else containingFile.name

    append("<div class='content'>")
    append("<span class='grayed'>")
      append("<i>")
        append(text)
      append("</i>")
    append("</span>")
    append("</div>")
}

fun StringBuilder.appendGenerics(declaration: SwiftGenericOwnerSymbol) {
    val generics = declaration.genericParametersInfo
    if (generics.genericParameters.isEmpty()) {
        return
    }
    // The output is HTML, so the angle brackets are escaped; the result reads like "&lt;T:
    // Hashable where T == U&gt;".
    append(CidrDocumentationProvider.escapeHTML("<"))

    // printed suppresses the separator before the first entry. It is reset so the where-clause
    // list starts without a leading comma.
    var printed = false
    for (genericParameter in generics.genericParameters) {
        if (printed) {
            append(", ")
        }
        printed = true
        append(genericParameter.name)
        val superTypes = genericParameter.rawSuperTypes
        appendSuperTypes(superTypes)
    }

    val requirements = generics.requirements
    if (requirements.isNotEmpty()) {
        append(" where ")
        printed = false
        for (requirement in requirements) {
            if (printed) {
                append(", ")
            }
            printed = true
            append(printType(requirement.targetType))
            // A same-type requirement prints "T == U". Every other requirement kind prints as a
            // conformance, "T: P".
            append(if (requirement.kind == SwiftRequirementInfo.Kind.sameType) " == " else ": ")
            append(printType(requirement.expectedType))
        }
    }
    append(CidrDocumentationProvider.escapeHTML(">"))
}

/**
 * Produces ": A, B", or nothing for an empty list. A comma is added after each type that does not
 * equal the list's last element.
 */
private fun StringBuilder.appendSuperTypes(superTypes: List<SwiftClassType>) {
    if (superTypes.isEmpty()) {
        return
    }
    append(": ")
    val lastSuperType = superTypes.last()
    for (superType in superTypes) {
        append(printType(superType))
        if (superType != lastSuperType) {
            append(", ")
        }
    }
}

private fun StringBuilder.appendAttributes(attributes: SwiftAttributesInfo) {
    for (attribute in attributes.attributes) {
        append('@').append(attribute.name)
        attribute.rawValue?.let { append('(').append(CidrDocumentationProvider.escapeHTML(it)).append(')') }
        append(' ')
    }
    for (specifier in attributes.declarationsSpecifiers) {
        append(specifier.text).append(' ')
    }
}

/**
 * Each parameter prints its external name as "label: ". Without one, it prints the internal name
 * in italics, as in "(<i>x:</i> Int, label: inout String = 0)". An item with neither name shows
 * only its type.
 */
private fun StringBuilder.appendFunctionType(
        throwsText: String,
        type: SwiftFunctionType,
        addReturnType: Boolean) {
    append('(')
    type.domain.let { domainType ->
        domainType.items.let { items ->
            if (items.isNotEmpty()) {
                val lastElement = items.last()
                for (item in items) {
                    val parameterType = item.swiftType
                    // inout is detected from the parameter's type rather than from a modifier, and
                    // the keyword is written before the type text.
                    val isInout = parameterType is SwiftInoutType
                    val name = item.externalName
                    if (StringUtil.isEmpty(name)) {
                        item.internalName.let {
                            if (!it.isNullOrEmpty()) {
                                append("<i>").append(it).append(":</i> ")
                            }
                        }
                    } else {
                        append(name).append(": ")
                    }
                    if (isInout) {
                        append("inout ")
                    }
                    append(printType(parameterType))
                    item.initializer?.let {
                        append(" = ").append(CidrDocumentationProvider.escapeHTML(SwiftExpressionTrimRenderer.render(it)))
                    }
                    // The comma check compares by identity with the last item, so only the final
                    // parameter gets no trailing separator.
                    if (item !== lastElement) {
                        append(", ")
                    }
                }
            }
        }
    }
    append(")")

    // Without a return type, for example for initializers, the throws text follows ")" directly.
    if (!addReturnType) {
        append(throwsText)
    } else {
        // When the result type is itself a function type, its parameter list follows the arrow
        // and the throws text stays with this level, for example "(a: Int) throws -> (b: Int) -> String".
        val image = type.image
        append(throwsText)
        if (image is SwiftFunctionType) {
            append(" -> ")
            // The recursion passes an empty throws text, so the nested function type prints no
            // throws marker.
            appendFunctionType("", image, true)
        } else {
            // Void results are omitted, so a function returning nothing shows no arrow.
            if (!SwiftTypeUtil.equalsToVoid(image)) {
                append(" -> ").append(printType(image))
            }
        }
    }
}

/**
 * All type text passes through this escape, so generic brackets inside types such as Array<Int>
 * come out as HTML entities instead of tags.
 */
internal fun printType(type: SwiftType): String =
        CidrDocumentationProvider.escapeHTML(SwiftPresentationUtil.getTypeText(type))
