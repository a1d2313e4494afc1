/*
 * Resolves an operator name in an operator declaration to operator symbols, with the whole
 * containing file as its scope rather than the element that created it. Resolution first asks
 * SwiftOperatorUtils for a special built-in operator. Only when there is none does it run a
 * SwiftOperatorResolverProcessor through processGlobal. Equality and hashing use the kind, the
 * file and the interned text, so two references for the same operator in the same file work as the
 * same cache key.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftOperatorResolverProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftOperatorSymbol

class SwiftOperatorDeclarationReference(text: String,
                                        private val kind: SwiftDeclarationKind,
                                        context: PsiElement) : SwiftReference<SwiftOperatorSymbol> {
    // Interned so that equals/hashCode can compare by identity
    private val internedText: String = OCNamesInterner.intern(text)
    override fun getText(): String = internedText
    /**
     * The file is captured once at construction, and every later lookup goes through it instead of
     * the original context element, including getContext and getProject.
     */
    private val containingFile: PsiFile = context.containingFile
    override fun getProject(): Project = getContext().project

    override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftOperatorSymbol>): Boolean {
        PsiUtilCore.ensureValid(getContext())
        // The name comes from the result processor, not straight from getText, so the processor
        // decides which spelling is resolved.
        val name = resultProcessor.getName(this)
        val specialOperator = SwiftOperatorUtils.createSpecialOperatorSymbol(name, SwiftContext.of(getContext()))
        // A special operator ends the search early: its single result is handed over and no
        // declarations are scanned.
        if (specialOperator != null) {
            val result = SwiftSymbolResult.create(specialOperator)
            return resultProcessor.process(listOf(result))
        }
        val processor = SwiftOperatorResolverProcessor(name, SwiftPlace.of(containingFile), kind)
        processGlobal(processor, true)
        return resultProcessor.process(processor.results)
    }

    override fun getContext(): PsiElement {
        return containingFile
    }

    override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.GLOBAL_CONTEXT

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        other as SwiftOperatorDeclarationReference
        if (kind != other.kind) {
            return false
        }
        if (containingFile != other.containingFile) {
            return false
        }
        if (text !== other.text) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = kind.hashCode()
        result = 31 * result + containingFile.hashCode()
        result = 31 * result + System.identityHashCode(text)
        return result
    }

}
