// Stand-in for the C-family engine: a block statement { ... } of C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCBlockStatement extends OCElement {
}
