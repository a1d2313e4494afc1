/*
 * Narrows SwiftReference to a subtype that declares no members of its own.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.jetbrains.swift.symbols.SwiftSymbol;

public interface SwiftCallableReference<T extends SwiftSymbol> extends SwiftReference<T> {
}
