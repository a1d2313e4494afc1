/*
 * Maps an element type name back to its lazy element type. Only the lazy binary expression's name
 * is recognized, and any other name, including null, yields null.
 */
package com.jetbrains.swift.lang.parser;

import com.intellij.psi.tree.IElementType;

public class SwiftLazyElementTypeFactory {
  public static IElementType getType(String name) {
    if (SwiftLazyParserTypes.LAZY_BINARY_EXPRESSION.toString().equals(name)) {
      return SwiftLazyParserTypes.LAZY_BINARY_EXPRESSION;
    }
    return null;
  }
}
