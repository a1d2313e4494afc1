package com.jetbrains.swift.psi;

public interface SwiftAttributeArgument extends SwiftPsiElement {
}
