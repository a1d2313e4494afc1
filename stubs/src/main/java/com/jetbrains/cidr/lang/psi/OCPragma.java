// Stand-in for the C-family engine: a `#pragma` directive.
package com.jetbrains.cidr.lang.psi;

public interface OCPragma extends OCElement {
}
