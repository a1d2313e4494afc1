/*
 * Identifies one impl-to-base inheritance question; a non-null file marks a file-dependent answer.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance

import com.intellij.psi.PsiFile
import com.jetbrains.swift.symbols.SwiftTypeSymbol

data class SwiftTypeInheritanceCacheKey(val impl: SwiftTypeSymbol, val base: SwiftTypeSymbol?, val file: PsiFile?)
