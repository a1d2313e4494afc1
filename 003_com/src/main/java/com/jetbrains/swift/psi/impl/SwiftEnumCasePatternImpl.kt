/*
 * Gives an enum case pattern two accessors over its direct children: the reference element that
 * names the case, and the optional tuple pattern of its arguments.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.symbols.SwiftSymbol

abstract class SwiftEnumCasePatternImpl(node: ASTNode) : SwiftPatternGenImpl(node), SwiftEnumCasePattern {

    override fun getReferenceElement(): SwiftReferenceElement<SwiftSymbol>? {
        // Null when no direct child of this class exists; otherwise the first such child is
        // returned.
        return findChildByClass(SwiftReferenceElement::class.java) as? SwiftReferenceElement<SwiftSymbol>
    }

    override fun getArgumentPattern(): SwiftTuplePattern? {
        return findChildByType(SwiftParserTypes.TUPLE_PATTERN)
    }
}
