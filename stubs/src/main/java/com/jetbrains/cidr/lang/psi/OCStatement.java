// Stand-in for the C-family engine: a statement of C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCStatement extends OCElement {
}
