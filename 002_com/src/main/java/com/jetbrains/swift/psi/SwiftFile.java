/*
 * Contract for a Swift source file that looks up symbols for an element, optionally narrowed by a
 * file-private key, and recognises the main source file.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.languageKind.SwiftLanguageKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftFile extends PsiFile, SwiftPsiElement, SwiftControlFlowOwner, SwiftStatementOwner {

  @Nullable
  <T extends OCSymbol> T findSymbol(@NotNull SwiftPsiElement element, @NotNull Class<T> symbolClass);

  @Nullable
  <T extends OCSymbol> T findSymbol(@NotNull SwiftPsiElement element, @Nullable String filePrivateKey, @NotNull Class<T> symbolClass);

  @Nullable
  <T extends OCSymbol> T findSymbol(@Nullable String filePrivateKey, @NotNull Class<T> symbolClass);

  /**
   * True only for a SwiftFile whose name exactly equals "main." plus the Swift default source
   * extension. Null, any other PSI file, or a differently named Swift file gives false.
   */
  static boolean isMain(final PsiFile file) {
    return file != null && file instanceof SwiftFile && file.getName().equals("main." + SwiftLanguageKind.SWIFT.getDefaultSourceExtension());
  }
}
