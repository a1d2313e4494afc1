/*
 * Accepts only type symbols that isInheritableFrom allows for the surrounding type, which may be
 * null, and the file. The isMutated flag is ignored.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.intellij.psi.PsiFile
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftAccessControlContextInheritance(val containingType: SwiftTypeSymbol?, val file: PsiFile) : SwiftAccessControlContext() {
  override fun canAccess(symbol: SwiftSymbol, isMutated: Boolean): Boolean =
    symbol is SwiftTypeSymbol
    && isInheritableFrom(symbol, containingType, file)
}
