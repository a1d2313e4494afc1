// Stand-in for the C-family engine: a C++ constructor's member initializer list `: a(1), b(2)`.
package com.jetbrains.cidr.lang.psi;

public interface OCConstructorInitializationList extends OCElement {
}
