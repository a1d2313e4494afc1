/*
 * Presents a Swift type symbol as an Objective-C interface symbol and keeps the Swift symbol
 * alongside. Member lookups run over the eagerly supplied member map first, then over a lazily
 * named collection. The stored Swift supertypes are resolved only on demand, to give the
 * Objective-C superclass and protocol names. A clone made under a type substitution shares the
 * original symbol, the lazy collection and the supertype list with its origin.
 */
package com.jetbrains.swift.symbols.ocswift

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.Processor
import com.intellij.util.asSafely
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbolImpl
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol
import com.jetbrains.cidr.lang.symbols.symtable.OCSimpleLazyNamedSymbolCollection
import com.jetbrains.cidr.lang.types.OCReferenceType
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

open class OCSwiftClassSymbol<Original : SwiftTypeSymbol> : OCInterfaceSymbolImpl, OCSwiftTypeSymbol<Original> {
    override lateinit var originalSymbol: Original

    /**
     * Searched after the eager members in processMembers, and shared with clones rather than
     * copied.
     */
    private lateinit var lazyNamedSymbols: OCSimpleLazyNamedSymbolCollection
    /**
     * Ordered Swift supertypes: only the first is considered as the superclass, while every entry
     * is scanned for protocols.
     */
    private lateinit var superTypes: List<SwiftClassType>

    /**
     * The remaining interface data goes to the base class as empty lists and a reference parsed
     * from empty text. The superclass and protocol names are answered instead by the overrides
     * below, which read superTypes.
     */
    constructor(
        originalSymbol: Original,
        file: VirtualFile?,
        offset: Long,
        name: String,
        attributes: List<String>,
        category: String?,
        members: MostlySingularMultiMap<String, OCMemberSymbol>?,
        lazyNamedSymbols: OCSimpleLazyNamedSymbolCollection,
        superTypes: List<SwiftClassType>
    ) : super(file, offset, name, attributes, category, members, emptyList(), OCReferenceType.fromText(""), emptyList()) {
        this.originalSymbol = originalSymbol
        this.lazyNamedSymbols = lazyNamedSymbols
        this.superTypes = superTypes
    }

    constructor(origin: OCSwiftClassSymbol<Original>, substitution: OCTypeSubstitution) : super(origin, substitution) {
        originalSymbol = origin.originalSymbol
        lazyNamedSymbols = origin.lazyNamedSymbols
        superTypes = origin.superTypes
    }

    override fun cloneWithSubstitution(substitution: OCTypeSubstitution) = OCSwiftClassSymbol(this, substitution)

    /**
     * Leaves every lateinit field unset, so reading originalSymbol, lazyNamedSymbols or superTypes
     * before they are assigned throws UninitializedPropertyAccessException.
     */
    @Deprecated("for serialization only")
    constructor()

    override fun <T : OCMemberSymbol> processMembers(memberName: String?, memberClass: Class<out T>?, processor: Processor<in T>): Boolean {
        // The lazy collection is searched only if the base search returned true, meaning the
        // processor did not ask to stop. A false from either stage is returned as is.
        return if (super.processMembers(memberName, memberClass, processor)) {
            lazyNamedSymbols.process(processor, memberName, memberClass)
        } else {
            false
        }
    }

    override fun getPsiElementClass(): Class<out PsiElement> {
        return SwiftClassDeclaration::class.java
    }

    val allSuperTypeReferenceNames: List<String>
        get() = superTypes.map(SwiftClassType::getReferenceName)

    /**
     * Example: with supertypes [Base, P], where Base resolves to a SwiftClassSymbol, the result is
     * a reference to Base's Objective-C name. An empty list, an unresolved first entry, or a first
     * entry that is not a SwiftClassSymbol falls back to the reference parsed from empty text.
     */
    override fun getSuperType(): OCReferenceType =
        superTypes.firstOrNull()?.resolveClassTypeSymbol().asSafely<SwiftClassSymbol>()?.let {
            OCReferenceType.fromText(it.getObjcName(it.project))
        } ?: OCReferenceType.fromText("")

    override fun getProtocolNames(): List<String> =
        getProtocolNames(superTypes);

    companion object {
        @JvmStatic
        fun getProtocolNames(superTypes: List<SwiftClassType>) =
            superTypes
                .mapNotNull { it.resolveClassTypeSymbol() }
                .filterIsInstance<SwiftProtocolSymbol>()
                .mapNotNull { it.getObjcName(it.project) }
    }

    override fun getLanguage(): Language {
        return SwiftLanguage.INSTANCE
    }
}
