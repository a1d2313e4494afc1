/*
 * Three throw kinds whose toString yields the lowercase name, e.g. RETHROWS prints rethrows.
 */
package com.jetbrains.swift.symbols;

import com.intellij.openapi.util.NlsSafe;

import java.util.Locale;

public enum SwiftThrowKind {
  THROWS,
  RETHROWS,
  NONE;

  @NlsSafe
  @Override
  public String toString() {
    return name().toLowerCase(Locale.ENGLISH);
  }
}
