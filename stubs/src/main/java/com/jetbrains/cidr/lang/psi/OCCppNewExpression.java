// Stand-in for the C-family engine: a C++ `new T(args)` expression.
package com.jetbrains.cidr.lang.psi;

public interface OCCppNewExpression extends OCExpression {
}
