package com.jetbrains.swift.psi;

public interface SwiftInlinedClosureParameterClause extends SwiftPsiElement {
}
