// Stand-in for the C-family engine: the `A::B::` qualifier before a C++ name.
package com.jetbrains.cidr.lang.psi;

public interface OCCppNamespaceQualifier extends OCElement {
}
