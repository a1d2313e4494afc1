/*
 * Analyses a selected range of Swift code for an extract-function refactoring and records what the
 * new function needs. The companion's create finds the enclosing scope and anchor declaration,
 * then walks the whole scope once with a recursive visitor. The walk collects variable reads,
 * writes, uses after the fragment, shadowing candidates, escaping function values, jumps out,
 * nested declarations and mutation of the containing type. It then sorts the variables into
 * disjoint parameter and out-variable sets and builds an immutable instance. The instance's create
 * methods and derived properties turn those sets and the containing type into parameter,
 * out-variable, shadow, isolation and visibility options.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.psi.SwiftBreakOutStatement
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftContinueStatement
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFallthroughStatement
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftImportDeclaration
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftLoopStatement
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftOperatorDeclaration
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftPrecedenceGroupDeclaration
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.impl.types.isIsolated
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeParameterInfo
import com.jetbrains.swift.symbols.SwiftExecutionContext
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftSymbolAttributes
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.codeinsight.asyncThrows.inferCurrentGlobalActor
import com.jetbrains.swift.codeinsight.resolve.isAlwaysMutable
import com.jetbrains.swift.codeinsight.resolve.isInStaticContext
import com.jetbrains.swift.codeinsight.resolve.isMutated
import com.jetbrains.swift.codeinsight.resolve.isReadWrite
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

/**
 * Instances are built only by create, which computes every set before calling the private
 * constructor, so no state changes after construction.
 */
@Suppress("UnstableApiUsage")
class SwiftCodeFragmentInfo private constructor(
    val place: PsiElement,
    val isClosure: Boolean,
    val anchor: PsiElement,
    val fragmentRange: TextRange,
    val executionContext: SwiftExecutionContext,
    val extractionKind: ExtractionKind,
    val returnType: SwiftType?,
    val hasJumpsOutside: Boolean,
    val hasDeclarations: Boolean,
    val isStatic: Boolean,
    private val isInStaticScope: Boolean,
    private val letVariables: Set<SwiftVariableSymbol>,
    private val varVariables: Set<SwiftVariableSymbol>,
    private val inOutVariables: Set<SwiftVariableSymbol>,
    val outLetVariables: Set<SwiftVariableSymbol>,
    val outVarVariables: Set<SwiftVariableSymbol>,
    private val canBeShadowed: Set<SwiftVariableSymbol>,
    private val canShadow: Set<SwiftVariableSymbol>,
    private val escapes: Set<SwiftVariableSymbol>,
    val isMutating: Boolean
) {
    /**
     * Taken from place, which create sets to the fragment's first element.
     */
    val project = place.project

    /**
     * Resolved from anchor's context, so it is null for top-level code and set for members of
     * types and extensions.
     */
    val containingType: SwiftTypeSymbol? =
        PsiTreeUtil.getContextOfType(anchor, SwiftTypeDeclaration::class.java)?.swiftSymbol

    val isMethod: Boolean = containingType != null

    /**
     * Set only when the extracted function is static but its call site is not in a static scope,
     * so the call needs the type name; the name is taken after unwrapExtension.
     */
    val qualifier: String? =
        if (isStatic && !isInStaticScope) containingType?.let { it.unwrapExtension() }?.name else null

    fun createExtractParameterInfo(): List<SwiftChangeParameterInfo> {
        val result = mutableListOf<SwiftChangeParameterInfo>()
        val typeFactory = SwiftTypeFactory.getInstance()
        result.addAll(
            letVariables.map { symbol ->
                SwiftChangeParameterInfo(
                    symbol.name,
                    type = symbol.swiftType.transform(typeFactory, false, isIsolatedDeclaredType(symbol), escapes.contains(symbol))
                )
            }
        )
        // These are written in the fragment but not used after it, so they pass by value and are
        // marked isVar to be mutable inside the new function.
        result.addAll(
            varVariables.map { symbol ->
                SwiftChangeParameterInfo(
                    symbol.name,
                    type = symbol.swiftType.transform(typeFactory, false, isIsolatedDeclaredType(symbol), escapes.contains(symbol)),
                    isVar = true
                )
            }
        )
        // Written in the fragment and used afterwards, so they become inout; the escaping flag is
        // forced false because inout takes precedence in transform.
        result.addAll(
            inOutVariables.map { symbol ->
                SwiftChangeParameterInfo(
                    symbol.name,
                    type = symbol.swiftType.transform(typeFactory, true, isIsolatedDeclaredType(symbol), false)
                )
            }
        )
        return result
    }

    /**
     * Out variables are declared inside the fragment and used after it; lets come first and the
     * flag marks vars.
     */
    fun createOutVariablesInfo(): List<ExtractMethodOutVariableInfo> {
        val result = mutableListOf<ExtractMethodOutVariableInfo>()
        result.addAll(outLetVariables.map { it -> ExtractMethodOutVariableInfo(it.name, it.swiftType, false) })
        result.addAll(outVarVariables.map { it -> ExtractMethodOutVariableInfo(it.name, it.swiftType, true) })
        return result
    }

    /**
     * True marks outside symbols the new function's names could shadow; false marks symbols
     * declared in the fragment that could shadow others.
     */
    fun createShadowInfo(): List<ExtractFunctionShadowInfo> {
        val result = mutableListOf<ExtractFunctionShadowInfo>()
        result.addAll(canBeShadowed.map { ExtractFunctionShadowInfo(it, true) })
        result.addAll(canShadow.map { ExtractFunctionShadowInfo(it, false) })
        return result
    }

    /**
     * True only for synchronous code with no isolation requirement inside an actor or actor
     * extension.
     */
    val needsNonisolatedSpecifier: Boolean get() {
        return !executionContext.isAsync && !executionContext.isNeedsIsolation && SwiftTypeUtil.isActorOrActorExtension(containingType)
    }

    /**
     * Closures, and local functions (no containing type and the anchor not directly in the file),
     * get only INTERNAL; other functions can take any level from PRIVATE to PUBLIC.
     */
    val possibleVisibilities: Array<SwiftAccessLevel> get() = when {
        isClosure || (containingType == null && anchor.parent !is PsiFile) -> arrayOf(SwiftAccessLevel.INTERNAL)
        else -> {
            val result = listOf(
                SwiftAccessLevel.PRIVATE,
                SwiftAccessLevel.FILEPRIVATE,
                SwiftAccessLevel.INTERNAL,
                SwiftAccessLevel.PUBLIC
            ).toMutableList()
            // OPEN is offered only when the unwrapped containing type is a class declaration.
            if (containingType?.let { it.unwrapExtension() }?.let { it.declarationKind == SwiftDeclarationKind.classDeclaration } == true)
                result.add(SwiftAccessLevel.OPEN)
            result.toTypedArray()
        }
    }

    private fun SwiftType.transform(
        typeFactory: SwiftTypeFactory,
        isInout: Boolean,
        isIsolated: Boolean,
        isEscapes: Boolean
    ): SwiftType =
        (if (isInout) typeFactory.createInoutType(this)
         else if (isEscapes)
             this.asFunctionType()
                 ?.let { typeFactory.createFunctionType(it.domain, it.image, it.asyncThrowsKind, it.attributes + SwiftSymbolAttributes.ESCAPING) }
                 ?: this
         else this).let { if (isIsolated) typeFactory.createIsolatedType(it) else it }

    /**
     * False when the symbol has no type info or no declared type.
     */
    private fun isIsolatedDeclaredType(symbol: SwiftVariableSymbol): Boolean =
        symbol.typeInfo?.getDeclaredType(symbol)?.isIsolated() ?: false

    /**
     * Tail means the fragment ends at the closing brace of a statement owner directly under the
     * anchor, NestedTail a brace of a deeper owner, Other anything else.
     */
    enum class ExtractionKind { Tail, NestedTail, Other }

    companion object {
        /**
         * Returns null when no scope or anchor can be found for start; start and end are the first
         * and last elements of the selection.
         */
        fun create(start: PsiElement, end: PsiElement, isClosure: Boolean): SwiftCodeFragmentInfo? {
            val project = start.project
            val scope = findRightScope(start) ?: return null
            val anchor = findAnchor(scope, start) ?: return null

            // For closure extraction the result's anchor becomes the child of start's nearest
            // statement owner that contains start.
            val localAnchor = if (isClosure) findLocalAnchor(start) else null

            // Both bounds are inclusive in the isInsideFragment checks below.
            val fragmentStart = start.textRange.startOffset
            val fragmentEnd = end.textRange.endOffset
            val extractionKind = when {
                // The fragment counts as a tail only if the next meaningful leaf after end is a
                // closing brace.
                SwiftPsiUtil.getNextNonWhitespaceCommentErrorLeaf(end)?.let { SwiftPsiUtil.getElementType(it) } == SwiftParserTypes.R_CURLY ->
                    if (PsiTreeUtil.getParentOfType(start, SwiftStatementOwner::class.java, true)?.parent != anchor) ExtractionKind.NestedTail else ExtractionKind.Tail

                else -> ExtractionKind.Other
            }

            // Filled only for references inside the fragment to symbols declared inside the anchor
            // but outside the fragment, split by whether the reference mutates.
            val writes = mutableSetOf<SwiftVariableSymbol>()
            val reads = mutableSetOf<SwiftVariableSymbol>()

            // Holds symbols whose value may be read again after the fragment runs; this decides
            // inout versus by-value and which declarations become out variables.
            val usagesAfter = mutableSetOf<SwiftVariableSymbol>()

            val canBeShadowed = mutableSetOf<SwiftVariableSymbol>()
            val canShadow = mutableSetOf<SwiftVariableSymbol>()
            val canEscape = mutableSetOf<SwiftVariableSymbol>()

            var isMutating = false
            var hasReturns = false
            var hasBreaksOutside = false
            var hasDeclarations = false

            // These flags describe the construct the visitor is currently inside and are saved and
            // restored around each nested loop, switch or closure.
            var isInsideLoop = false
            var isInsideSwitch = false
            var isInsideEscaping = false
            var isInsideClosure = false

            // Starts from the nearest loop around start within the same control-flow owner, and
            // climbs to an enclosing loop only while that enclosing loop ends before end, stopping
            // at the first one that reaches end.
            var outerLoop =
                PsiTreeUtil.getParentOfType(start, SwiftLoopStatement::class.java, true, SwiftControlFlowOwner::class.java)
            while (outerLoop != null) outerLoop = PsiTreeUtil.getParentOfType(
                outerLoop,
                SwiftLoopStatement::class.java,
                true,
                SwiftControlFlowOwner::class.java
            )?.let { if (it.textRange.endOffset >= end.textRange.endOffset) break else it } ?: break

            // The whole scope is visited, not only the fragment, so uses after it and inside
            // surrounding loops are seen.
            scope.accept(object : SwiftRecursiveVisitor() {
                // For a qualified reference only the qualifier is visited, so in a.x the symbol a
                // is recorded and x is not.
                override fun visitReferenceExpression(o: SwiftReferenceExpression) {
                    val qualifier = o.qualifier
                    if (qualifier != null) {
                        qualifier.accept(this)
                        return
                    }
                    val resolvedSymbol = (o as SwiftReferenceElement<*>).resolveToSymbol() as? SwiftVariableSymbol
                    // Mutation is checked only until the first hit, and only for references in the
                    // fragment.
                    if (!isMutating && isInsideFragment(o, scope, fragmentStart, fragmentEnd)) {
                        isMutating =
                            if (o is SwiftInstanceSelfExpression) isMutatedAndInValueType(o)
                            else resolvedSymbol?.let { isMutatedAndInValueType(o, it) } ?: false
                    }
                    if (resolvedSymbol == null) return
                    addIfInside(o, resolvedSymbol)
                    addIfOutside(o, resolvedSymbol)
                }

                // An unqualified call in the fragment whose resolve result reports a mutating
                // state marks the fragment mutating, e.g. calling a mutating method without self.
                override fun visitCallExpression(o: SwiftCallExpression) {
                    val isQualified = (o.expression as? SwiftReferenceExpression)?.qualifier != null
                    if (isInsideFragment(o, scope, fragmentStart, fragmentEnd) && !isQualified && !isMutating)
                        isMutating = (o.advancedResolve() as? SwiftSymbolResult)?.mutatingState?.isMutating ?: false
                    super.visitCallExpression(o)
                }

                // A reference at or before the fragment end is skipped unless it names an inout
                // parameter, or it sits inside the outer loop and names a symbol declared outside
                // that loop. Example: var sum declared before a while loop, updated by the
                // fragment and read earlier in the loop body, lands here because the next
                // iteration reads it.
                private fun addIfOutside(o: SwiftReferenceExpression, resolvedSymbol: SwiftVariableSymbol) {
                    // Uses in other files cannot be affected by the extraction.
                    if (o.containingFile != scope.containingFile) return
                    val isInFragment = o.textRange.startOffset <= fragmentEnd
                    val isInoutParameter = (resolvedSymbol as? SwiftParameterSymbol)?.let { it.isReadWrite() } ?: false
                    if (isInFragment && !isInoutParameter && (outerLoop == null || o.textRange.startOffset < outerLoop.textRange.startOffset || outerLoop.textRange.contains(
                            resolvedSymbol.offset
                        ))
                    ) return
                    usagesAfter.add(resolvedSymbol)
                }

                // Symbols from another file, declared in the fragment, or declared outside the
                // anchor go only to the shadow sets and never become parameters.
                private fun addIfInside(o: SwiftReferenceExpression, resolvedSymbol: SwiftVariableSymbol) {
                    if (!isInsideFragment(o, scope, fragmentStart, fragmentEnd)) return
                    val symbolInFragment = isInsideFragment(resolvedSymbol, project, scope, fragmentStart, fragmentEnd)
                    if (scope.containingFile != resolvedSymbol.getContainingPsiFile(project) || symbolInFragment || !anchor.textRange.contains(
                            resolvedSymbol.offset
                        )
                    ) {
                        (if (symbolInFragment) canShadow else canBeShadowed).add(resolvedSymbol)
                        return
                    }
                    (if (o.isMutated()) writes else reads).add(resolvedSymbol)
                    if (resolvedSymbol.swiftType is SwiftFunctionType) checkEscaping(o, resolvedSymbol)
                }

                // A function value escapes if it is used inside an escaping closure, or if it is
                // neither the callee of a call nor an argument to a non-escaping function
                // parameter. Example: f() and g(f) with a non-escaping parameter do not escape;
                // let h = f does.
                private fun checkEscaping(o: SwiftReferenceExpression, resolvedSymbol: SwiftVariableSymbol) {
                    if (isInsideEscaping) canEscape.add(resolvedSymbol)
                    else if (!(((o.parent as? SwiftCall<*>)?.let { it.invokedExpression == o }
                            ?: false) || o.isNoEscapeParameterArgument)) canEscape.add(resolvedSymbol)
                }

                // Returns inside a closure belong to that closure, not to the fragment.
                override fun visitReturnStatement(o: SwiftReturnStatement) {
                    super.visitReturnStatement(o)
                    if (!isInsideClosure && isInsideFragment(o, scope, fragmentStart, fragmentEnd)) hasReturns = true
                }

                // Inside an in-fragment loop, or a switch for break, only a label resolving
                // outside the fragment jumps out; anywhere else a break or continue in the
                // fragment jumps out.
                override fun visitBreakOutStatement(o: SwiftBreakOutStatement) {
                    super.visitBreakOutStatement(o)
                    if (!isInsideFragment(o, scope, fragmentStart, fragmentEnd)) return
                    if (isInsideLoop || o !is SwiftContinueStatement && isInsideSwitch) {
                        val labelStmt = o.labelReference?.resolve()
                        if (labelStmt != null && !isInsideFragment(labelStmt, scope, fragmentStart, fragmentEnd)) hasBreaksOutside = true
                    } else hasBreaksOutside = true
                }

                // Fallthrough jumps out unless a switch inside the fragment encloses it.
                override fun visitFallthroughStatement(o: SwiftFallthroughStatement) {
                    super.visitFallthroughStatement(o)
                    if (!isInsideSwitch && isInsideFragment(o, scope, fragmentStart, fragmentEnd)) hasBreaksOutside = true
                }

                // A loop outside the fragment sets the flag to false for its body, so breaks in
                // the fragment that target it count as jumps out.
                override fun visitLoopStatement(o: SwiftLoopStatement) {
                    val oldIsInsideLoop = isInsideLoop
                    isInsideLoop = isInsideFragment(o, scope, fragmentStart, fragmentEnd)
                    super.visitLoopStatement(o)
                    isInsideLoop = oldIsInsideLoop
                }

                override fun visitSwitchStatement(o: SwiftSwitchStatement) {
                    val oldIsInsideSwitch = isInsideSwitch
                    isInsideSwitch = isInsideFragment(o, scope, fragmentStart, fragmentEnd)
                    super.visitSwitchStatement(o)
                    isInsideSwitch = oldIsInsideSwitch
                }

                // Declarations in the fragment set hasDeclarations and their bodies are not
                // visited, so references inside them are not collected.
                override fun visitStatement(o: SwiftStatement) {
                    if (isInsideFragment(o, scope, fragmentStart, fragmentEnd)) when (o) {
                        is SwiftTypeDeclaration,
                        is SwiftCallableDeclaration<*>,
                        is SwiftOperatorDeclaration,
                        is SwiftTypeAliasDeclaration,
                        is SwiftImportDeclaration,
                        is SwiftPrecedenceGroupDeclaration -> {
                            hasDeclarations = true; return
                        }
                    }

                    super.visitStatement(o)
                }

                // Closures outside the fragment are visited normally. Inside it, escaping is
                // sticky: once in an escaping closure, nested closures stay escaping.
                override fun visitClosureExpression(o: SwiftClosureExpression) {
                    if (!isInsideFragment(o, scope, fragmentStart, fragmentEnd)) {
                        super.visitClosureExpression(o)
                        return
                    }
                    val oldIsEscaping = isInsideEscaping
                    isInsideEscaping = isInsideEscaping || !o.isNoEscapeParameterArgument
                    val oldInsideClosure = isInsideClosure
                    isInsideClosure = true
                    super.visitClosureExpression(o)
                    isInsideEscaping = oldIsEscaping
                    isInsideClosure = oldInsideClosure
                }
            })

            val let = mutableSetOf<SwiftVariableSymbol>()
            val inOut = mutableSetOf<SwiftVariableSymbol>()
            val vars = mutableSetOf<SwiftVariableSymbol>()
            val outLet = mutableSetOf<SwiftVariableSymbol>()
            val outVar = mutableSetOf<SwiftVariableSymbol>()

            // A written symbol that is used after the fragment is inout, otherwise a by-value var.
            for (symbol in writes) if (symbol in usagesAfter) inOut.add(symbol) else vars.add(symbol)
            // A symbol both read and written is already handled above, so let gets only pure
            // reads.
            for (symbol in reads) if (symbol !in writes) {
                let.add(symbol)
            }
            // Among symbols used later, only those declared inside the fragment become out
            // variables, split by isLet.
            for (symbol in usagesAfter) if (isInsideFragment(
                    symbol,
                    project,
                    scope,
                    fragmentStart,
                    fragmentEnd
                )
            ) (if (symbol.isLet) outLet else outVar).add(symbol)

            // The main file's top level (the scope itself a file, which has no outer context to walk) is not static.
            val isInStaticScope = !isClosure && scope !is SwiftFile && scope.isInStaticContext()
            // Closures are never static. For an initializer scope the function is static exactly
            // when the anchor is a direct member of a type declaration; otherwise it follows
            // isInStaticScope.
            val isStatic = !isClosure && if (scope.parent is SwiftInitializer) {
                anchor.parent is SwiftTypeDeclaration
            } else isInStaticScope

            // When the selection is a single element the context is inferred from it, otherwise
            // from the whole scope.
            var executionContext = inferExecutionContextForExtraction(start, end, if (start === end) start else scope)
            if (executionContext.globalActor != null && start.inferCurrentGlobalActor() != executionContext.globalActor) {
                // The global actor differs from the one at the start: make the context async and drop the global actor
                executionContext = executionContext.withAsync().withGlobalActor(null)
            }

            // returnType is set only when the fragment returns: the anchor's declared result type,
            // or VOID when it has none.
            return SwiftCodeFragmentInfo(
                start, isClosure, localAnchor ?: anchor,
                TextRange(fragmentStart, fragmentEnd), executionContext,
                extractionKind, if (hasReturns) anchor.returnType ?: SwiftType.VOID else null,
                hasBreaksOutside, hasDeclarations, isStatic, isInStaticScope,
                let, vars, inOut, outLet, outVar,
                canBeShadowed, canShadow, canEscape,
                isMutating
            )
        }

        /**
         * A callable gives its result type; a variable declaration gives the type of its single
         * identifier pattern; anything else gives null.
         */
        private val PsiElement.returnType: SwiftType?
            get() = when (this) {
                is SwiftCallableDeclaration<*> -> functionResult?.typeElement?.type
                is SwiftVariableDeclaration -> (variables.singleOrNull() as? SwiftIdentifierPattern)?.swiftType
                else -> null
            }

        /**
         * False when no corresponding parameter is found or it is not a function type; true only
         * for a non-escaping function parameter.
         */
        val SwiftExpression.isNoEscapeParameterArgument: Boolean
            get() = run {
                val parameterType = SwiftResolveUtil.findCorrespondingParameterType(this)
                parameterType is SwiftFunctionType && !parameterType.isEscaping
            }

        /**
         * File scope gives the top-level child containing start; a function or deinit body gives
         * that declaration; an accessor gives its variable or subscript; an initializer gives the
         * callable for a parameter default and otherwise the variable declaration. Any other scope
         * returns null and create fails.
         */
        private fun findAnchor(scope: PsiElement, start: PsiElement): PsiElement? = when {
            scope is SwiftFile -> PsiTreeUtil.findFirstParent(start) { it.parent == scope }
            else -> when (val parent = scope.parent) {
                is SwiftCallableDeclaration<*>,
                is SwiftDeinitializerDeclaration -> parent

                is SwiftModifierClause -> PsiTreeUtil.getParentOfType(
                    parent,
                    SwiftVariableDeclaration::class.java,
                    SwiftSubscriptDeclaration::class.java
                )

                is SwiftInitializer -> PsiTreeUtil.getParentOfType(
                    parent,
                    if (parent.parent is SwiftParameter) SwiftCallableDeclaration::class.java else SwiftVariableDeclaration::class.java
                )

                else -> null
            }
        }

        /**
         * Throws if start has no statement-owner ancestor; otherwise returns the ancestor of start
         * directly under that owner.
         */
        private fun findLocalAnchor(start: PsiElement): PsiElement =
            PsiTreeUtil.getParentOfType(start, SwiftStatementOwner::class.java)!!.let { PsiTreeUtil.findPrevParent(it, start) }


        /**
         * An element counts only when wholly inside the range and in the scope's file.
         */
        private fun isInsideFragment(element: PsiElement, scope: PsiElement, fragmentStart: Int, fragmentEnd: Int): Boolean =
            element.containingFile == scope.containingFile &&
                    element.textRange.startOffset >= fragmentStart &&
                    element.textRange.endOffset <= fragmentEnd

        /**
         * Only the symbol's declaration offset is tested, inclusive at both ends.
         */
        private fun isInsideFragment(symbol: SwiftSymbol, project: Project, scope: PsiElement, fragmentStart: Int, fragmentEnd: Int): Boolean =
            symbol.getContainingPsiFile(project) == scope.containingFile &&
                    symbol.offset >= fragmentStart &&
                    symbol.offset <= fragmentEnd

        /**
         * False for symbols without a containing type, so mutating a local variable never makes
         * the function mutating.
         */
        @Suppress("SameParameterValue")
        private fun isMutatedAndInValueType(expression: SwiftExpression, symbol: SwiftVariableSymbol) =
            expression.isMutated() && symbol.containingTypeSymbol?.let { !it.isAlwaysMutable() } ?: false

        /**
         * The comparison with false treats a null isAlwaysMutable result as not mutating.
         */
        private fun isMutatedAndInValueType(expression: SwiftInstanceSelfExpression) =
            expression.isMutated() && expression.type.isAlwaysMutable() == false
    }
}
