/*
 * Holds a sequenced-type item made of only an optional label and a type, so a rebuilt tuple or
 * parameter keeps no initializer and no symbol.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.swift.codeinsight.resolve.SwiftEmptyResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftSymbol

open class SwiftCachedResolveItem(
    val name: String?,
    val type: SwiftType
): SwiftSequencedType.Item {
    override fun getExternalName(): String? = name

    override fun getInitializer(): SwiftExpression? = null

    override fun getSwiftType(): SwiftType = type

    /**
     * Always empty, so resolving through such an item yields no symbol.
     */
    override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol?> = SwiftEmptyResolveResult
}
