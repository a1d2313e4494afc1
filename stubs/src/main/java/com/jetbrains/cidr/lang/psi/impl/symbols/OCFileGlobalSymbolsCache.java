// Stand-in for the C-family engine: the global symbols of a file, from the symbol tables built for it (in any context).
package com.jetbrains.cidr.lang.psi.impl.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;

public final class OCFileGlobalSymbolsCache {
  private final Project myProject;

  private OCFileGlobalSymbolsCache(Project project) {
    myProject = project;
  }

  public static OCFileGlobalSymbolsCache getInstance(Project project) {
    return new OCFileGlobalSymbolsCache(project);
  }

  /** The file's global symbols. */
  public FileGlobalSymbols forFile(PsiFile file) {
    return new FileGlobalSymbols(file);
  }

  public final class FileGlobalSymbols {
    private final PsiFile myFile;

    private FileGlobalSymbols(PsiFile file) {
      myFile = file;
    }

    /** The symbols of that name (all for null), until the processor returns false. */
    public boolean processMembers(String name, Processor<? super OCSymbol> processor) {
      if (myFile.getVirtualFile() == null) return true;
      for (FileSymbolTable table : FileSymbolTablesCache.getInstance(myProject).allTablesForFile(myFile.getVirtualFile())) {
        for (OCSymbol symbol : table.getContents()) {
          if ((name == null || name.equals(symbol.getName())) && !processor.process(symbol)) return false;
        }
      }
      return true;
    }
  }
}
