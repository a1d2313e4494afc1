/*
 * Renders a SwiftGenerateInitElement as initializer source text. The header holds the modifiers,
 * the name, the comma-joined parameter signatures and an optional " throws". The body holds the
 * property initializations and, when the element wraps an initializer, a call to it built from all
 * parameter names. Closure-typed parameters taken from properties get an explicit escaping
 * attribute.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftSymbolAttributes
import com.jetbrains.swift.codeinsight.presentation
import com.jetbrains.swift.lang.generate.appendSuperCall
import com.jetbrains.swift.lang.generate.prepareParameterText

class SwiftGenerateInitGenerator : SwiftTypeGenerateAbstractGenerator<SwiftGenerateInitElement> {
    override val declaration: SwiftTypeDeclaration

    constructor(declaration: SwiftTypeDeclaration) {
        this.declaration = declaration
    }

    override fun generateElement(candidate: SwiftGenerateInitElement): String {
        val parameters = candidate.parameterInfo

        val builder = StringBuilder().apply {
            append(candidate.declarationSpecifiers.presentation(true))
            append("${candidate.initializerName}(")
            // Parameters are joined with a bare comma and no space.
            StringUtil.join(parameters, { getParameterSignature(it) }, ",", this)
            append(")")
            if (candidate.isThrows) {
                append(" throws")
            }

            append(" {")
            StringUtil.join(parameters, { it.getPropertyInitialization() }, "\n", this)
            if (candidate.init != null) {
                // The newline separates the property initializations from the call only when at
                // least one parameter comes from a property.
                if (parameters.any { !it.fromSuper }) {
                    append("\n")
                }
                // The names of all parameters are passed here, including property-backed ones.
                this.appendSuperCall(candidate.init, parameters.map { it.name }, declaration.containingFile)
            }
            append("}")
        }

        return builder.toString()
    }

    private fun getParameterSignature(info: SwiftGenerateInitParamInfo): String {
        val t = info.type
        // Parameters from the wrapped initializer keep their type unchanged.
        val type = if (info.fromSuper || t !is SwiftFunctionType) {
            t
        } else {
            makeEscapingExplicit(t)
        }

        return "${prepareParameterText(info.name, SwiftDeclarationKind.initializer)}: ${getTypeText(type)}"
    }

    private fun makeEscapingExplicit(type: SwiftFunctionType): SwiftFunctionType {
        // The function type is rebuilt only when it is escaping but lacks the attribute. Domain,
        // image and asyncThrowsKind are kept, and only ESCAPING is added.
        return if (type.isEscaping && !type.attributes.hasAttribute("escaping")) {
            SwiftTypeFactory.getInstance().createFunctionType(type.domain, type.image, type.asyncThrowsKind, type.attributes + SwiftSymbolAttributes.ESCAPING)
        } else {
            type
        }
    }
}
