/*
 * The three associativity choices of an operator: left, none or right.
 */
package com.jetbrains.swift.symbols;

public enum SwiftOperatorAssociativity {
  left, none, right
}
