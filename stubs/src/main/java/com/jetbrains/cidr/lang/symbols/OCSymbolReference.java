// Stand-in for the C-family engine: a name that refers to symbols; either it holds the symbols it resolves to, or
// it is a global name looked up in the project's symbol tables.
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.function.Predicate;

public class OCSymbolReference {
  private final String myName;
  private final List<OCSymbol> myTargets;
  private final OCQualifiedName myQualifiedName;
  private final VirtualFile myFile;
  private final long myOffset;
  private final Predicate<? super OCSymbol> myFilter;

  public OCSymbolReference(String name, List<OCSymbol> targets) {
    myName = name;
    myTargets = targets;
    myQualifiedName = OCQualifiedName.with(name);
    myFile = null;
    myOffset = -1;
    myFilter = null;
  }

  private OCSymbolReference(OCQualifiedName name, VirtualFile file, long offset, Predicate<? super OCSymbol> filter) {
    myName = name.getName();
    myTargets = null;
    myQualifiedName = name;
    myFile = file;
    myOffset = offset;
    myFilter = filter;
  }

  /** A reference to global symbols of the name seen from the file at the offset, kept when they pass the filter. */
  public static OCSymbolReference getGlobalReference(OCQualifiedName name, Object namespace, VirtualFile file, long offset,
                                                     Predicate<? super OCSymbol> filter) {
    return new OCSymbolReference(name, file, offset, filter);
  }

  public static OCSymbolReference getGlobalReference(OCQualifiedName name, Object namespace, VirtualFile file, long offset) {
    return new OCSymbolReference(name, file, offset, null);
  }

  public String getName() {
    return myName;
  }

  public OCQualifiedName getQualifiedName() {
    return myQualifiedName;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public long getOffset() {
    return myOffset;
  }

  public boolean accepts(OCSymbol symbol) {
    return myFilter == null || myFilter.test(symbol);
  }

  /** The held symbols, or the global ones: the symbols of that name in the tables of the context's project. */
  public List<OCSymbol> resolveToSymbols(OCResolveContext context) {
    if (myTargets != null) return myTargets;
    return context.resolveToSymbols(this);
  }

  /** Which symbols a resolve keeps. */
  public enum SymbolFilter {
    NONE
  }
}
