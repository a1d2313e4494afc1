/*
 * Access policy for references in an inheritance clause, checked against one file.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.intellij.psi.PsiFile
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftAccessControlContextInheritance(val file: PsiFile) : SwiftAccessControlContext() {

    override fun canAccess(symbol: SwiftSymbol): Boolean {
        // Anything that is not a type symbol is rejected before the inheritability check runs.
        return (symbol is SwiftTypeSymbol) &&
                SwiftAccessControlUtils.isInheritableFromFile(symbol, file)
    }

}
