package com.jetbrains.swift.psi;

public interface SwiftInoutExpression extends SwiftExpression {
}
