/*
 * Builds inline hints that list the error types each throwing declaration or throwing call can
 * throw, and shows them as editor inlays. Collection walks the file once. It pairs a graph node
 * with an anchor element for the callable enclosing each async/throws clause and for each throwing
 * callee inside a throwing `try`. It then registers every node as a root of a SwiftErrorGraph,
 * lets the graph process them, and formats each node's declared and inheritor errors into text
 * keyed by the anchor's end offset. The apply step replaces this pass's existing inlays with that
 * text, so doCollectInformation must run before doApplyInformationToEditor, which reads the shared
 * annotations map.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.EditorBoundHighlightingPass
import com.intellij.codeInsight.daemon.impl.HintRenderer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftThrowingExpressionVisitor
import com.jetbrains.swift.codeinsight.errors.SwiftErrorGraph
import com.jetbrains.swift.codeinsight.errors.SwiftErrorGraphNode
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftTryExpression
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.codeinsight.asyncThrows.resolveCallable

/**
 * Collects thrown error hints in the [file] and shows them as inlays.
 */
class SwiftErrorHintPass(val file: PsiFile, val editor: Editor) : EditorBoundHighlightingPass(editor, file, true) {
    /**
     * Maps a document end offset to hint text. It is cleared on each collection, and a later
     * anchor ending at the same offset overwrites an earlier one.
     */
    private val annotations: MutableMap<Int, String> = mutableMapOf()

    override fun doCollectInformation(progress: ProgressIndicator) {
        doCollectInformation()
    }

    /**
     * Internal so that quickUpdate can collect without a progress indicator. When hints are
     * disabled, the map stays empty, so the apply step only removes old inlays.
     */
    internal fun doCollectInformation() {
        annotations.clear()
        if (!editor.errorHintsEnabled) return
        val project = file.project
        val graph = SwiftErrorGraph<SwiftType>(project)
        val nodes = collectNodes(graph)
        // Every node must be a root before processNodes runs, because addAnnotation reads the
        // errors computed during processing.
        nodes.forEach { graph.addRootNode(it.first) }
        graph.processNodes()
        nodes.forEach { (node, element) -> addAnnotation(node, element) }
    }

    override fun doApplyInformationToEditor() {
        // Records the PSI modification count of this run; the factory compares it to skip creating
        // a pass when nothing has changed.
        editor.putUserData(PREVIOUS_RUN, file.manager.modificationTracker.modificationCount)
        // Disposes every inlay of this renderer class across the whole document before adding the
        // new ones, so hints from earlier runs never pile up.
        editor.inlayModel
            .getInlineElementsInRange(0, editor.document.textLength, SwiftErrorHintRenderer::class.java)
            .forEach { it.dispose() }
        // Passing true ties each inlay to the text before its offset, which is the end of the
        // anchor element.
        annotations.forEach { (offset, text) ->
            editor.inlayModel.addInlineElement(offset, true, SwiftErrorHintRenderer(text))
        }
    }

    private fun collectNodes(graph: SwiftErrorGraph<SwiftType>): List<Pair<SwiftErrorGraphNode, PsiElement>> {
        val nodes = mutableListOf<Pair<SwiftErrorGraphNode, PsiElement>>()
        file.accept(
            object : SwiftRecursiveVisitor() {
                override fun visitAsyncThrowsClause(asyncThrowsClause: SwiftAsyncThrowsClause) {
                    // The node belongs to the enclosing callable's symbol, but the anchor is the
                    // clause itself, which marks it as a declaration in addAnnotation; if there is
                    // no callable or no symbol, nothing is added.
                    PsiTreeUtil.getParentOfType(asyncThrowsClause, SwiftCallableDeclaration::class.java)
                        ?.swiftSymbol
                        ?.also { symbol -> nodes.add(Pair(SwiftErrorGraphNode(graph, symbol), asyncThrowsClause)) }
                    // Calling super keeps the recursive walk going into the clause's children.
                    super.visitAsyncThrowsClause(asyncThrowsClause)
                }

                override fun visitTryExpression(tryExpression: SwiftTryExpression) {
                    val expression = tryExpression.expression
                    // Only throwing `try` operators that have an operand are examined; callees
                    // found inside are recorded as call-site nodes.
                    if (tryExpression.tryOperator.isThrowing && expression != null) {
                        object : SwiftThrowingExpressionVisitor(true) {
                            override fun visit(throwingExpression: SwiftExpression) {
                                val symbol = throwingExpression.resolveCallable()
                                // For a unary operator expression, the hint is anchored at the
                                // operator sign rather than at the end of the whole expression.
                                val anchor = (throwingExpression as? SwiftUnaryOperatorExpression)?.operatorSign ?: throwingExpression
                                visit(symbol, anchor)
                            }

                            override fun visit(throwingExpression: SwiftLogicalBinaryExpression) {
                                val operatorSign = throwingExpression.`operator`.operatorSign
                                // The operator sign is resolved, and a result that is not a
                                // callable symbol becomes null, which the helper below skips.
                                val symbol = operatorSign.resolveToSymbol() as? SwiftCallableSymbol
                                visit(symbol, operatorSign)
                            }

                            private fun visit(callable: SwiftCallableSymbol?, anchor: PsiElement) {
                                if (callable != null) {
                                    nodes.add(Pair(SwiftErrorGraphNode(graph, callable), anchor))
                                }
                            }
                        }.process(expression)
                    }
                    // Keeps descending so that nested `try` expressions are visited too.
                    super.visitTryExpression(tryExpression)
                }
            }
        )
        return nodes
    }

    private fun addAnnotation(node: SwiftErrorGraphNode, element: PsiElement) {
        var hasUnknownErrors = false
        // Any anchor other than an async/throws clause is a call site, which gets a "throws "
        // prefix and no marker on inherited errors.
        val isCall = element !is SwiftAsyncThrowsClause

        val errors = mutableListOf<SwiftType>()
        // SwiftType.UNKNOWN is never listed; it only sets a flag that appends ", …" to the hint.
        for (it in node.currentDeclarationErrors) {
            if (it === SwiftType.UNKNOWN) {
                hasUnknownErrors = true
                continue
            }
            errors.add(it)
        }
        errors.sortFromParentToChild()

        val inheritedErrors = mutableListOf<SwiftType>()
        // do not add inherited errors of functions declared in a protocol extension
        if (!SwiftTypeUtil.isProtocolExtension(node.callable.containingTypeSymbol)) {
            for (it in node.currentInheritorErrors) {
                if (it === SwiftType.UNKNOWN) {
                    hasUnknownErrors = true
                    continue
                }
                inheritedErrors.add(it)
            }
        }
        inheritedErrors.sortFromParentToChild()

        if (errors.isNotEmpty() || inheritedErrors.isNotEmpty()) {
            // Example: declared errors [B], inheritor errors [C] and an unknown error give "B, ↓C,
            // …" on a declaration and "throws B, C, …" at a call.
            val errorStrings = errors.map { it.presentableText } +
                inheritedErrors.map { if (isCall) it.presentableText else "↓" + it.presentableText }

            val prefix = if (isCall) "throws " else ""
            val suffix = if (hasUnknownErrors) ", …" else ""
            // Nothing is stored when both lists are empty, even if unknown errors were seen.
            annotations[element.textRange.endOffset] = errorStrings
                .joinToString(separator = ", ", prefix = prefix, postfix = suffix)
        }
    }

    /**
     * Sorts by presentable text first, then reorders so a supertype comes before its subtypes. The
     * comparator returns 0 for unrelated types, so their alphabetical order stays. Example: for
     * Base and Sub with Sub assignable to Base, the comparator returns -1 for (Base, Sub), and
     * Base comes first.
     */
    private fun MutableList<SwiftType>.sortFromParentToChild() {
        if (size > 1) {
            sortBy { it.presentableText }
        }
        sortWith { a, b ->
            val bExtendsA = a.isAssignableFrom(b, SwiftPlace.of(file))
            val aExtendsB = b.isAssignableFrom(a, SwiftPlace.of(file))
            when {
                bExtendsA && !aExtendsB -> -1
                !bExtendsA && aExtendsB -> 1
                else -> 0
            }
        }
    }

    /**
     * Draws hint text in the scheme's ERROR_HINT colors. Its class also identifies which inlays
     * the apply step disposes.
     */
    private class SwiftErrorHintRenderer(text: String?) : HintRenderer(text) {
        override fun getTextAttributes(editor: Editor): TextAttributes? = editor.colorsScheme.getAttributes(SwiftHighlighterColors.ERROR_HINT)
    }

    companion object {
        /**
         * Per-editor key that holds the modification count of the last applied run, or null after
         * hints are turned off.
         */
        val PREVIOUS_RUN = Key.create<Long>("SwiftErrorHintPass.PreviousRun")
    }
}
