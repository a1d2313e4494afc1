/*
 * Gives a for-in loop accessors over its direct children: the iterated expression, an optional try
 * operator and an await marker. isAsync is derived from the await marker, and addTry inserts a new
 * try operator into the statement.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftForInStatement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftTryKind
import com.jetbrains.swift.psi.SwiftTryOperator

abstract class SwiftForInStatementImpl(node: ASTNode) : SwiftLoopStatementGenImpl(node), SwiftForInStatement {

    override fun getIteratedExpression(): SwiftExpression? {
        return findChildByClass(SwiftExpression::class.java)
    }

    override fun getTry(): SwiftTryOperator? {
        return findChildByType(SwiftParserTypes.TRY_OPERATOR)
    }

    /**
     * Await has no token type of its own here: the first IDENTIFIER child is taken and kept only
     * if its text is exactly await, otherwise the result is null.
     */
    override fun getAwait(): PsiElement? = findChildByType<PsiElement>(SwiftParserTypes.IDENTIFIER)?.takeIf { it.textMatches("await") }

    override fun isAsync(): Boolean = await != null

    override fun addTry(): PsiElement {
        // The new try operator is placed directly after the statement's first child, and the
        // element that addAfter inserted is returned.
        return addAfter(SwiftPsiElementFactory.getInstance(project).createTryOperator(SwiftTryKind.Try), firstChild)
    }
}
