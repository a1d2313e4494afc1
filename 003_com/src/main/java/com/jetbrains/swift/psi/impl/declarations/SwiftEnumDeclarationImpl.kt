/*
 * Backs a Swift enum declaration. It looks up the matching Objective-C enum typedef symbol, lists
 * the case clauses, and inserts new case clauses into the tree. Insertion picks an anchor: the
 * last existing case clause, else the opening brace, else a newly created brace pair. It adds the
 * clause after that anchor and, when the anchor was a case clause, puts a newline between the two.
 */
package com.jetbrains.swift.psi.impl.declarations

import com.intellij.lang.ASTNode
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.Factory
import com.intellij.psi.impl.source.tree.SharedImplUtil
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftEnumCaseClause
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.SwiftTypeDeclarationGenImpl
import com.jetbrains.swift.symbols.ocswift.OCSwiftEnumTypedefSymbol

abstract class SwiftEnumDeclarationImpl(node: ASTNode) : SwiftTypeDeclarationGenImpl(node),
                                                         OCSymbolDeclarator<OCSwiftEnumTypedefSymbol>,
                                                         SwiftEnumDeclaration {
    override fun getSymbol(): OCSwiftEnumTypedefSymbol? = SwiftPsiUtil.findOCSymbol(this, OCSwiftEnumTypedefSymbol::class.java)

    override fun getEnumCaseClauseList() = PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftEnumCaseClause::class.java)

    override fun addEnumCaseClause(enumCaseClause: SwiftEnumCaseClause): SwiftEnumCaseClause {
        // Every leaf this method creates uses this char table, so they share the file's text
        // storage.
        val charTable = SharedImplUtil.findCharTableByTree(node)

        var anchor: ASTNode? = getEnumCaseClauseList().lastOrNull()?.node

        // Without cases, insert right after the '{'
        if (anchor == null) {
            anchor = node.findChildByType(SwiftParserTypes.L_CURLY)

            if (anchor == null) {
                // Couldn't find the '{' - add it
                val element = Factory.createSingleLeafElement(SwiftParserTypes.L_CURLY, "{", charTable, manager)
                // Appended after the current last child. Because '{' becomes the anchor, '}' lands
                // right after it, and the clause is then added after '{', giving '{' clause '}'.
                anchor = addInternal(element, element, node.lastChildNode, false)

                val rightCurly = Factory.createSingleLeafElement(SwiftParserTypes.R_CURLY, "}", charTable, manager)
                addInternal(rightCurly, rightCurly, anchor, false)
            }
        }

        // addAfter returns the element actually inserted, which may differ from the argument, so
        // callers must use this result.
        val result = addAfter(enumCaseClause, anchor?.psi) as SwiftEnumCaseClause

        // If added after another case, separate them with a newline
        if (anchor?.elementType == SwiftParserTypes.ENUM_CASE_CLAUSE) {
            val newline = Factory.createSingleLeafElement(TokenType.WHITE_SPACE, "\n", charTable, manager)
            // Passing true inserts the newline before the new clause, which separates it from the
            // preceding case.
            addInternal(newline, newline, result.node, true)
        }

        return result
    }
}
