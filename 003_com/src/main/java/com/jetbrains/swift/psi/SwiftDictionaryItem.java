package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftDictionaryItem extends SwiftPsiElement {
  @NotNull
  List<SwiftExpression> getExpressionList();
}
