// Stand-in for the C-family engine: the element type of the text a `#pragma once` keeps as one token.
package com.jetbrains.cidr.lang.parser;

public class OCPragmaOnceContentElementType extends OCElementType {
  public OCPragmaOnceContentElementType(String name) {
    super("", name);
  }
}
