/*
 * Tells whether an initializer symbol is synthetic via the search utility; a null argument fails
 * the non-null assertion.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.search.SwiftSearchUtil
import com.jetbrains.swift.symbols.SwiftInitializerSymbol

internal object SyntheticInitializerCollector : (SwiftInitializerSymbol?) -> Boolean {
    override fun invoke(symbol: SwiftInitializerSymbol?): Boolean = SwiftSearchUtil.isSyntheticInitializer(symbol!!)
}
