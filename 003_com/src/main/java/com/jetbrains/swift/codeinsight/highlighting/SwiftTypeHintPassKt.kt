/*
 * Editor extensions that reconcile inline type-hint inlays with the hint texts SwiftTypeHintPass
 * stores in the editor's user data, plus checks that decide which types and initializers get no
 * hint. refreshHints acts only when PREVIOUS_RUN matches the document's current stamp. It walks
 * the existing Renderer inlays and keeps, replaces, marks obsolete or disposes each one, then adds
 * inlays for the offsets left over. skipOffset protects the part of a caret line before the caret
 * unless hints are disabled or a full update is forced.
 */
@file:JvmName("SwiftTypeHintPassKt")

package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.jetbrains.swift.SwiftEditorSettings
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftForcedValueExpression
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.types.SwiftSoftType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftFailableStatus
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

fun Editor.refreshHints() {
    val previousRun = getUserData(SwiftTypeHintPass.PREVIOUS_RUN)
    val currentStamp = document.modificationStamp

    // Stored hints belong to the run stamped in PREVIOUS_RUN, so they are not applied once the
    // document has changed since.
    if (previousRun == null || previousRun != currentStamp) return

    // Working on a copy leaves the stored map intact; whatever remains after the loop has no inlay
    // yet.
    val hintMap = getUserData(SwiftTypeHintPass.HINTS)?.toMutableMap() ?: return

    val model = inlayModel
    model.getInlineElementsInRange(0, document.textLength, Renderer::class.java).forEach {
        val renderer = it.renderer as Renderer

        val offset = it.offset
        val newText = hintMap.remove(offset)
        val shouldBeObsolete = skipOffset(offset) && newText != null

        // For example, an inlay at offset 10 shows "Int" and the map holds "String". If offset 10
        // is skipped, "Int" stays but is marked obsolete; otherwise it becomes "String". With no
        // entry or an empty one, the inlay is disposed.
        if (renderer.visibleText != newText) {
            when {
                shouldBeObsolete -> {
                    if (!renderer.isObsolete) {
                        replaceInlay(it, Renderer(renderer.visibleText, true))
                    }
                }
                !newText.isNullOrEmpty() -> {
                    replaceInlay(it, Renderer(newText!!))
                }
                else -> {
                    it.dispose()
                }
            }

        } else if (renderer.isObsolete) {
            replaceInlay(it, Renderer(renderer.visibleText))
        }
    }

    // These offsets had no inlay; they are added unless skipped or empty.
    hintMap.forEach { offset, hint ->
        if (!skipOffset(offset) && hint.isNotEmpty()) {
            addInlay(offset, Renderer(hint))
        }
    }
}

/**
 * The renderer is swapped by disposing the inlay and adding a new one at the same offset.
 */
private fun Editor.replaceInlay(inlay: Inlay<*>, renderer: Renderer) {
    inlay.dispose()
    addInlay(inlay.offset, renderer)
}

// Offsets on a caret's line before the caret are left alone unless a full update is forced
private fun Editor.skipOffset(offset: Int): Boolean {
    if (typeHintsEnabled && !isForceUpdate) {
        val carets = caretModel.allCarets
        // For example, with a caret at offset 25 on a line starting at 20, offsets 20–24 are
        // skipped but offset 25 is not.
        return carets.any { caret -> caret.visualLineStart <= offset && offset < caret.offset }
    } else {
        return false
    }
}

internal val Editor.typeHintsEnabled: Boolean
    get() = getUserData(SwiftTypeHintPass.ENABLED_FOR_EDITOR)
            ?: SwiftEditorSettings.getInstance().SHOW_TYPE_HINTS

private val Editor.isForceUpdate: Boolean
    get() = getUserData(SwiftTypeHintPass.FORCE_FULL_UPDATE) ?: false

/**
 * The true flag ties the inlay to the text before the offset.
 */
private fun Editor.addInlay(offset: Int, renderer: Renderer): Inlay<Renderer> =
        inlayModel.addInlineElement(offset, true, renderer)

internal fun SwiftType.isBlacklisted(): Boolean = this === SwiftType.UNKNOWN || this is SwiftSoftType || this === SwiftType.NIL

/**
 * Returns true only for a single-variable pattern whose initializer is a call to a non-failable
 * initializer, or a force-unwrapped call that resolves to any initializer.
 */
internal fun SwiftPatternInitializer.isBlacklisted(): Boolean {
    if (variables.size != 1) {
        return false
    }

    val expr = initializer?.expression ?: return false

    if (expr is SwiftCallExpression) {
        val symbol = expr.resolveToSymbol() as? SwiftSymbol
        return symbol is SwiftInitializerSymbol && symbol.failableStatus == SwiftFailableStatus.none
    } else if (expr is SwiftForcedValueExpression) {
        return (expr.expression as? SwiftCallExpression)?.resolveToSymbol() is SwiftInitializerSymbol
    } else {
        return false
    }
}

val Inlay<*>.typeHintText: String?
    get() {
        val renderer = this.renderer as? Renderer
        return renderer?.visibleText
    }

/**
 * Returns false when the inlay's renderer is not a Renderer.
 */
val Inlay<*>.isObsoleteTypeHint: Boolean
    get() {
        return (this.renderer as? Renderer)?.isObsolete ?: false
    }
