// Stand-in for the C-family engine: the symbols declared at the top level of one file, in offset order, as built in
// one inclusion context.
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class FileSymbolTable {
  private final VirtualFile myFile;
  private final ContextSignature mySignature;
  private final List<OCSymbol> mySymbols = new ArrayList<>();

  public FileSymbolTable(VirtualFile file, ContextSignature signature) {
    myFile = file;
    mySignature = signature;
  }

  /** The table of a file in a context: the cached one, else built by the file's table provider; null if none builds it. */
  public static FileSymbolTable forFile(PsiFile file, OCInclusionContext context) {
    if (file == null || context == null) return null;
    Project project = context.getProject() != null ? context.getProject() : file.getProject();
    if (project == null) return null;
    return FileSymbolTablesCache.getInstance(project).forFile(file, context);
  }

  public static FileSymbolTable forFile(VirtualFile file, OCInclusionContext context) {
    if (file == null || context == null || context.getProject() == null) return null;
    return FileSymbolTablesCache.getInstance(context.getProject()).forFile(file, context);
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public ContextSignature getSignature() {
    return mySignature;
  }

  public synchronized void append(OCSymbol symbol) {
    mySymbols.add(symbol);
  }

  public synchronized void appendAll(Collection<? extends OCSymbol> symbols) {
    mySymbols.addAll(symbols);
  }

  public synchronized void sortSymbols() {
    mySymbols.sort(Comparator.comparingInt(OCSymbol::getOffset));
  }

  public synchronized List<OCSymbol> getContents() {
    return Collections.unmodifiableList(new ArrayList<>(mySymbols));
  }

  public synchronized int size() {
    return mySymbols.size();
  }

  public synchronized boolean isEmpty() {
    return mySymbols.isEmpty();
  }

  /** Every top-level symbol of the file, until the processor returns false. */
  public boolean processFile(Processor<? super OCSymbol> processor) {
    for (OCSymbol symbol : getContents()) {
      if (!processor.process(symbol)) return false;
    }
    return true;
  }

  public boolean shallowProcessSymbols(Processor<? super OCSymbol> processor) {
    return processFile(processor);
  }

  public boolean processSymbols(Processor<? super OCSymbol> processor) {
    return processFile(processor);
  }

  /** The symbols with the given name (all when null) and of the given kinds (all when null). */
  public boolean processSymbols(Processor<? super OCSymbol> processor, String name, ProcessingState state, Set<OCSymbolKind> kinds,
                                Object scope, Object visited) {
    for (OCSymbol symbol : getContents()) {
      if (name != null && !name.equals(symbol.getName())) continue;
      if (kinds != null && !kinds.contains(symbol.getKind())) continue;
      if (!processor.process(symbol)) return false;
    }
    return true;
  }

  /** The first symbol of the given class declared within the element's range. */
  public <T> T findSymbol(PsiElement element, Class<T> symbolClass) {
    com.intellij.openapi.util.TextRange range = element.getTextRange();
    if (range == null) return null;
    for (OCSymbol symbol : getContents()) {
      int offset = symbol.getOffset();
      if (offset >= range.getStartOffset() && offset < range.getEndOffset() && symbolClass.isInstance(symbol)) {
        return symbolClass.cast(symbol);
      }
    }
    return null;
  }

  /** The first symbol of the given class with the given name. */
  public <T> T findSymbol(String name, Class<T> symbolClass) {
    for (OCSymbol symbol : getContents()) {
      if ((name == null || name.equals(symbol.getName())) && symbolClass.isInstance(symbol)) return symbolClass.cast(symbol);
    }
    return null;
  }

  @Override
  public String toString() {
    return "FileSymbolTable(" + (myFile != null ? myFile.getPath() : null) + ", " + mySignature + ", " + size() + " symbols)";
  }

  /** The context symbols are looked up in. */
  public static final class ProcessingState {
    private final OCInclusionContext myContext;
    private final boolean myProcessIncludes;

    public ProcessingState(OCInclusionContext context, boolean processIncludes) {
      myContext = context;
      myProcessIncludes = processIncludes;
    }

    public OCInclusionContext getContext() {
      return myContext;
    }

    public boolean isProcessIncludes() {
      return myProcessIncludes;
    }
  }
}
