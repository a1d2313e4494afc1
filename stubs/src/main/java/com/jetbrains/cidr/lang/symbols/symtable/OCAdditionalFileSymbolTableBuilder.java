// Stand-in for the C-family engine: builds the extra symbol tables a file has besides the ones its own language's
// builder makes (the Objective-C view of a Swift file that Objective-C code includes). The symbol-table cache would ask
// it; no Objective-C code is preprocessed here, so nothing does.
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public abstract class OCAdditionalFileSymbolTableBuilder {
  /** Builds the file's additional tables, given the tables it has. */
  public abstract void buildAdditionalTables(Project project, VirtualFile file, Collection<? extends FileSymbolTable> tables);

  /** Whether the file needs additional tables, given the tables it has. */
  public abstract boolean shouldBuildTables(Project project, VirtualFile file, Collection<? extends FileSymbolTable> tables);
}
