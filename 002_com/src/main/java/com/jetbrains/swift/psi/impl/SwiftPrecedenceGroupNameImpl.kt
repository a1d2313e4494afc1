/*
 * Makes a precedence group name in Swift source into a resolvable reference. The name is the
 * unescaped text of the element's first child, and the reference range spans exactly that child.
 * createSwiftReference builds the reference from that name, the project and the containing virtual
 * file.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPrecedenceGroupName
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol

class SwiftPrecedenceGroupNameImpl(node: ASTNode) : SwiftReferenceElementBase<SwiftPrecedenceGroupSymbol>(node), SwiftPrecedenceGroupName {

    override fun getCanonicalText(): String {
        // Adds a fixed prefix, so this text is a description rather than the bare name.
        return "Precedence Group reference $name"
    }

    override fun createSwiftReference(): SwiftPrecedenceGroupReference {
        return SwiftPrecedenceGroupReference(name, project, SwiftResolveUtil.getVirtualFile(this))
    }

    override fun getNameElement(): PsiElement {
        return firstChild
    }

    override fun getName(): String {
        // The raw child text goes through SwiftNameUtil.unescapeName, so the resolved name can
        // differ from the source text.
        return SwiftNameUtil.unescapeName(getNameElement().text)
    }

    override fun getRangeInElement(): TextRange {
        val identifier = getNameElement()
        // The range is relative to this element. For example, a child at offset 0 with length 5
        // gives the range 0..5.
        return TextRange.from(identifier.startOffsetInParent, identifier.textLength)
    }
}
