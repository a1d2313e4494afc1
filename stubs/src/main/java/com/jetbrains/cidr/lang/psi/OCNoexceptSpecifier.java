// Stand-in for the C-family engine: a C++ `noexcept(...)` specifier of a function.
package com.jetbrains.cidr.lang.psi;

public interface OCNoexceptSpecifier extends OCElement {
}
