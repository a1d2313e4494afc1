// Stand-in for the C-family engine: a C++ namespace.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;

/**
 * The global namespace made here has a null qualified name and the kind NAMESPACE.
 */
public interface OCNamespaceSymbol extends OCSymbolWithQualifiedName<OCNamespaceSymbol>, com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer<com.jetbrains.cidr.lang.symbols.OCSymbol> {
  /** The unnamed namespace of the file's top-level symbols. */
  static OCNamespaceSymbol createGlobalNamespaceSymbol(VirtualFile file) {
    return new OCNamespaceSymbol() {
      @Override
      public OCQualifiedName getQualifiedName() {
        return null;
      }

      @Override
      public OCSymbolKind getKind() {
        return OCSymbolKind.NAMESPACE;
      }

      @Override
      public VirtualFile getContainingFile() {
        return file;
      }
    };
  }
}
