/*
 * Tells the IDE's usage highlighting whether each use of a Swift symbol reads it, writes it, or
 * both. Only variables, callables and enum cases take part in this. A variable declaration counts
 * as a write when its type info reports an initializer. A reference is judged by its own PSI
 * element, using the assignment and mutation checks from the resolve package.
 */
package com.jetbrains.swift.search

import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.jetbrains.swift.codeinsight.resolve.isAssigned
import com.jetbrains.swift.codeinsight.resolve.isMutated
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol

class SwiftReadWriteAccessDetector : ReadWriteAccessDetector() {
    override fun isReadWriteAccessible(element: PsiElement): Boolean {
        val symbol = element.asSwiftSymbol() ?: return false
        return symbol is SwiftVariableSymbol || symbol is SwiftCallableSymbol || symbol is SwiftEnumCaseSymbol
    }

    override fun isDeclarationWriteAccess(element: PsiElement): Boolean {
        val symbol = element.asSwiftSymbol() ?: return false
        // The comparison with true makes a missing typeInfo count as no initializer, so no write
        // is reported.
        return symbol is SwiftVariableSymbol
            && symbol.typeInfo?.hasInitializer() == true
    }

    override fun getReferenceAccess(referencedElement: PsiElement, reference: PsiReference): ReadWriteAccessDetector.Access {
        return getExpressionAccess(reference.element)
    }

    override fun getExpressionAccess(expression: PsiElement): ReadWriteAccessDetector.Access {
        // A reference whose element is not a Swift expression is always treated as a plain read.
        if (expression !is SwiftExpression) {
            return ReadWriteAccessDetector.Access.Read
        }

        // Assignment is tested first, so an expression that is both assigned and mutated reports
        // Write, not ReadWrite.
        return when {
            expression.isAssigned() -> ReadWriteAccessDetector.Access.Write
            expression.isMutated()  -> ReadWriteAccessDetector.Access.ReadWrite
            else                                      -> ReadWriteAccessDetector.Access.Read
        }
    }

}
