package com.jetbrains.swift.psi;

public interface SwiftConditionClause extends SwiftPsiElement {
}
