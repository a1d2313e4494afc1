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

  /** The literal's value: the text between the quotes (after an @ or prefix) with escapes resolved. */
  default String getUnescapedLiteralText() {
    String text = getText();
    int start = text.indexOf('"'), end = text.lastIndexOf('"');
    if (start < 0 || end <= start) return text;
    StringBuilder sb = new StringBuilder();
    for (int i = start + 1; i < end; i++) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < end) {
        char next = text.charAt(++i);
        sb.append(next == 'n' ? '\n' : next == 't' ? '\t' : next == 'r' ? '\r' : next);
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  @Override
  default void accept(com.intellij.psi.PsiElementVisitor visitor) {
    if (visitor instanceof com.jetbrains.cidr.lang.psi.visitors.OCVisitor) ((com.jetbrains.cidr.lang.psi.visitors.OCVisitor)visitor).visitLiteralExpression(this);
    else visitor.visitElement(this);
  }
}
