// Stand-in for the C-family engine: a `#define` directive.
package com.jetbrains.cidr.lang.psi;

public interface OCDefineDirective extends OCDirective {
}
