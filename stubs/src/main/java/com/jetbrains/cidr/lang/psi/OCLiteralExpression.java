// Stand-in for the C-family engine: a literal (number, character, string) of C-family code.
package com.jetbrains.cidr.lang.psi;


public interface OCLiteralExpression extends OCExpression {
  /** A C string literal "..." (also when prefixed, as u8"..."). */
  default boolean isStringLiteral() {
    String text = getText();
    return text != null && text.endsWith("\"") && text.indexOf('"') >= 0 && !text.startsWith("@");
  }

  /** An Objective-C string literal @"...". */
  default boolean isNSStringLiteral() {
    String text = getText();
    return text != null && text.startsWith("@\"");
  }
}
