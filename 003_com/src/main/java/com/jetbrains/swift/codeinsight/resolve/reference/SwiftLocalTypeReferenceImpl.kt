/*
 * Resolves a Swift type name by first looking for local declarations around the PSI element and
 * then handing over to the inherited resolve of SwiftTypeReferenceImpl, but only when the
 * reference has no qualifier. The resolver processor it builds depends on whether types are
 * checked and whether the reference sits in an attribute position. The private ReferenceInfo
 * passes the same element, generics and qualifier to those processors as call information for
 * something that is never a call. Most of its overrides simply expose the wrapped element, its
 * project and its file to the shared resolve code.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingContext
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftRecursiveAttributeResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftRecursiveTypeResolverProcessor
import com.jetbrains.swift.psi.SwiftGenericArgumentClause
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.asyncThrows.isInAsyncContext
import com.jetbrains.swift.codeinsight.resolve.isPlainReference

/**
 * Type reference that first resolves local symbols around its element and then falls back to the resolve of [SwiftTypeReferenceImpl].
 */
open class SwiftLocalTypeReferenceImpl(
    private val referenceText: String,
    private val element: PsiElement,
    private val qualifierElement: SwiftReferenceElement<*>?,
    private val genericArgumentClause: SwiftGenericArgumentClause?,
    override val placeInfo: SwiftTypeReference.Place
) : SwiftTypeReferenceImpl() {

    /**
     * Built once per reference and handed to every recursive processor made in createProcessor, so
     * all of them see the same place, generics and expected types.
     */
    private val referenceInfo = ReferenceInfo()

    /**
     * Takes every value from the holder, and the non-null assertion on name throws for a holder
     * that has no name.
     */
    @Deprecated("Don't use directly. See SwiftTypeReferenceFactory#createLocalTypeReference")
    constructor(ref: SwiftTypeReferenceHolder<*>) : this(
        ref.name!!, ref, ref.qualifier, ref.genericArgumentClause,
        SwiftBuildingService.getInstance().getPlace(ref)
    )

    @Deprecated("Deprecated in Java")
    override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
        // Fails fast on an invalidated element before any resolve work touches its tree.
        PsiUtilCore.ensureValid(element)
        // Only unqualified names are looked up among local symbols; a qualified reference goes
        // straight to the inherited resolve.
        if (qualifierElement == null) {
            // A false result means the result processor asked to stop, so the inherited resolve is
            // skipped.
            if (!processLocalSymbols(resultProcessor)) return false
        }
        return super.doMultiResolve(resultProcessor)
    }

    /**
     * Collects local matches into a single processor, then delivers them all at once to the result
     * processor.
     */
    private fun processLocalSymbols(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
        val name = resultProcessor.getName(this)
        val processor = createProcessor(name, false, resultProcessor.checkTypes)
        // Both results are stored before they are combined, so the collected results are delivered
        // even when the local walk stopped early.
        val result1 = processLocalRaw(element, processor)
        val result2 = resultProcessor.process(processor.results)
        return result1 && result2
    }

    override fun createProcessor(
        name: String?, acceptMultipleResults: Boolean, checkTypes: Boolean
    ): SwiftAbstractResolverProcessor<SwiftTypeSymbol> {
        // Recursive processors are used only when types are checked, a name is known and the
        // element is not a plain reference type element; any other case falls back to the
        // inherited processor.
        return if (checkTypes && name != null &&
            (element !is SwiftReferenceTypeElement || !element.isPlainReference())
        ) {
            if (placeInfo === Place.attribute || placeInfo === Place.parameterAttribute) {
                // parameterAttribute maps to PARAMETER and attribute maps to OTHER; this line is
                // only reached for these two places.
                val kind = if (placeInfo === Place.parameterAttribute) SwiftAttributeKind.PARAMETER else SwiftAttributeKind.OTHER
                SwiftRecursiveAttributeResolverProcessor(
                    name, kind, SwiftPlace.of(element), referenceInfo, true, acceptMultipleResults
                )
            } else SwiftRecursiveTypeResolverProcessor(
                name, SwiftPlace.of(element), referenceInfo, true, acceptMultipleResults
            )
        } else super.createProcessor(name, acceptMultipleResults, checkTypes)
    }

    /**
     * True only for an unqualified holder that is itself its parent's qualifier, for example the
     * holder of A inside A.B.
     */
    override val isQualifier: Boolean
        get() = qualifierElement == null && element is SwiftTypeReferenceHolder<*> && isQualifier(element)

    private fun isQualifier(holder: SwiftTypeReferenceHolder<*>): Boolean {
        val parent = holder.parent
        // Compares against the parent's qualifier, so a holder that is some other child of a
        // holder does not count.
        return parent is SwiftTypeReferenceHolder<*> && holder == parent.qualifier
    }

    fun printReference(buffer: StringBuilder) {
        SwiftTypeReferenceHolderPrinter(buffer).print(element)
    }

    /**
     * Returns the name text given at construction, not the element's current text.
     */
    override fun getText(): String = referenceText

    /**
     * Yields null when the qualifier element resolves to something other than a type reference, as
     * well as when there is no qualifier element.
     */
    override val qualifier: SwiftTypeReference? get() {
        val reference = qualifierElement?.swiftReference
        return if (reference is SwiftTypeReference) reference else null
    }

    override fun getAccessControlContext(): SwiftAccessControlContext {
        return SwiftAccessControlContext.create(element)
    }

    override fun getContext(): PsiElement {
        return element
    }

    override fun getProject(): Project {
        return element.project
    }

    override fun getContainingFile(): VirtualFile {
        // Throws when the element has no backing virtual file.
        return SwiftPsiUtil.findVirtualFile(element)!!
    }

    /**
     * Reads the types from the generic argument clause each time this property is used;
     * hasExplicitGenerics only checks that the clause exists.
     */
    override val explicitGenericArguments: List<SwiftType> get() {
        return SwiftResolveUtil.getGenerics(genericArgumentClause)
    }

    override val hasExplicitGenerics: Boolean get() {
        return genericArgumentClause != null
    }

    override val memberContext: SwiftMemberSymbol? get() {
        return SwiftResolveService.getInstance(getProject()).getContainingMemberSymbol(element)
    }

    /**
     * Call information for processors, describing this reference as a non-call: no arguments, no
     * labels, no optional chaining and no mutating context.
     */
    private inner class ReferenceInfo : SwiftAbstractCallInfo() {
        override fun getPlace(): PsiElement {
            return element
        }

        /**
         * Returns the owning reference, so anything stored under this key is tied to that
         * reference object.
         */
        override fun getCacheKey(): Any {
            return this@SwiftLocalTypeReferenceImpl
        }

        override val hasExplicitGenerics: Boolean get() {
            return this@SwiftLocalTypeReferenceImpl.hasExplicitGenerics
        }

        override fun getOptionalChainingLevel(): Int {
            return 0
        }

        override fun getMutatingContext(): SwiftMutatingContext {
            return SwiftMutatingContext.NONE
        }

        override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType? {
            return null
        }

        override fun getExpectedTypes(
            incomplete: Boolean, partialSubstitutor: SwiftPartialSubstitutor
        ): List<SwiftExpectedTypeInfo> {
            // Expected types come from the element's surroundings, which lets processors rank
            // candidates by where the type is used.
            return SwiftExpectedTypeProvider.getExpectedTypes(element, incomplete, partialSubstitutor)
        }

        override fun getArgumentLabels(): List<String>? {
            return null
        }

        /**
         * Uses the qualifier property, so a qualifier element whose reference is not a type
         * reference counts as unqualified here, although doMultiResolve still skips the local
         * lookup for it.
         */
        override fun isQualified(): Boolean {
            return this@SwiftLocalTypeReferenceImpl.qualifier != null
        }

        override fun isCall(): Boolean {
            return false
        }

        override val explicitGenericArguments: List<SwiftType> get() {
            return this@SwiftLocalTypeReferenceImpl.explicitGenericArguments
        }

        /**
         * Tells processors whether the element sits in an async context.
         */
        override fun isInAsyncContext(): Boolean {
            return element.isInAsyncContext()
        }
    }
}
