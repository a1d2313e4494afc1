/*
 * Finds the local declarations that a reference at a PSI place can see in a Swift file and passes
 * them to a symbol processor. Doubtful uses are not dropped; they are marked through the resolve
 * state's validity. The public entry points build an initial resolve state, with or without a
 * generic substitutor, and hand off to processLocal. That function first handles anonymous closure
 * parameters, then collects the file's local symbols whose scopes touch the enclosing control flow
 * owners, and walks those owners from the innermost outward. Boolean results follow the processor
 * convention: false means resolution stops there.
 */
@file:JvmName("SwiftLocalResolveUtils")

package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.ResolveState
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity.LOCAL_VARIABLE_ACCESSED_IN_NESTED_TYPE
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity.LOCAL_VARIABLE_CAPTURED_BEFORE_DECLARATION
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity.LOCAL_VARIABLE_USED_BEFORE_DECLARATION
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.processor.CollectingSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.toScope
import com.jetbrains.swift.codeinsight.resolve.withSubstitutor
import com.jetbrains.swift.codeinsight.resolve.withValidity
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftCodeFragment
import com.jetbrains.swift.psi.impl.contextsOfType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftLocalVariableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet

/**
 * Feeds the file's local symbols, as held by the project's symbols manager, to the processor and
 * returns its continue flag.
 */
fun PsiFile.processLocalSymbols(processor: SwiftSymbolProcessor): Boolean {
    val localSymbols = SwiftSymbolsManager.getInstance(project).getLocalSymbols(this)
    return localSymbols.process(processor)
}

fun processLocalSubstituted(place: PsiElement, processor: SwiftSymbolProcessor): Boolean {
    // In a generic context, the owner's cached requirement substitutor is put into the initial
    // state, so the processor receives it with each symbol.
    val context = SwiftResolveUtil.getGenericContext(place)?.swiftSymbol as SwiftGenericOwnerSymbol?
    if (context != null) {
        val substitutor = SwiftRequirementSubstitutionCache.getInstance(place.project).get(context)
        val initialState = ResolveState.initial().withSubstitutor(substitutor)
        return processLocal(place, processor, initialState)
    }

    return processLocalRaw(place, processor)
}

fun processLocalRaw(place: PsiElement, processor: SwiftSymbolProcessor): Boolean {
    val initialState = ResolveState.initial()
    return processLocal(place, processor, initialState)
}

private fun processLocal(place: PsiElement, processor: SwiftSymbolProcessor, initialResolveState: ResolveState): Boolean {
    // Returns true without any work when the processor wants no declaration kind that can be
    // local, so other resolution can go on.
    if (ContainerUtil.intersection(processor.kinds, SwiftDeclarationKind.POSSIBLE_LOCALS).isEmpty()) {
        return true
    }

    // A name that parses as an anonymous closure parameter ends the local search here.
    if (!processAnonymousClosureParameters(place, processor)) {
        return false
    }

    val file = SwiftResolveUtil.findContainingFile(place) as? SwiftFile ?: return true

    val codefragmentContextOffset = SwiftResolveUtil.getContextOffset(place)
    // For a code fragment, the use position comes from its context; otherwise it is where the
    // place starts.
    val useOffset = codefragmentContextOffset ?: place.textRange.startOffset

    val owners = place.contextsOfType<SwiftControlFlowOwner>()
    // top-level code (a top-level `guard let`, `if let` in main.swift) holds locals of the file; a type's members do not
    val controlFlowOwners = owners.takeWhile { it.isLocalScope() }
        .ifEmpty { owners.take(1).filter { SwiftResolveUtil.findVariableDeclarationOwner(place) !is SwiftTypeDeclaration } }
    val controlFlowOwner = controlFlowOwners.firstOrNull() ?: return true
    val controlFlowOwnerScope = controlFlowOwner.toScope()

    // The outermost kept owner bounds every scope that a capture could come from. Only symbols
    // whose scopes meet it are collected, sorted with the latest-starting scope first.
    val maxCaptureRange = controlFlowOwners.last().textRange
    val localSymbolsWithIntersectingScope =
        file.collectLocalSymbolsWithScopeIntersectingRange(maxCaptureRange, processor.name, processor.kinds, processor.place)

    // Used to hide symbols declared outside this type from direct lookup, and to flag captures
    // that cross it.
    val containingType = PsiTreeUtil.getParentOfType(controlFlowOwner, SwiftTypeDeclaration::class.java, true)

    // Symbols whose scope runs past the innermost owner are reported by the first loop and must
    // not be reported again as captures.
    val symbolsToSkip = mutableSetOf<SwiftSymbol>()

    for (symbol in localSymbolsWithIntersectingScope) {
        val symbolScope = symbol.swiftScope!!

        containingType?.let {
            if (!it.toScope().contains(symbolScope.startOffset)) {
                continue
            }
        }

        // Only symbols in scope at the use position are direct matches; the rest may still be
        // captures below.
        if (!symbolScope.contains(useOffset)) continue

        var resolveState = initialResolveState

        // A use before the declaration is still reported, with an invalid validity, unless the
        // symbol is a type or a function or the place is inside a comment. Otherwise, a local
        // variable whose effective offset lies after the use is skipped entirely.
        if (useOffset < symbol.offset
            && !allowForwardReference(symbol)
            && PsiTreeUtil.getParentOfType(place, PsiComment::class.java, true) == null
        ) {
            resolveState = resolveState.withValidity(LOCAL_VARIABLE_USED_BEFORE_DECLARATION)
        } else if (symbol is SwiftLocalVariableSymbol && useOffset < symbol.effectiveOffset) {
            continue
        }

        if (!processor.process(symbol, resolveState)) {
            return false
        }

        // Example: the innermost owner ends at 200 and the symbol's scope ends at 300. The scope
        // outlives the owner, so the symbol goes into symbolsToSkip.
        if (controlFlowOwnerScope.endOffset < symbolScope.endOffset) {
            symbolsToSkip.add(symbol)
        }
    }

    var innerCfo = controlFlowOwner
    var innerScope = controlFlowOwnerScope

    // Walks outward one owner at a time; innerCfo and innerScope hold the owner just left.
    for (outerCfo in controlFlowOwners.asSequence().drop(1)) {
        val outerScope = outerCfo.toScope()

        // true when the containing type is nested inside the outer control flow owner
        val isCapturingOutsideNestedType = containingType?.let { PsiTreeUtil.isAncestor(outerCfo, it, true) } ?: false

        for (symbol in localSymbolsWithIntersectingScope) {
            if (symbol in symbolsToSkip) continue

            val symbolScope = symbol.swiftScope!!

            // A symbol is taken as captured from this owner when its scope starts inside it, does
            // not start in the inner owner, and ends exactly where the owner ends.
            if (outerScope.contains(symbolScope.startOffset)
                && !innerScope.contains(symbolScope.startOffset)
                && symbolScope.endOffset == outerScope.endOffset
            ) {
                var resolveState = initialResolveState

                // Types and functions are never flagged. Otherwise, reaching across a nested type
                // takes precedence over a closure capturing a variable whose scope does not cover
                // the use.
                if (!allowForwardCapture(symbol)) {
                    if (isCapturingOutsideNestedType) {
                        resolveState = resolveState.withValidity(LOCAL_VARIABLE_ACCESSED_IN_NESTED_TYPE)
                    } else if (innerCfo is SwiftClosureExpression && !symbolScope.contains(useOffset)) {
                        resolveState = resolveState.withValidity(LOCAL_VARIABLE_CAPTURED_BEFORE_DECLARATION)
                    }
                }

                if (!processor.process(symbol, resolveState)) {
                    return false
                }
            }
        }

        // Advances so that the next outer owner is compared against this one.
        innerCfo = outerCfo
        innerScope = outerScope
    }

    return true
}

private fun processAnonymousClosureParameters(place: PsiElement, processor: SwiftSymbolProcessor): Boolean {
    // Without a name there is no anonymous parameter to match.
    val name = processor.name ?: return true
    val index = SwiftNameUtil.parseAnonymousClosureParameterIndex(name)

    // The nearest closure, searched up to a type declaration or control flow owner, processes the
    // parameter. False is returned even when no closure is found, so no other local is tried.
    if (index >= 0) {
        val closure = PsiTreeUtil.getParentOfType(
            place,
            SwiftClosureExpression::class.java,
            true,
            SwiftTypeDeclaration::class.java,
            SwiftControlFlowOwner::class.java
        )

        closure?.processAnonymousParameters(processor, index)
        return false
    }

    return true
}

private fun SwiftFile.collectLocalSymbolsWithScopeIntersectingRange(
    range: TextRange,
    name: String?,
    kinds: EnumSet<SwiftDeclarationKind>,
    context: SwiftPlace
): List<SwiftSymbol> {
    // Keeps symbols whose scope overlaps the range, with inclusive ends: a scope 50..80 against
    // the range 70..150 is kept, because 80 >= 70 and 50 <= 150.
    val processor = CollectingSymbolProcessor<SwiftSymbol>(name, context, kinds) {
        val scope = swiftScope
        scope != null && scope.endOffset >= range.startOffset && scope.startOffset <= range.endOffset
    }
    processLocalSymbols(processor)
    // A symbol whose scope starts at 120 is returned before one whose scope starts at 40.
    return processor.collectedSymbols.sortedByDescending { it.swiftScope!!.startOffset }
}

/**
 * Code fragments are files but still count as local scopes.
 */
private fun SwiftControlFlowOwner.isLocalScope(): Boolean =
    this !is SwiftFile || this is SwiftCodeFragment

/**
 * Types and functions may be referenced before their declaration without a validity flag.
 */
private fun allowForwardReference(symbol: SwiftSymbol): Boolean =
    symbol is SwiftTypeSymbol || symbol is SwiftFunctionSymbol

/**
 * Types and functions are also exempt from the capture validity flags.
 */
private fun allowForwardCapture(symbol: SwiftSymbol): Boolean =
    symbol is SwiftTypeSymbol || symbol is SwiftFunctionSymbol
