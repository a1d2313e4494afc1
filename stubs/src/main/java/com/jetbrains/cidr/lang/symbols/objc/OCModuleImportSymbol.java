// Stand-in for the C-family engine: the symbol of an `@import Module;` directive.
package com.jetbrains.cidr.lang.symbols.objc;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;

public class OCModuleImportSymbol implements OCSymbol {
  private VirtualFile myFile;
  private long myComplexOffset;
  private QualifiedName myModuleName;
  private int myTextOffset;

  /** For deserialization only. */
  @Deprecated
  public OCModuleImportSymbol() {
  }

  public OCModuleImportSymbol(VirtualFile file, long complexOffset, QualifiedName moduleName, int textOffset) {
    myFile = file;
    myComplexOffset = complexOffset;
    myModuleName = moduleName;
    myTextOffset = textOffset;
  }

  public VirtualFile getContainingFile() {
    return myFile;
  }

  public long getComplexOffset() {
    return myComplexOffset;
  }

  public int getTextOffset() {
    return myTextOffset;
  }

  public QualifiedName getModuleName() {
    return myModuleName;
  }

  @Override
  public String getName() {
    return myModuleName == null ? null : myModuleName.toString();
  }

  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.MODULE_IMPORT;
  }

  public Language getLanguage() {
    return null;
  }
}
