// Stand-in for the C-family engine: a string literal of C-family code (the Swift string literal is one too).
package com.jetbrains.cidr.lang.psi;


public interface OCStringLiteralExpression extends OCLiteralExpression {
}
