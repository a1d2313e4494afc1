/*
 * Renders Swift symbols into a BufferedWriter as sorted, declaration-like text lines. writeSymbols
 * sorts the input, and writeSymbol filters each symbol through shouldPrintSymbol before
 * dispatching it by kind to one of the write methods. Type declarations recurse into their members
 * through a child SymbolWriter that shares the same writer and flag but indents two more spaces.
 * Every type is printed through textForWriting, which drops qualifiers from global type
 * references. Ancestors, generic parameters, requirements and precedence relations are sorted, so
 * the output does not depend on source order.
 */
package com.jetbrains.swift.module.helper

import com.intellij.openapi.progress.ProgressManager
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftQualifiedGlobalTypeReferenceImpl
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObject
import com.jetbrains.swift.psi.types.SwiftTypePresentationBuilder
import com.jetbrains.swift.symbols.SwiftActorSymbol
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftEnumSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftOperatorSymbol
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.SwiftStructSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import java.io.BufferedWriter

/**
 * Helper class for printing symbols in a canonical form that can be processed by humans.
 */
internal class SymbolWriter(
    private val writer: BufferedWriter,
    private val prefix: String,
    private val printInternalSymbols: Boolean
) {
    /**
     * Top-level entry. Nested members do not come back through here; they go through a child
     * writer's writeSymbol.
     */
    fun writeSymbols(symbols: List<SwiftSymbol>) {
        sortedForPrinting(symbols).forEach {
            writeSymbol(it)
        }
    }

    private fun writeSymbol(symbol: SwiftSymbol) {
        // Throws if the current progress indicator was canceled, so a long dump can stop between
        // symbols, including nested ones.
        ProgressManager.checkCanceled()
        if (!shouldPrintSymbol(symbol)) return
        // The first matching branch wins. Any other symbol kind raises AssertionError.
        when (symbol) {
            is SwiftTypeSymbol -> writeTypeDeclaration(symbol)
            is SwiftCallableSymbol -> writeCallableDeclaration(symbol)
            is SwiftVariableSymbol -> writeVariableDeclaration(symbol)
            is SwiftPrecedenceGroupSymbol -> writePrecedenceGroup(symbol)
            is SwiftOperatorSymbol -> writeOperator(symbol)
            else -> throw AssertionError(symbol)
        }
    }

    private fun shouldPrintSymbol(symbol: SwiftSymbol): Boolean {
        // An extension with no raw members is dropped even when printInternalSymbols is true.
        if (symbol is SwiftExtensionSymbol && symbol.rawMembers.isEmpty()) return false

        // With the flag set, every other symbol is printed, including names that start with an
        // underscore.
        if (printInternalSymbols) return true

        val name = symbol.name
        if (name.startsWith("_")) return false

        // An extension is also hidden when its base class reference name is missing or starts with
        // an underscore, e.g. an extension of _Storage.
        if (symbol is SwiftExtensionSymbol) {
            val symbolName = symbol.baseClassType?.referenceName
            if (symbolName == null || symbolName.startsWith("_")) return false
        }

        return true
    }

    private fun writeOperator(symbol: SwiftOperatorSymbol) {
        writer.write(prefix)

        // With prefix "  " and an infix operator named "+", this produces "  infix operator +".
        when (symbol.declarationKind) {
            SwiftDeclarationKind.infixOperator -> writer.write("infix")
            SwiftDeclarationKind.prefixOperator -> writer.write("prefix")
            SwiftDeclarationKind.postfixOperator -> writer.write("postfix")
            else -> throw AssertionError(symbol)
        }

        writer.write(" operator ")
        writer.write(symbol.name)
        writer.write("\n")
    }


    private fun writePrecedenceGroup(symbol: SwiftPrecedenceGroupSymbol) {
        writer.write(prefix)
        writer.write("precedencegroup ")
        writer.write(symbol.name)
        writer.write("{")

        // Each relation is cast to SwiftPrecedenceGroupReference, then sorted and comma-joined.
        // higherThan [B, A] with lowerThan [C] gives "precedencegroup X{A, B : C}".
        writer.write(symbol.higherThan.map { (it as SwiftPrecedenceGroupReference).text }.sorted().joinToString())
        writer.write(" : ")
        writer.write(symbol.lowerThan.map { (it as SwiftPrecedenceGroupReference).text }.sorted().joinToString())

        writer.write("}\n")
    }


    private fun writeCallableDeclaration(symbol: SwiftCallableSymbol) {
        writer.write(prefix)

        // init and subscript write no name; their signature comes only from the declared type text
        // written below.
        when (symbol) {
            is SwiftFunctionSymbol -> {
                writer.write("func ")
                writer.write(symbol.name)
            }
            is SwiftInitializerSymbol -> writer.write("init")
            is SwiftSubscriptSymbol -> writer.write("subscript")
            is SwiftEnumCaseSymbol -> {
                writer.write("case ")
                writer.write(symbol.name)
            }
            else -> throw AssertionError(symbol)
        }

        writeGenericParameters(writer, symbol.genericParameters)
        // The type text follows the name and generic parameters with no separator, so its
        // presentation supplies the parameter list.
        writer.write(symbol.swiftDeclaredType.textForWriting())
        writeRequirements(writer, symbol.requirements)
        writer.write("\n")
    }

    private fun SwiftType.textForWriting(): String {
        // The builder runs in non-canonical mode and replaces each qualified global reference with
        // an unqualified copy before appending it, so qualified names print by their bare text.
        val builder = object : SwiftTypePresentationBuilder() {
            override fun isCanonical() = false

            override fun appendReference(reference: SwiftTypeReference, isQualifier: Boolean) {
                if (reference is SwiftGlobalTypeReference && reference.qualifier != null) {
                    super.appendReference(reference.removeQualifier(), isQualifier)
                } else {
                    super.appendReference(reference, isQualifier)
                }
            }
        }

        // The receiver must be a SwiftTypeObject; any other SwiftType fails this cast.
        return builder.build(this as SwiftTypeObject)
    }

    /**
     * Rebuilds the reference from its text, explicit generic arguments, member context and project
     * file, with no qualifier. Only SwiftQualifiedGlobalTypeReferenceImpl is supported.
     */
    private fun SwiftGlobalTypeReference.removeQualifier() = when (this) {
        is SwiftQualifiedGlobalTypeReferenceImpl -> SwiftTypeReferenceFactory.getInstance().createGlobalTypeReference(
            text,
            explicitGenericArguments,
            memberContext,
            projectFile
        )
        else -> throw AssertionError(this)
    }

    private fun writeVariableDeclaration(symbol: SwiftVariableSymbol) {
        writer.write(prefix)

        // The enum case check comes first, so an enum case prints as "case" and never as let or
        // var.
        when {
            symbol is SwiftEnumCaseSymbol -> writer.write("case ")
            symbol.isLet -> writer.write("let ")
            else -> writer.write("var ")
        }

        writer.write(symbol.name)
        writer.write(": ")
        writer.write(symbol.swiftType.textForWriting())
        writer.write("\n")
    }


    private fun writeTypeDeclaration(symbol: SwiftTypeSymbol) {
        val keyword = when (symbol) {
            is SwiftClassSymbol -> "class"
            is SwiftStructSymbol -> "struct"
            is SwiftEnumSymbol -> "enum"
            is SwiftProtocolSymbol -> "protocol"
            is SwiftExtensionSymbol -> "extension"
            is SwiftTypeAliasSymbol -> "typealias"
            is SwiftAssociatedTypeSymbol -> "associatedtype"
            is SwiftActorSymbol -> "actor"
            else -> throw AssertionError(symbol)
        }

        writer.write(prefix)
        writer.write(keyword)
        writer.write(" ")
        // An extension is written under its extended type's text, not under its own name.
        if (symbol is SwiftExtensionSymbol)
            writer.write(symbol.baseType.textForWriting())
        else
            writer.write(symbol.name)

        writeGenericParameters(writer, symbol.genericParameters)

        if (symbol is SwiftTypeAliasSymbol) {
            writer.write(" = ")
            writer.write(symbol.targetType.textForWriting())
        }

        val rawAncestors = symbol.rawSuperTypes
        if (rawAncestors.isNotEmpty()) {
            // Supertype texts are sorted before joining, so [Hashable, Equatable] prints as ":
            // Equatable, Hashable".
            writer.write(rawAncestors.map { it.textForWriting() }.sorted().joinToString(prefix = ": "))
        }

        // This space is always written, so a declaration without a body ends with a space before
        // its newline.
        writer.write(" ")
        writeRequirements(writer, symbol.genericParametersInfo.requirements)

        // Only kinds whose isDeclarationType is true get a braced member block; all other kinds
        // end on this line.
        if (symbol.declarationKind.isDeclarationType) {
            writer.write(" {\n")

            val members = mutableListOf<SwiftMemberSymbol>()
            // The callback returns true so that processing continues over all values. Every raw
            // member is assumed to be a SwiftMemberSymbol.
            symbol.rawMembers.processAllValues { members.add(it as SwiftMemberSymbol).let { true } }

            // The child writes to the same stream and applies the same filtering, indented two
            // spaces deeper.
            val memberWriter = SymbolWriter(writer, "$prefix  ", printInternalSymbols = printInternalSymbols)
            sortedForPrinting(members).forEach {
                memberWriter.writeSymbol(it)
            }

            // The closing brace uses the parent's prefix, so it lines up with the declaration
            // keyword.
            writer.write(prefix)
            writer.write("}\n")
        } else {
            writer.write("\n")
        }
    }

    private fun writeGenericParameters(writer: BufferedWriter, genericParameters: List<SwiftGenericParameterSymbol>) {
        if (genericParameters.isEmpty()) return
        writer.write(" <")
        // Names are sorted, so declaration order is lost: <U, T> and <T, U> both print as " <T,
        // U>".
        writer.write(genericParameters.map { it.name }.sorted().joinToString())
        writer.write(">")
    }

    private fun writeRequirements(writer: BufferedWriter, requirements: List<SwiftRequirementInfo>) {
        if (requirements.isEmpty()) return
        writer.write(" where ")
        // Each requirement becomes "Target : Expected" for a conformance or "Target == Expected"
        // for a same-type requirement. The strings are then sorted and comma-joined, e.g. " where
        // T : Equatable, T.Element == Int".
        writer.write(requirements.map {
            buildString {
                append(it.targetType.textForWriting())
                when (it.kind) {
                    SwiftRequirementInfo.Kind.conformance -> append(" : ")
                    SwiftRequirementInfo.Kind.sameType -> append(" == ")
                }
                append(it.expectedType.textForWriting())
            }
        }.sorted().joinToString())
    }

    /**
     * Symbols are ordered by declaration kind, then name, then type text. A null swiftType sorts
     * before any non-null text under compareBy.
     */
    private fun sortedForPrinting(symbols: List<SwiftSymbol>) =
        symbols.sortedWith(compareBy({ it.declarationKind }, { it.name }, { it.swiftType?.textForWriting() }))
}
