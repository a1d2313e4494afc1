// Stand-in for the C-family engine: a member or base initializer of a C++ constructor's initialization list (`x(1)`).
package com.jetbrains.cidr.lang.psi;

public interface OCConstructorFieldInitializer extends OCElement {
}
