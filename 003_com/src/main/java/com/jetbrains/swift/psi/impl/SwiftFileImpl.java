/*
 * Swift source file PSI that also acts as an Objective-C configuration owner, so symbol lookup
 * runs against symbol tables built from the file's active resolve configuration. Two tables are
 * cached lazily, one built with the Swift language kind and one with Objective-C, and clearCaches
 * drops both so the next lookup rebuilds them. Swift lookups go to the Swift table, while
 * findOCSymbol scans the Objective-C table for a named symbol inside a given element. A file
 * recognized as main reports throwing kinds and acts as its own flow element.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfigurationCache;
import com.jetbrains.cidr.lang.psi.OCConfigurationOwner;
import com.jetbrains.cidr.lang.psi.OCParsedLanguageAndConfiguration;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.languageKind.SwiftLanguageKind;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind;
import com.jetbrains.swift.symbols.SwiftExecutionContext;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftThrowKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFileImpl extends PsiFileBase implements SwiftFile, OCConfigurationOwner {
  /**
   * Both caches stay null until first use, and stay null again whenever no resolve configuration
   * is active, so each later lookup retries the build.
   */
  private volatile FileSymbolTable mySymbolTable;
  private volatile FileSymbolTable myOCSymbolTable;

  @Override
  public void clearCaches() {
    // Resetting both fields makes the next lookup rebuild each table from the current
    // configuration.
    mySymbolTable = null;
    myOCSymbolTable = null;
    super.clearCaches();
  }

  public SwiftFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, SwiftLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return SwiftFileType.INSTANCE;
  }

  @Nullable
  @Override
  public <T extends SwiftSymbol> T findSymbol(@NotNull SwiftPsiElement element, @NotNull Class<T> symbolClass) {
    FileSymbolTable symbolTable = getSymbolTable();
    // A missing table, from no active configuration, yields null rather than an error.
    return symbolTable != null ? symbolTable.findSymbol(element, symbolClass) : null;
  }

  @Nullable
  @Override
  public <T extends OCSymbol> T findOCSymbol(@NotNull SwiftPsiElement element, @Nullable String symbolName, @NotNull Class<T> symbolClass) {
    FileSymbolTable symbolTable = getOCSymbolTable();
    if (symbolTable == null) return null;
    // The symbol of that name declared within the element: a nested type's symbol lies within it too.
    Ref<T> result = Ref.create();
    symbolTable.processSymbols(symbol -> {
      // Example: for an element spanning offsets 100 to 200, a symbol of the right class at offset
      // 150 is kept, while one at 250 is skipped.
      if (symbolClass.isInstance(symbol) && element.getTextRange().contains(symbol.getOffset())) {
        result.set(symbolClass.cast(symbol));
      }
      // Returning false once a result is set stops processing, so the first qualifying symbol in
      // processing order wins.
      return result.isNull();
    }, symbolName, null, null, null, null);
    return result.get();
  }

  @Nullable
  @Override
  public <T extends SwiftSymbol> T findSymbol(@Nullable String name, @NotNull Class<T> symbolClass) {
    FileSymbolTable symbolTable = getSymbolTable();
    return symbolTable != null ? symbolTable.findSymbol(name, symbolClass) : null;
  }

  @Nullable
  public FileSymbolTable getSymbolTable() {
    FileSymbolTable res = mySymbolTable;
    // The volatile field is read once into a local; concurrent callers may each build a table, and
    // the last write is kept.
    if (res == null) {
      mySymbolTable = res = getSymbolTable(SwiftLanguageKind.INSTANCE);
    }
    return res;
  }

  @Nullable
  public FileSymbolTable getOCSymbolTable() {
    FileSymbolTable res = myOCSymbolTable;
    if (res == null) {
      myOCSymbolTable = res = getSymbolTable(CLanguageKind.OBJ_C);
    }
    return res;
  }

  @Nullable
  private FileSymbolTable getSymbolTable(@NotNull OCLanguageKind languageKind) {
    OCParsedLanguageAndConfiguration languageAndConfiguration = getParsedLanguageAndConfiguration();
    OCResolveConfiguration configuration = languageAndConfiguration.getConfiguration();
    // Without an active configuration no inclusion context can be formed, so callers get null.
    if (configuration == null) return null;
    // The language kind decides how the file is parsed for the table: Swift for mySymbolTable,
    // Objective-C for myOCSymbolTable.
    OCInclusionContext context = OCInclusionContext.sourceParsingContext(configuration, languageKind, this);
    return FileSymbolTable.forFile(this, context);
  }

  @NotNull
  public OCParsedLanguageAndConfiguration getParsedLanguageAndConfiguration() {
    return getParsedLanguageAndConfigurationImpl(this);
  }

  @NotNull
  public static OCParsedLanguageAndConfiguration getParsedLanguageAndConfigurationImpl(@NotNull OCConfigurationOwner psiFile) {
    VirtualFile virtualFile = SwiftResolveUtil.getVirtualFile(psiFile);
    OCResolveConfiguration configuration =
      OCResolveRootAndConfigurationCache.getInstance(psiFile.getProject()).getResolveRootAndActiveConfiguration(virtualFile)
        .getConfiguration();
    // The configuration may be null here, but the returned pair is still non-null; getSymbolTable
    // checks its configuration before building.
    return new OCParsedLanguageAndConfiguration(configuration, psiFile.getRootKind(configuration));
  }

  @Override
  @NotNull
  public OCLanguageKind getRootKind(@Nullable OCResolveConfiguration resolveConfiguration) {
    // The configuration argument is ignored, so this file's root kind is the Swift kind in every
    // case.
    return SwiftLanguageKind.INSTANCE;
  }

  @Override
  @NotNull
  public SwiftThrowKind getThrowKind() {
    // A main file reports THROWS and any other NONE; the two methods below follow the same split.
    return SwiftFile.isMain(this) ? SwiftThrowKind.THROWS : SwiftThrowKind.NONE;
  }

  @Override
  @NotNull
  public SwiftAsyncThrowsKind getAsyncThrowsKind() {
    return SwiftFile.isMain(this) ? SwiftAsyncThrowsKind.THROWS : SwiftAsyncThrowsKind.NONE;
  }

  @Override
  @NotNull
  public SwiftExecutionContext inferExecutionContext() {
    return SwiftFile.isMain(this) ? SwiftExecutionContext.THROWS : SwiftExecutionContext.DEFAULT;
  }

  @Override
  @Nullable
  public PsiElement getFlowElement() {
    // A main file serves as its own flow element; for other files this returns null.
    return SwiftFile.isMain(this) ? this : null;
  }
}
