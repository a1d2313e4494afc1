// Stand-in for the C-family engine: the visibility of a member (Objective-C instance variables, C++ members).
package com.jetbrains.cidr.lang.symbols;

public enum OCVisibility {
  PUBLIC, PROTECTED, PRIVATE, PACKAGE
}
