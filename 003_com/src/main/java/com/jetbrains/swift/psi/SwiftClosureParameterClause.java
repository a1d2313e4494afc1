package com.jetbrains.swift.psi;

public interface SwiftClosureParameterClause extends SwiftParameterClause {
}
