// Stand-in for the C-family engine: a literal (number, character, string) of C-family code.
package com.jetbrains.cidr.lang.psi;


public interface OCLiteralExpression extends OCExpression {
}
