package com.jetbrains.swift.psi;

public interface SwiftAttributeArgumentClause extends SwiftPsiElement {
}
