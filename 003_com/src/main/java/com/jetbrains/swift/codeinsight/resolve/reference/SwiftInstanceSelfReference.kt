/*
 * Resolves a `self` expression by searching local scope and, outside type declarations, global
 * scope through one resolve session. Only valid results from that session are passed to the
 * caller.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftInstanceSelfReference(expr: SwiftInstanceSelfExpression) : SwiftReferenceImpl(expr) {

    override fun getText(): String {
        return "self"
    }

    override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
        PsiUtilCore.ensureValid(myRef)
        // The cast requires the element to be a SwiftReferenceExpression, or a ClassCastException
        // is thrown.
        val session = SwiftReferenceResolveSession(
                text,
                resultProcessor.incompleteName,
                resultProcessor.checkUpToArgument,
                resultProcessor.checkTypes,
                null,
                myRef as SwiftReferenceExpression,
                myCallInfo
        )
        val place = SwiftResolveUtil.getPsiContext(myRef)
        val containingType = PsiTreeUtil.getParentOfType(place, SwiftTypeDeclaration::class.java)
        // Locals are skipped only inside a type declaration when the expression's grandparent is a
        // delegating initializer call.
        val processLocals = containingType == null || !SwiftPsiUtil.isDelegatingInitCall(myRef.parent.parent);
        if (processLocals && !processLocalSubstituted(place, session))
            return false
        // Global lookup runs only when `self` is outside any type declaration.
        if (containingType == null && !processGlobal(session)) {
            return false
        }
        // Wraps the caller's processor so that results marked invalid are dropped before they
        // reach it.
        val validResultOnlyProcessor = resultProcessor.newResultProcessor { symbols ->
            resultProcessor.process(symbols.filter { it.isValidResult })
        }
        return session.collectResults(validResultOnlyProcessor)
    }
}
