/*
 * A code block subtype that declares no members beyond the code block contract.
 */
package com.jetbrains.swift.psi;

public interface SwiftLazyCodeBlock extends SwiftCodeBlock {
}
