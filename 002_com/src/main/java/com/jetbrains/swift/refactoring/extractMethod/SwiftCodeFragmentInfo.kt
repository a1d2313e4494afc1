/*
 * Collects the facts the Swift extract-method refactoring needs about a selected fragment. create
 * finds the enclosing scope and the anchor declaration the new method attaches to, then walks the
 * whole scope once with a recursive visitor. The walk records variable reads and writes inside the
 * fragment, variable uses after it, throwing calls, returns, jumps and nested declarations. It
 * then sorts variables into let, var and inout parameters and let or var results before calling
 * the private constructor. The instance derives its containing type and static qualifier in init
 * and turns its sets into parameter, output, shadow and access-level lists.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.SwiftErrorHandlingUtils
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.psi.SwiftBreakStatement
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftContinueStatement
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftFallthroughStatement
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftImportDeclaration
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftLoopStatement
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftOperatorDeclaration
import com.jetbrains.swift.psi.SwiftOperatorExpression
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftPrecedenceGroupDeclaration
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftThrowStatement
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol

import java.util.LinkedHashSet

/**
 * Contain basic information used for Swift extract method refactoring.
 */
class SwiftCodeFragmentInfo private constructor(
    val anchor: PsiElement,
    val canThrow: Boolean,
    val hasMissingTry: Boolean,
    val hasReturns: Boolean,
    val hasJumpsOutside: Boolean,
    val hasDeclarations: Boolean,
    val isStatic: Boolean,
    val isInStaticScope: Boolean,
    val letVariables: Set<SwiftVariableSymbol>,
    val varVariables: Set<SwiftVariableSymbol>,
    val inOutVariables: Set<SwiftVariableSymbol>,
    val outLetVariables: Set<SwiftVariableSymbol>,
    val outVarVariables: Set<SwiftVariableSymbol>,
    val canBeShadowed: Set<SwiftVariableSymbol>,
    val canShadow: Set<SwiftVariableSymbol>) {
    /**
     * Symbol of the class that holds the anchor when the anchor is a member declaration; otherwise
     * null, which also makes isMethod false.
     */
    val containingType: SwiftTypeSymbol?
    val isMethod: Boolean
    val qualifier: String?

    init {
        val declaration = anchor as? SwiftMemberDeclaration
        val containingClass = declaration?.containingClass
        containingType = containingClass?.swiftSymbol
        isMethod = containingType != null
        // Non-null only when the new method is static but the anchor is not, which create produces
        // just for an initializer scope whose anchor sits directly in a type declaration; an
        // extension is replaced by its base type before its name is taken.
        qualifier = if (isStatic && !isInStaticScope) containingType.unwrapExtension()?.name else null
    }

    /**
     * Parameters come out as let ones first, then var, then inout; each set is a LinkedHashSet
     * built by create, so within a group the order is that of first reference during the scope
     * walk.
     */
    fun createExtractParameterInfo(): List<ExtractMethodParameterInfo> {
        val result = ArrayList<ExtractMethodParameterInfo>()

        result.addAll(letVariables.map { ExtractMethodParameterInfo(it.name, it.swiftType) })
        result.addAll(varVariables.map { ExtractMethodParameterInfo(it.name, it.swiftType, SwiftModifierInfo.VAR) })
        result.addAll(inOutVariables.map { ExtractMethodParameterInfo(it.name, it.swiftType, SwiftModifierInfo.INOUT) })

        return result
    }

    /**
     * Read-only results come before mutable ones; the boolean is true for variables declared with
     * var.
     */
    fun createOutVariablesInfo(): List<ExtractMethodOutVariableInfo> {
        val result = ArrayList<ExtractMethodOutVariableInfo>()

        result.addAll(outLetVariables.map { ExtractMethodOutVariableInfo(it.name, it.swiftType, false) })
        result.addAll(outVarVariables.map { ExtractMethodOutVariableInfo(it.name, it.swiftType, true) })

        return result
    }

    /**
     * true marks variables declared outside the anchor that the new method could shadow; false
     * marks variables declared inside the fragment itself.
     */
    fun createShadowInfo(): List<ExtractMethodShadowInfo> {
        val result = ArrayList<ExtractMethodShadowInfo>()

        result.addAll(canBeShadowed.map { ExtractMethodShadowInfo(it, true) })
        result.addAll(canShadow.map { ExtractMethodShadowInfo(it, false) })

        return result
    }

    fun getPossibleVisibilities(): Array<SwiftAccessLevel> {
        // A non-member anchor that is not a direct child of the file allows only internal.
        if (containingType == null && anchor.parent !is PsiFile) {
            return arrayOf(SwiftAccessLevel.INTERNAL)
        }

        // Every other case allows these four; for example, a top-level function gets exactly
        // these, because its null type never adds open.
        val visibilities = mutableListOf(
            SwiftAccessLevel.PRIVATE,
            SwiftAccessLevel.FILEPRIVATE,
            SwiftAccessLevel.INTERNAL,
            SwiftAccessLevel.PUBLIC)

        // Open is added only for classes, and an extension counts as the type it extends, so a
        // method in an extension of a class also offers five levels.
        val type = containingType.unwrapExtension()
        if (type != null && type.declarationKind == SwiftDeclarationKind.classDeclaration) {
            visibilities += SwiftAccessLevel.OPEN
        }

        return visibilities.toTypedArray()
    }

    companion object {

        /**
         * Creates SwiftCodeFragmentInfo from two elements which define
         * inclusive interval of code fragment. Returns null when no
         * enclosing scope or anchor can be found for the fragment.
         */

        fun create(start: PsiElement, end: PsiElement): SwiftCodeFragmentInfo? {
            // Both lookups must succeed, otherwise the fragment is treated as unsupported.
            val scope = findRightScope(start) ?: return null
            val anchor = scope.findAnchor(start) ?: return null

            // Character offsets of the selection, from the start of start to the end of end;
            // isInsideFragment compares whole element ranges against them.
            val fragmentStart = start.textRange.startOffset
            val fragmentEnd = end.textRange.endOffset

            // writes and reads hold variables declared within the anchor but outside the fragment
            // and referenced inside it; usagesAfter holds variables referenced after the fragment
            // or inside outerLoop.
            val writes = LinkedHashSet<SwiftVariableSymbol>()
            val reads = LinkedHashSet<SwiftVariableSymbol>()
            val usagesAfter = LinkedHashSet<SwiftVariableSymbol>()

            /**
             * Variables used inside the fragment that are declared
             * outside of the anchor, so the extracted method could
             * shadow them.
             */
            val canBeShadowed = LinkedHashSet<SwiftVariableSymbol>()

            /**
             * Variables used inside the fragment that are also
             * declared inside of it.
             */
            val canShadow = LinkedHashSet<SwiftVariableSymbol>()

            var canThrow = false
            var hasMissingTry = false
            var hasReturns = false
            var hasBreaksOutside = false
            var hasDeclarations = false

            // The visitor sets these while it descends into a loop or switch that lies wholly
            // inside the fragment, so jump statements can tell whether their target is extracted
            // with them.
            var isInsideLoop = false
            var isInsideSwitch = false

            // Starts at the innermost loop around start, stopping at a control-flow owner, and
            // climbs only while the next loop out ends before the fragment does; for a fragment
            // wholly inside one loop it stays that loop. References in it before the fragment can
            // run again after the fragment on the next iteration.
            var outerLoop: PsiElement? = PsiTreeUtil.getParentOfType(start, SwiftLoopStatement::class.java, true, SwiftControlFlowOwner::class.java)
            while (outerLoop != null) {
                val nextLoop = PsiTreeUtil.getParentOfType(outerLoop, SwiftLoopStatement::class.java, true, SwiftControlFlowOwner::class.java)

                if (nextLoop == null || nextLoop.textRange.endOffset >= end.textRange.endOffset) {
                    break
                }

                outerLoop = nextLoop
            }

            // An element is inside only if it is in the scope's file and its whole range falls
            // within the fragment bounds.
            fun PsiElement.isInsideFragment() =
                    containingFile == scope.containingFile &&
                    textRange.startOffset >= fragmentStart &&
                    textRange.endOffset <= fragmentEnd

            scope.accept(object: SwiftRecursiveVisitor() {
                override fun visitReferenceExpression(o: SwiftReferenceExpression) {
                    // For a qualified reference only the qualifier is visited, so only the
                    // leftmost bare name is classified and member names after a dot are never
                    // recorded.
                    o.qualifier?.accept(this) ?: run {
                        addIfInside(o)
                        addIfOutside(o)
                    }
                }

                private fun addIfOutside(o: SwiftReferenceExpression) {
                    if (o.containingFile != scope.containingFile) {
                        return
                    }

                    // A reference at or before the fragment end counts only if an outer loop
                    // exists and the reference starts inside it; for example, in a loop `sum += x`
                    // before a fragment that assigns x still records x.
                    if (o.textRange.startOffset <= fragmentEnd) {
                        val loop = outerLoop ?: return
                        if (o.textRange.startOffset < loop.textRange.startOffset) {
                            return
                        }
                    }

                    when (val resolvedSymbol = o.resolveToSymbol()) {
                        is SwiftVariableSymbol -> usagesAfter.add(resolvedSymbol)
                    }
                }

                private fun addIfInside(o: SwiftReferenceExpression) {
                    if (!o.isInsideFragment()) {
                        return
                    }

                    // Only resolved variable symbols with a declaration element are classified.
                    val resolvedSymbol = o.resolveToSymbol() as? SwiftVariableSymbol ?: return
                    val targetElement = resolvedSymbol.targetElement ?: return
                    val elementInside = targetElement.isInsideFragment()

                    // A variable declared within the anchor but outside the fragment must be
                    // passed in, as a write when the reference is a setter access. Anything else,
                    // declared inside the fragment, outside the anchor or in another file, goes to
                    // one of the shadow sets.
                    if (scope.containingFile == targetElement.containingFile &&
                        !elementInside &&
                        anchor.textRange.contains(targetElement.textRange)) {
                        val list = if (SwiftResolveUtil.isSetterAccess(o)) writes else reads
                        list += resolvedSymbol
                    } else {
                        val list = if (elementInside) canShadow else canBeShadowed
                        list += resolvedSymbol
                    }
                }

                override fun visitCallExpression(o: SwiftCallExpression) {
                    // Children are visited first so nested throwing calls are handled too.
                    super.visitCallExpression(o)

                    if (!SwiftErrorHandlingUtils.isThrowingCallExpression(o)) {
                        return
                    }

                    // A throwing call with no try operator found is skipped entirely.
                    val tryOperator = SwiftErrorHandlingUtils.findTryOperator(o) ?: return

                    if (o.isInsideFragment()) {
                        canThrow = true

                        // Here the call is selected but its covering try is not, so the extracted
                        // code would lack one.
                        if (!tryOperator.isInsideFragment()) {
                            hasMissingTry = true
                        }
                    }
                }

                override fun visitOperatorExpression(o: SwiftOperatorExpression) {
                    super.visitOperatorExpression(o)

                    // Same handling as calls, for operators whose implementation throws.
                    if (!SwiftErrorHandlingUtils.isThrowingOperatorCallExpression(o.operatorSign, o.operands)) {
                        return
                    }

                    val tryOperator = SwiftErrorHandlingUtils.findTryOperator(o) ?: return

                    if (o.isInsideFragment()) {
                        canThrow = true

                        if (!tryOperator.isInsideFragment()) {
                            hasMissingTry = true
                        }
                    }
                }

                override fun visitThrowStatement(o: SwiftThrowStatement) {
                    super.visitThrowStatement(o)

                    if (o.isInsideFragment()) {
                        canThrow = true
                    }
                }

                override fun visitDoCatchStatement(o: SwiftDoCatchStatement) {
                    // Outer flags are saved and cleared so only throws within this do-catch are
                    // seen. If the statement lies in the fragment and has a default catch clause,
                    // those throws count as handled and are dropped. The saved values are then
                    // ORed back. For example, a fragment `do { try f() } catch { }` ends with
                    // canThrow false.
                    val canThrowBefore = canThrow
                    val hasTryOutsideBefore = hasMissingTry

                    canThrow = false
                    hasMissingTry = false
                    super.visitDoCatchStatement(o)

                    if (o.isInsideFragment() && o.hasDefaultCatchClause()) {
                        canThrow = false
                        hasMissingTry = false
                    }

                    canThrow = canThrow || canThrowBefore
                    hasMissingTry = hasMissingTry || hasTryOutsideBefore
                }

                override fun visitReturnStatement(o: SwiftReturnStatement) {
                    super.visitReturnStatement(o)

                    if (o.isInsideFragment()) {
                        hasReturns = true
                    }
                }

                override fun visitBreakStatement(o: SwiftBreakStatement) {
                    super.visitBreakStatement(o)

                    if (!o.isInsideFragment()) {
                        return
                    }

                    // With no loop or switch started inside the fragment, any break leaves the
                    // extracted code.
                    if (!isInsideLoop && !isInsideSwitch) {
                        hasBreaksOutside = true
                        return
                    }

                    // Inside such a construct, an unlabeled break stays within it; a labeled one
                    // escapes when its label resolves outside the fragment.
                    val labelStmt = o.labelReference?.resolve() ?: return

                    if (!labelStmt.isInsideFragment()) {
                        hasBreaksOutside = true
                    }
                }

                override fun visitContinueStatement(o: SwiftContinueStatement) {
                    super.visitContinueStatement(o)

                    if (!o.isInsideFragment()) {
                        return
                    }

                    // Only loops matter here, since continue cannot target a switch.
                    if (!isInsideLoop) {
                        hasBreaksOutside = true
                        return
                    }

                    val labelStmt = o.labelReference?.resolve() ?: return

                    if (!labelStmt.isInsideFragment()) {
                        hasBreaksOutside = true
                    }
                }

                override fun visitFallthroughStatement(o: SwiftFallthroughStatement) {
                    super.visitFallthroughStatement(o)

                    // fallthrough escapes when no switch inside the fragment encloses it.
                    if (!isInsideSwitch && o.isInsideFragment()) {
                        hasBreaksOutside = true
                    }
                }

                override fun visitLoopStatement(o: SwiftLoopStatement) {
                    val wasInsideLoop = isInsideLoop
                    // Set from this loop rather than ORed, then restored after its children so
                    // later siblings see the outer value.
                    isInsideLoop = o.isInsideFragment()

                    super.visitLoopStatement(o)
                    isInsideLoop = wasInsideLoop
                }

                override fun visitSwitchStatement(o: SwiftSwitchStatement) {
                    val wasInsideSwitch = isInsideSwitch
                    // Same save-set-restore scheme as for loops.
                    isInsideSwitch = o.isInsideFragment()

                    super.visitSwitchStatement(o)
                    isInsideSwitch = wasInsideSwitch
                }

                override fun visitStatement(o: SwiftStatement) {
                    if (o.isInsideFragment()) {
                        // Declarations inside the fragment set hasDeclarations and are not
                        // descended into, so references, throws and jumps within their bodies are
                        // not recorded.
                        when (o) {
                            is SwiftTypeDeclaration,
                            is SwiftCallableDeclaration,
                            is SwiftOperatorDeclaration,
                            is SwiftTypeAliasDeclaration,
                            is SwiftImportDeclaration,
                            is SwiftPrecedenceGroupDeclaration -> {
                                hasDeclarations = true
                                return
                            }
                        }
                    }

                    super.visitStatement(o)
                }
            })

            val let = LinkedHashSet<SwiftVariableSymbol>()
            val inOut = LinkedHashSet<SwiftVariableSymbol>()
            val vars = LinkedHashSet<SwiftVariableSymbol>()
            val outLet = LinkedHashSet<SwiftVariableSymbol>()
            val outVar = LinkedHashSet<SwiftVariableSymbol>()

            // A written variable also used later becomes inout; otherwise it becomes a var
            // parameter. For example, `count += 1` in the fragment with `print(count)` after gives
            // inout count.
            for (s in writes) {
                when {
                    s in usagesAfter -> inOut += s
                    else -> vars += s
                }
            }

            // A variable both read and written is already in a writes-based group, so it is not
            // added again as let.
            for (s in reads) {
                if (s !in writes) {
                    let += s
                }
            }

            // A variable used later but declared inside the fragment must be returned by the new
            // method; for example, `let total = a + b` selected with `print(total)` after yields a
            // read-only result total.
            for (s in usagesAfter) {
                val targetElement = s.targetElement

                if (targetElement == null || !targetElement.isInsideFragment()) {
                    continue
                }

                if (s.isLet) {
                    outLet.add(s)
                } else {
                    outVar.add(s)
                }
            }

            // Only a static function or variable anchor counts as a static scope; every other
            // anchor kind gives false.
            val isInStaticScope = when (anchor) {
                is SwiftFunctionDeclaration -> anchor.isStatic
                is SwiftVariableDeclaration -> anchor.isStatic
                else -> false
            }

            // For an initializer scope, being directly in a type declaration decides, whatever the
            // anchor's own modifier; this mismatch is what makes qualifier non-null.
            val isStatic = if (scope.parent is SwiftInitializer) anchor.parent is SwiftTypeDeclaration else isInStaticScope

            return SwiftCodeFragmentInfo(anchor, canThrow, hasMissingTry, hasReturns, hasBreaksOutside, hasDeclarations, isStatic, isInStaticScope, let, vars, inOut, outLet, outVar, canBeShadowed, canShadow)
        }

        /**
         * Find an element that extracted method is attached to. The anchor
         * is not always the closest callable declaration. Below is an example of
         * Swift code where the anchor is a property declaration but not a
         * scope of getter/setter:
         *
         *
         *     protocol Protocol {
         *       func test()
         *     }
         *
         *     class ProtocolImpl : Protocol {
         *       var a: String {
         *         get {
         *           // extract method from here to the end of scope
         *           test()
         *           return "[^A]"
         *         }
         *       }
         *
         *       func test() {
         *         print(a)
         *       }
         *     }
         *
         *
         * Extracted method in this example should be attached to the
         * property declaration (below the property declaration) but not
         * inside of getter block.
         *
         * @return an anchor or `null` if `start` declaration not supported.
         */
        fun PsiElement.findAnchor(start: PsiElement): PsiElement? {
            // A file scope yields the top-level element containing start, which may be start
            // itself. Otherwise the scope's parent decides: a callable or deinitializer is the
            // anchor itself; a modifier clause leads to the enclosing variable or subscript
            // declaration; an initializer leads to the enclosing callable when it is a parameter
            // default, else to the enclosing variable declaration; any other parent gives null.
            return when (this) {
                is SwiftFile -> {
                    val parent = PsiTreeUtil.findFirstParent(start) { it.parent == this@findAnchor }
                    parent
                }
                else -> when (val parent = this.parent) {
                    is SwiftCallableDeclaration -> parent
                    is SwiftDeinitializerDeclaration -> parent
                    is SwiftModifierClause -> PsiTreeUtil.getParentOfType(parent, SwiftVariableDeclaration::class.java, SwiftSubscriptDeclaration::class.java)
                    is SwiftInitializer -> if (parent.parent is SwiftParameter) PsiTreeUtil.getParentOfType(parent, SwiftCallableDeclaration::class.java) else PsiTreeUtil.getParentOfType(parent, SwiftVariableDeclaration::class.java)
                    else -> null
                }
            }
        }

        /**
         * Extension symbols are replaced by their base type symbol; any other value, null
         * included, is returned unchanged.
         */
        fun SwiftTypeSymbol?.unwrapExtension(): SwiftTypeSymbol? {
            return when (this) {
                is SwiftExtensionSymbol -> this.baseTypeSymbol
                else -> this
            }
        }
    }
}
