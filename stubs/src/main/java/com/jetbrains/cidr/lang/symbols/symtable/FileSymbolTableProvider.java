// Stand-in for the C-family engine: builds the symbol tables of the files of one language (registered in plugin.xml).
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;

import java.util.Collections;
import java.util.Set;

public interface FileSymbolTableProvider {
  ExtensionPointName<FileSymbolTableProvider> EP_NAME = ExtensionPointName.create("cidr.lang.symbolTableProvider");

  boolean accepts(PsiFile file);

  boolean accepts(VirtualFile file, OCInclusionContext inclusionContext);

  /** Whether the provider builds tables of the file in the project (any context). */
  default boolean accepts(VirtualFile file, Project project) {
    return false;
  }

  /** Whether a change may change the file's declarations (its table is then built again). */
  default boolean isOutOfCodeBlockChange(com.intellij.psi.impl.PsiTreeChangeEventImpl event) {
    return true;
  }

  FileSymbolTable calculateTableUsingPSI(PsiFile file, VirtualFile contextFile, OCInclusionContext inclusionContext);

  FileSymbolTable calculateTable(VirtualFile file, OCInclusionContext inclusionContext);

  /** The files of the project whose tables this provider builds when the project opens. */
  default Set<VirtualFile> collectFilesToBuildTables(Project project) {
    return Collections.emptySet();
  }
}
