package com.jetbrains.swift.completion

import com.intellij.psi.PsiFile
import com.jetbrains.swift.psi.impl.SwiftCodeFragment

/**
 * True only for SwiftCodeFragment instances. Any other PsiFile gives false.
 */
val PsiFile.isSwiftCodeFragment get() = this is SwiftCodeFragment
