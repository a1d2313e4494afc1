// Stand-in for the C-family engine: one argument of a macro call.
package com.jetbrains.cidr.lang.psi;

public interface OCMacroCallArgument extends OCElement {
}
