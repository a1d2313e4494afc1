// Stand-in for the C-family engine: a parsed C-family source or header file.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.OCLanguageKind;

public interface OCFile extends PsiFile {
  /** The language the file is parsed as (C, C++, Objective-C, ...). */
  OCLanguageKind getKind();

  /** A header (by its extension). */
  default boolean isHeader() {
    String name = getName();
    int dot = name == null ? -1 : name.lastIndexOf('.');
    return dot >= 0 && java.util.Set.of("h", "hh", "hpp", "hxx").contains(name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT));
  }

  /** The symbols the file's declarations build, until the processor returns false. */
  default boolean processSymbolsRecursively(com.intellij.util.Processor<? super com.jetbrains.cidr.lang.symbols.OCSymbol> processor) {
    for (OCSymbolDeclarator<?> declarator : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(this, OCSymbolDeclarator.class)) {
      com.jetbrains.cidr.lang.symbols.OCSymbol symbol = declarator.getSymbol();
      if (symbol != null && !processor.process(symbol)) return false;
    }
    return true;
  }

  /** The first symbol of the name and class the file's declarations build, or null. */
  default <T extends com.jetbrains.cidr.lang.symbols.OCSymbol> T findSymbol(String name, Class<T> cls) {
    java.util.List<T> found = new java.util.ArrayList<>();
    processSymbolsRecursively(symbol -> !(cls.isInstance(symbol) && java.util.Objects.equals(name, symbol.getName()) && found.add(cls.cast(symbol))));
    return found.isEmpty() ? null : found.get(0);
  }

  /** The file's top-level symbols as one container (no file symbol table is built here: none). */
  default com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer<?> getMembersContainer(boolean forceCreate) {
    return null;
  }

  /** The file paired with this one in its folder (a header's source of the same name, or a source's header). */
  default OCFile getAssociatedFile() {
    String name = getName();
    com.intellij.psi.PsiDirectory directory = getContainingDirectory();
    int dot = name == null ? -1 : name.lastIndexOf('.');
    if (directory == null || dot < 0) return null;
    java.util.List<String> extensions = isHeader() ? java.util.List.of("m", "mm", "c", "cpp", "cc", "cxx") : java.util.List.of("h", "hpp", "hh");
    for (String extension : extensions) {
      com.intellij.psi.PsiFile file = directory.findFile(name.substring(0, dot + 1) + extension);
      if (file instanceof OCFile) return (OCFile)file;
    }
    return null;
  }

  /** The symbol of the file's tables the element declares, of the given class, or null (none are built from parsed code here). */
  default <T extends com.jetbrains.cidr.lang.symbols.OCSymbol> T findSymbol(com.intellij.psi.PsiElement element, Class<T> kind) {
    return null;
  }

  /** C++ or Objective-C++. */
  default boolean isCpp() {
    OCLanguageKind kind = getKind();
    return kind != null && kind.isCpp();
  }

  /** The paired header or source of the same name in the same folder, or null. */
  default OCFile getAssociatedFileWithSameName() {
    return getAssociatedFile();
  }
}
