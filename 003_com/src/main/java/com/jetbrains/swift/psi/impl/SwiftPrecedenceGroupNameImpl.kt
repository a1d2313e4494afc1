/*
 * Treats a precedence group name as a reference element. Its reference resolves the name in the
 * element's SwiftContext, and its range within the element covers the first child, which serves as
 * the name element.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference
import com.jetbrains.swift.psi.SwiftPrecedenceGroupName
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol

open class SwiftPrecedenceGroupNameImpl(node: ASTNode) : SwiftReferenceElementBase<SwiftPrecedenceGroupSymbol>(node), SwiftPrecedenceGroupName {
    override fun getCanonicalText(): String {
        return name
    }

    override fun createSwiftReference(): SwiftPrecedenceGroupReference {
        return SwiftPrecedenceGroupReference(name, SwiftContext.of(this))
    }

    override fun getName(): String {
        // The !! throws if the inherited name is null; the canonical text and createSwiftReference
        // both read this name.
        return super<SwiftReferenceElementBase>.getName()!!
    }

    override fun getNameElement(): PsiElement {
        return firstChild
    }

    override fun getRangeInElement(): TextRange {
        // The range is relative to this element: a first child at offset 0 with length 8 gives the
        // range 0 to 8.
        val identifier = nameElement
        return TextRange.from(identifier.startOffsetInParent, identifier.textLength)
    }
}
