/*
 * Root element of a Swift source file. It acts as a single-language PSI file, statement owner and
 * control-flow owner, and it looks up Swift or OC symbols from a start element, by name or by
 * symbol id.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileWithOneLanguage;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftFile extends PsiFile, SwiftPsiElement, SwiftControlFlowOwner, SwiftStatementOwner, PsiFileWithOneLanguage {

  @Nullable
  <T extends SwiftSymbol> T findSymbol(@NotNull SwiftPsiElement start, @NotNull Class<T> symbolClass);
  @Nullable
  <T extends OCSymbol> T findOCSymbol(@NotNull SwiftPsiElement start, @Nullable String name, @NotNull Class<T> ocSymbolClass);
  @Nullable
  <T extends SwiftSymbol> T findSymbol(@Nullable String symbolId, @NotNull Class<T> symbolClass);

  /**
   * True only when the file is a Swift file whose name is exactly main.swift. The match is
   * case-sensitive, so Main.swift gives false, and a non-Swift file named main.swift also gives
   * false. A null argument returns false because the instanceof check fails before getName is
   * called.
   */
  static boolean isMain(PsiFile file) {
    return file instanceof SwiftFile && file.getName().equals("main.swift");
  }
}
