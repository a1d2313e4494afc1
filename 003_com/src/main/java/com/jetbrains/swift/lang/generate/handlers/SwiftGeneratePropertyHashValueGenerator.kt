/*
 * Builds the Swift source of a computed hash property. First comes either a super call or a term
 * for the dynamic type's identity, followed by one hashValue term per chosen property. A single
 * term is returned directly, and several are folded with wrapping multiply and add.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.presentation
import com.jetbrains.swift.psi.impl.types.countExplicitOptionals

class SwiftGeneratePropertyHashValueGenerator(private val propertyName: String, private val propertyTypeText: String) : SwiftGenerateHashValueGenerator {

    override fun generateHashValue(candidate: SwiftGenerateEqualsHashValueElement, shouldHashType: Boolean, hashSpecifiers: EnumSet<SwiftDeclarationSpecifiers>, shouldCallSuperHash: Boolean): String {
        val builder = StringBuilder()
        builder.append(hashSpecifiers.presentation(true))
        builder.append("var $propertyName: $propertyTypeText {\n")
        val hashStrings = ArrayList<String>()
        if (shouldCallSuperHash) {
            // A super call takes precedence, so the type identity term is added only when super is
            // not called.
            hashStrings.add("super.$propertyName")
        } else if (shouldHashType) {
            hashStrings.add("ObjectIdentifier(type(of: self)).hashValue")
        }
        val concat = candidate.properties.map { getHashValueString(it) }
        hashStrings.addAll(concat)
        if (hashStrings.isEmpty()) {
            // With no terms, the body becomes "return 0".
            hashStrings.add("0")
        }
        // For terms a.hashValue and b?.hashValue ?? 0 this emits "var result = a.hashValue", then
        // "result = result &* 31 &+ (b?.hashValue ?? 0)", then "return result".
        if (hashStrings.size == 1) {
            builder.append("return " + hashStrings[0])
        } else {
            var isFirst = true
            for (hashString in hashStrings) {
                if (isFirst) {
                    builder.append("var result = $hashString\n")
                    isFirst = false
                } else {
                    builder.append("result = result &* 31 &+ ")
                    // The parentheses are needed because ?? binds more loosely than &+. Without
                    // them, the whole sum would become the left operand of ??.
                    val isOptional = hashString.endsWith("?? 0")
                    if (isOptional) {
                        builder.append("(")
                    }
                    builder.append(hashString)
                    if (isOptional) {
                        builder.append(")")
                    }

                    builder.append("\n")
                }
            }
            builder.append("return result")
        }
        builder.append("\n}")
        return builder.toString()
    }

    private fun getHashValueString(hashValueString: SwiftVariableSymbol): String {
        val builder = StringBuilder()
        builder.append(SwiftNameUtil.escapeName(hashValueString.name, EscapeKind.nonQualifiedRef))

        // One ? is added per explicit optional level; for example, Int?? gives x??.hashValue ?? 0,
        // while a non-optional type gives a plain x.hashValue.
        val optionalCount = countExplicitOptionals(hashValueString.swiftType)
        for (i in 0 until optionalCount) {
            builder.append("?")
        }
        builder.append(".hashValue")
        if (optionalCount != 0) {
            builder.append(" ?? 0")
        }

        return builder.toString()
    }
}
