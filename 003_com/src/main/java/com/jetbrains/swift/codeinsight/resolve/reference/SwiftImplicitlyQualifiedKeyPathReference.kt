/*
 * Resolves the member name of an implicit member expression in a key path whose root type is not
 * written. The candidate roots are inferred from the expected key-path types. The name is first
 * looked up as a property on each root, then as a tuple type item, and both result sets go to the
 * caller's processor.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftResolverProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.codeinsight.resolve.processQualifier
import com.jetbrains.swift.psi.impl.types.inferContainingKeyPathExpectedRoots

class SwiftImplicitlyQualifiedKeyPathReference(place: SwiftImplicitMemberExpression) : SwiftCallableReferenceBase<SwiftImplicitMemberExpression>(place) {
    /**
     * Property matches are delivered before tuple items. A false return from the result processor
     * stops the lookup and is passed back.
     */
    override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
        PsiUtilCore.ensureValid(myRef)
        val name = resultProcessor.getName(this)
        val incompleteCode = resultProcessor.isIncomplete
        val processor = SwiftCallableResolverProcessor<SwiftSymbol>(name,
                place,
                SwiftDeclarationKind.property.asEnumSet(),
                myCallInfo, resultProcessor.checkUpToArgument, resultProcessor.checkTypes)
        // The return value is ignored, since process returns true in every case.
        process(processor, incompleteCode)
        if (!resultProcessor.process(processor.results))
            return false
        // This pass uses a plain resolver processor with access control instead of the callable
        // one, so no call or type checks apply.
        val errorProcessor = SwiftResolverProcessor<SwiftSymbol>(name,
                place,
                SwiftDeclarationKind.tupleTypeItem.asEnumSet(),
                incompleteCode, accessControlContext)
        process(errorProcessor, incompleteCode)
        if (!resultProcessor.process(errorProcessor.results))
            return false

        return true
    }

    private fun process(processor: SwiftAbstractResolverProcessor<SwiftSymbol>, incompleteCode: Boolean): Boolean {
        // Each inferred root type is used as a qualifier. An empty list means neither pass finds
        // anything.
        val expectedKeyPathTypes = myRef.inferContainingKeyPathExpectedRoots(incompleteCode)
        for (context in expectedKeyPathTypes) {
            processQualifier(context, processor, incompleteCode)
        }

        return true
    }

    override fun getText(): String {
        // The name is unescaped before use; an empty string is returned when there is no name
        // element.
        return context.nameElement?.text?.let { SwiftNameUtil.unescapeName(it) } ?: ""
    }
}
