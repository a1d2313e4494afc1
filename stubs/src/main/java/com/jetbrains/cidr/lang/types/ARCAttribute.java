// Stand-in for the C-family engine: the ARC ownership qualifier of an Objective-C pointer type.
package com.jetbrains.cidr.lang.types;

public enum ARCAttribute {
  STRONG, WEAK, UNSAFE_UNRETAINED, AUTO_RELEASING
}
