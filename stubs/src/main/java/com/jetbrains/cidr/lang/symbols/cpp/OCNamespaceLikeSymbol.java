// Stand-in for the C-family engine: a symbol whose members are looked up like a namespace's (only the file
// provider is asked here).
package com.jetbrains.cidr.lang.symbols.cpp;

import com.intellij.openapi.vfs.VirtualFile;

public interface OCNamespaceLikeSymbol {
  /** A symbol that knows the file its top-level symbols come from. */
  interface FileSymbolsProvider {
    VirtualFile getFile();
  }
}
