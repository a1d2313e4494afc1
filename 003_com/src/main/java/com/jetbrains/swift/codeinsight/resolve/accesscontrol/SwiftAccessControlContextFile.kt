/*
 * Judges access against the file that holds the reference and passes on whether the symbol is
 * mutated.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.intellij.psi.PsiFile
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftAccessControlContextFile(val file: PsiFile) : SwiftAccessControlContext() {
  override fun canAccess(symbol: SwiftSymbol, isMutated: Boolean): Boolean =
    isAccessibleFromFile(symbol, file, isMutated)
}
