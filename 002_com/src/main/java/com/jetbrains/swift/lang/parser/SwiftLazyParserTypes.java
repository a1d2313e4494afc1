/*
 * Holds the single shared element type for lazily parsed binary expressions.
 */
package com.jetbrains.swift.lang.parser;

public interface SwiftLazyParserTypes {
  SwiftBinaryExpressionElementType LAZY_BINARY_EXPRESSION = new SwiftBinaryExpressionElementType("LAZY_BINARY_EXPRESSION");
}
