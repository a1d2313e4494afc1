// Stand-in for the C-family engine: the C and C++ language standards.
package com.jetbrains.cidr.lang;

public enum OCLanguageStandard {
  C89, C99, C11, C17, CPP98, CPP11, CPP14, CPP17, CPP20, UNKNOWN
}
