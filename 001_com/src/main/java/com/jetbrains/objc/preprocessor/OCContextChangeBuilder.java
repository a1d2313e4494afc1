package com.jetbrains.objc.preprocessor;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.symbols.cpp.OCMacroSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for building context changes from macro definitions and undefs, symbols and processed files.
 */
public interface OCContextChangeBuilder {
  /**
   * name is the key that a later undef(name) refers to.
   */
  void define(String name, OCMacroSymbol macro);

  /**
   * Takes only the name, pairing with define by that key.
   */
  void undef(String name);

  void addSymbol(@NotNull OCSymbol symbol);

  void addProcessedFile(@NotNull VirtualFile file);
}
