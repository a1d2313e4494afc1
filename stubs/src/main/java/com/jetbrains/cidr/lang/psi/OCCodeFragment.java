// Stand-in for the C-family engine: a C-family code fragment (an expression or type typed in a dialog).
package com.jetbrains.cidr.lang.psi;

public interface OCCodeFragment extends OCFile {
}
