package com.jetbrains.swift.psi;

public interface SwiftOptionalChainingExpression extends SwiftExpression {
}
