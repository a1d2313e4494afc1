/*
 * Adds a member to an Objective-C class symbol that has no attributes, is reported as a foreign
 * element of the Swift language, and is never static.
 */
package com.jetbrains.swift.symbols.ocswift

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbolImpl
import com.jetbrains.swift.SwiftLanguage

@Suppress("DEPRECATION")
class OCSwiftSubscriptFakeSymbol : OCMemberSymbolImpl, OCSwiftSymbol {
    /**
     * The name may be null, and the attribute list passed to the base is always empty.
     */
    constructor(file: VirtualFile?, offset: Long, name: String?, classSymbol: OCClassSymbol)
            : super(file, offset, name, emptyList(), classSymbol)

    @Deprecated("for serialization only")
    constructor() : super()

    override fun getKind(): OCSymbolKind = OCSymbolKind.FOREIGN_ELEMENT

    override fun isStatic(): Boolean = false

    override val language: Language
        get() = SwiftLanguage.INSTANCE

}
