// Stand-in for the C-family engine: a kind of compiler (Clang, GCC, ...).
package com.jetbrains.cidr.lang.workspace.compiler;

public interface OCCompilerKind {
  String getDisplayName();
}
