// Stand-in for the C-family engine: an empty statement `;` of C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCEmptyStatement extends OCStatement {
}
