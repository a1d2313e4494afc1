package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.daemon.impl.HintRenderer

/**
 * The inlay of a type hint, drawn after a variable's name. An obsolete hint (one on the caret's line, left as it was
 * while that line is edited) keeps its old text until the next full update.
 */
internal class Renderer(val visibleText: String, val isObsolete: Boolean = false) : HintRenderer(visibleText)
