/*
 * Access policy that asks SwiftAccessControlUtils whether a symbol is visible from one file,
 * passing the isWrite flag along.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.intellij.psi.PsiFile
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftAccessControlContextFile(val file: PsiFile, val isWrite: Boolean = false) : SwiftAccessControlContext() {

    override fun canAccess(symbol: SwiftSymbol): Boolean {
        return SwiftAccessControlUtils.isAccessibleFromFile(symbol, file, isWrite)
    }

}
