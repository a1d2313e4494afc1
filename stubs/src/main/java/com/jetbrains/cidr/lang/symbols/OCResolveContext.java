// Stand-in for the C-family engine: where a name or type is resolved (the project and the file, if any).
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;

import java.util.ArrayList;
import java.util.List;

public class OCResolveContext {
  private final Project myProject;
  private final PsiFile myFile;

  /** The context of a file (its project). */
  public OCResolveContext(PsiFile file) {
    this(file != null ? file.getProject() : null, file);
  }

  public OCResolveContext(Project project, PsiFile file) {
    myProject = project;
    myFile = file;
  }

  /** The context of resolving at a PSI element: its project and file. */
  public static OCResolveContext forPsi(com.intellij.psi.PsiElement element) {
    return new OCResolveContext(element.getProject(), element.getContainingFile());
  }

  /** The context of resolving in a symbol's own file. */
  public static OCResolveContext forSymbol(OCSymbol symbol, Project project) {
    return new OCResolveContext(project, null);
  }

  private boolean myMsvcExtensionsCapable = true;

  /** Whether MSVC language extensions are honoured while resolving. */
  public boolean isMsvcExtensionsCapable() {
    return myMsvcExtensionsCapable;
  }

  public void setMsvcExtensionsCapable(boolean value) {
    myMsvcExtensionsCapable = value;
  }

  /** The element resolving happens at: the file. */
  public com.intellij.psi.PsiElement getElement() {
    return myFile;
  }

  public Project getProject() {
    return myProject;
  }

  public PsiFile getFile() {
    return myFile;
  }

  /** The symbols a global reference names: those with its name in the built tables, passing its filter. */
  public List<OCSymbol> resolveToSymbols(OCSymbolReference reference) {
    List<OCSymbol> result = new ArrayList<>();
    if (myProject == null) return result;
    FileSymbolTablesCache cache = FileSymbolTablesCache.getInstance(myProject);
    for (VirtualFile file : cache.getFilesToBuildTablesFor()) {
      for (FileSymbolTable table : cache.allTablesForFile(file)) {
        table.processFile(symbol -> {
          if (reference.getName().equals(symbol.getName()) && reference.accepts(symbol)) result.add(symbol);
          return true;
        });
      }
    }
    return result;
  }
}
