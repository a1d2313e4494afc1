package com.jetbrains.swift.symbols;

/**
 * An enum member that can be named without qualification and may carry an initializer.
 */
public interface SwiftEnumCaseSymbol extends SwiftMemberSymbol, SwiftCanBeStatic, SwiftInitializerOwnerSymbol, SwiftImplicitlyAccessible {
}
