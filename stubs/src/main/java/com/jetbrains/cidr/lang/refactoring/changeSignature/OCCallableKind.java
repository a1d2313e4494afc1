// Stand-in for the C-family engine: the kinds a C-family callable can be converted to by Change Signature.
package com.jetbrains.cidr.lang.refactoring.changeSignature;

public enum OCCallableKind {
  FUNCTION, METHOD, BLOCK
}
