/*
 * Maps a C or Objective-C type to an OmissionTypeName by visiting it. The companion's
 * getOmissionTypeName makes a fresh calculator that holds the resolve context. Pointers,
 * references, deferred types, typedef targets, array elements and generic arguments are visited
 * again with the same instance. Object classes become collections when their last word is Array or
 * Set. Integers are named by their size in bytes, and type kinds with no usable name produce the
 * empty result.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.preprocessor.OCHeaderContextCache
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCGenericParameterSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol
import com.jetbrains.cidr.lang.types.OCArrayType
import com.jetbrains.cidr.lang.types.OCAutoType
import com.jetbrains.cidr.lang.types.OCBlockPointerType
import com.jetbrains.cidr.lang.types.OCBracedInitListType
import com.jetbrains.cidr.lang.types.OCCppReferenceType
import com.jetbrains.cidr.lang.types.OCDeferredType
import com.jetbrains.cidr.lang.types.OCEllipsisType
import com.jetbrains.cidr.lang.types.OCExpansionPackType
import com.jetbrains.cidr.lang.types.OCFunctionType
import com.jetbrains.cidr.lang.types.OCIdType
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCMagicType
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCRealType
import com.jetbrains.cidr.lang.types.OCReferenceType
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.cidr.lang.types.OCStructuredBindingType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCTypeParameterType
import com.jetbrains.cidr.lang.types.OCUnknownType
import com.jetbrains.cidr.lang.types.OCVariadicType
import com.jetbrains.cidr.lang.types.OCVoidType
import com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor
import java.util.EnumSet

class OmissionTypeNameCalculator(val context: OCResolveContext) :
    OCTypeVisitor<OmissionTypeName> {

    override fun visitObjectType(type: OCObjectType): OmissionTypeName {
        // Inside the inline run lambda, each return exits visitObjectType itself.
        return run {
            val className = type.className
            // A class whose last word is not Array or Set keeps its class name and gets no element
            // name.
            if (!isCollectionName(className)) return OmissionTypeName(className)

            val`interface` = type.`interface`
            if (`interface` == null) return OmissionTypeName(className, "Object")

            // For a non-generic collection, the element is the class name with its last word cut
            // off. For example, a 14-character name whose last word is "Array" (5 characters)
            // keeps its first 9 characters.
            if (`interface`.genericParameters.isEmpty()) {
                val length = className.length - getLastWord(className).length
                val elementName = className.substring(0, length)
                return OmissionTypeName(className, elementName)
            }
            // Only the first generic parameter is used. The cast throws if that parameter is not
            // an OCGenericParameterSymbol.
            val parameter: OCTypeParameterSymbol = `interface`.genericParameters[0] as OCGenericParameterSymbol
            val substitution: OCType? = `interface`.substitution.getSubstitutionFor(parameter) as? OCType
            // The substituted argument is visited, and only its Name is kept. With no
            // substitution, the element defaults to "Object".
            val argumentName = (substitution?.accept(this) as OmissionTypeName?)?.Name ?: "Object"
            return OmissionTypeName(className, argumentName)
        }
    }

    override fun visitStructType(type: OCStructType): OmissionTypeName {
        return OmissionTypeName(type.name)
    }

    override fun visitArrayType(type: OCArrayType): OmissionTypeName {
        // The element name comes from visiting the element type, so a C array of BOOL gives
        // "Array" with element "Bool".
        return OmissionTypeName("Array", type.arrayElementType.accept(this).Name)
    }

    /**
     * Pointers are transparent: the result is whatever the pointee produces.
     */
    override fun visitPointerType(type: OCPointerType): OmissionTypeName? {
        return type.refType.accept(this)
    }

    override fun visitBlockPointerType(type: OCBlockPointerType): OmissionTypeName =
        OmissionTypeName("Block", Options = EnumSet.of(OmissionTypeName.OmissionTypeFlags.Function))

    override fun visitCppReferenceType(type: OCCppReferenceType): OmissionTypeName? {
        return type.refType.accept(this)
    }

    override fun visitIdType(type: OCIdType): OmissionTypeName {
        // An id with exactly one protocol takes that protocol's name. With zero or several
        // protocols it falls back to "Object".
        return if (type.allProtocols.size == 1) {
            val protocol = type.allProtocols[0] as OCProtocolSymbol
            OmissionTypeName(protocol.name)
        } else {
            OmissionTypeName("Object")
        }
    }

    override fun visitIntType(type: OCIntType): OmissionTypeName {
        // BOOL and CHAR32 are checked before the size lookup, so they are not named by their
        // width, for example as Int8.
        if (OCIntType.BOOL.equalsWithAliasName(type, context) || OCIntType.BOOL_NATIVE.equalsWithAliasName(
                type,
                context
            )
        )
            return OmissionTypeName("Bool", Options = EnumSet.of(OmissionTypeName.OmissionTypeFlags.Boolean))
        if (type.equals(OCIntType.CHAR32, context))
            return OmissionTypeName("UnicodeScalar")

        val isSigned = type.isSigned
        val file = context.file
        // The header context is computed only when the resolve context has a file; otherwise null
        // is passed to the size query.
        val headerContext = if (file != null) OCHeaderContextCache.calculateHeaderContext(
            file,
            CLanguageKind.C
        ) else null

        // The size in bytes picks the fixed-width name, and isSigned picks the prefix. For
        // example, 4 bytes signed gives "Int32", and 8 bytes unsigned gives "UInt64".
        when (type.getSizeInBytes(file, headerContext, context.project)) {
            1 -> return OmissionTypeName(if (isSigned) "Int8" else "UInt8")

            2 -> return OmissionTypeName(if (isSigned) "Int16" else "UInt16")

            4 -> return OmissionTypeName(if (isSigned) "Int32" else "UInt32")

            8 -> return OmissionTypeName(if (isSigned) "Int64" else "UInt64")

            16 -> return OmissionTypeName(if (isSigned) "Int128" else "UInt128")

            else -> {
                // Any other size is logged as an error, and control falls through to the empty
                // result below.
                OCLog.LOG.error("Unknown size")
            }
        }

        return OmissionTypeName()
    }

    override fun visitRealType(type: OCRealType): OmissionTypeName {
        // Only FLOAT maps to "Float"; every other real type gives "Double".
        if (type.equals(OCRealType.FLOAT, context))
            return OmissionTypeName("Float")
        return OmissionTypeName("Double")
    }

    override fun visitReferenceType(type: OCReferenceType): OmissionTypeName? {
        // Typedef names are special-cased only when the reference resolves to exactly one symbol.
        val symbols = type.reference.resolveToSymbols(context)
        if (symbols.size == 1) {
            val symbol = symbols[0]
            if (symbol.kind === OCSymbolKind.TYPEDEF) {
                // "id" matches but returns nothing, so it falls through to the general resolution
                // below. Unlisted typedefs are named after the type they alias.
                when (symbol.name) {
                    "NSInteger", "NSUInteger", "Class", "CGFloat" -> return OmissionTypeName(symbol.name)
                    "id" -> {}
                    "SEL" -> return OmissionTypeName("Selector")
                    "BOOL" -> return OmissionTypeName("Bool", Options = EnumSet.of(OmissionTypeName.OmissionTypeFlags.Boolean))
                    else -> return symbol.type.accept(this)
                }
            }
        }
        val resolvedType: OCType = type.resolve(context)
        // If resolving returns the same instance, the reference was not resolved further, so the
        // written name is used as is.
        return if (resolvedType === type) {
            OmissionTypeName(type.name)
        } else {
            resolvedType.accept(this)
        }
    }

    override fun visitVoidType(type: OCVoidType): OmissionTypeName {
        return OmissionTypeName("Void")
    }

    override fun visitFunctionType(type: OCFunctionType): OmissionTypeName =
        OmissionTypeName("Function", Options = EnumSet.of(OmissionTypeName.OmissionTypeFlags.Function))

    /**
     * Every visitor from here to visitStructuredBindingType returns the empty result, so these
     * kinds count as having no name.
     */
    override fun visitEllipsisReferenceType(type: OCEllipsisType): OmissionTypeName {
        return OmissionTypeName()
    }

    override fun visitMagicType(type: OCMagicType): OmissionTypeName {
        return OmissionTypeName()
    }

    override fun visitUnknownType(type: OCUnknownType): OmissionTypeName {
        return OmissionTypeName()
    }

    override fun visitTypeParameterType(type: OCTypeParameterType): OmissionTypeName {
        return OmissionTypeName()
    }

    override fun visitAutoType(type: OCAutoType): OmissionTypeName {
        return OmissionTypeName()
    }

    override fun visitVariadicType(type: OCVariadicType): OmissionTypeName {
        return OmissionTypeName()
    }

    override fun visitExpansionPackType(type: OCExpansionPackType): OmissionTypeName {
        return OmissionTypeName()
    }

    override fun visitBracedInitListType(type: OCBracedInitListType): OmissionTypeName {
        return OmissionTypeName()
    }

    override fun visitStructuredBindingType(type: OCStructuredBindingType): OmissionTypeName {
        return OmissionTypeName()
    }

    override fun visitDeferredType(type: OCDeferredType): OmissionTypeName {
        // A deferred type is named after the actual type it stands for in this context.
        return type.getActualType(context).accept(this)
    }

    companion object {
        fun getOmissionTypeName(type: OCType?, context: OCResolveContext): OmissionTypeName {
            // A null type gives the empty result instead of failing.
            if (type == null) return OmissionTypeName()

            return type.accept(OmissionTypeNameCalculator(context))
        }

        fun isCollectionName(@NlsSafe name: String): Boolean {
            val lastWord = getLastWord(name)
            // Only the last word is compared, and case matters: "Array" and "Set" qualify.
            return lastWord == "Array" || lastWord == "Set"
        }
    }
}
