// Stand-in for the C-family engine: a unary expression of C-family code.
package com.jetbrains.cidr.lang.psi;


public interface OCUnaryExpression extends OCExpression {
  default OCExpression getOperand() {
    return null;
  }
}
