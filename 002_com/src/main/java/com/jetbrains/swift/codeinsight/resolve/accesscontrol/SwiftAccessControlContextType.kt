/*
 * Access policy that judges visibility from an enclosing type symbol rather than a file,
 * delegating to SwiftAccessControlUtils with isWrite.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftAccessControlContextType(val type: SwiftTypeSymbol, val isWrite: Boolean = false) : SwiftAccessControlContext() {

    override fun canAccess(symbol: SwiftSymbol): Boolean {
        return SwiftAccessControlUtils.isAccessibleFrom(symbol, type, isWrite)
    }

}
