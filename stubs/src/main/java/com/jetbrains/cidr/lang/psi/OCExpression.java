// Stand-in for the C-family engine: an expression of C-family code.
package com.jetbrains.cidr.lang.psi;


public interface OCExpression extends OCElement {
}
