// Stand-in for the C-family engine: how a project model writes the import of a header (cidr.lang.autoImportHelper).
package com.jetbrains.cidr.lang.autoImport;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfiguration;

public interface OCAutoImportHelper {
  ExtensionPointName<OCAutoImportHelper> EP_NAME = ExtensionPointName.create("cidr.lang.autoImportHelper");

  boolean supports(OCResolveRootAndConfiguration rootAndConfiguration);

  /** False: stop. */
  boolean processPathSpecificationToInclude(Project project, VirtualFile targetFile, VirtualFile fileToImport,
                                            OCResolveRootAndConfiguration rootAndConfig, Processor<ImportSpecification> processor);

  void addHeaderSearchPath(Project project, VirtualFile targetFile, VirtualFile fileToImport);

  Iterable<IntentionAction> getAddHeaderSearchPathFixes(Project project, VirtualFile targetFile, String fileNameToImport);
}
