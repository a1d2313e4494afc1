package com.jetbrains.swift.psi;

public interface SwiftParameterClause extends SwiftPsiElement {
}
