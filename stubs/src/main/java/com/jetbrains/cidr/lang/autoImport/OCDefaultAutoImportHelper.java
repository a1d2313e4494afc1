// Stand-in for the C-family engine: the import paths a header search root gives a header.
package com.jetbrains.cidr.lang.autoImport;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfiguration;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeaderMapRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;

public final class OCDefaultAutoImportHelper {
  private OCDefaultAutoImportHelper() {
  }

  public static boolean processImportSpecification(String path, HeadersSearchPath.Kind kind, Processor<ImportSpecification> processor) {
    return processor.process(new ImportSpecification(path, ImportSpecification.Kind.fromHeaderSearchPathKind(kind)));
  }

  /** Header maps are not read here (no .hmap reader), so a header map root gives no path. */
  public static boolean processHeaderMapRoot(Project project, VirtualFile fileToImport, HeaderMapRoot root,
                                             OCResolveRootAndConfiguration rootAndConfig, Processor<ImportSpecification> processor) {
    return true;
  }

  /** The header's path under the root (only a direct child where the root is not recursive), as a project header where quotes are preferred. */
  public static boolean processIncludedHeadersRoot(VirtualFile fileToImport, VirtualFile rootBase, boolean recursive,
                                                   HeadersSearchPath.Kind kind, boolean preferQuotes,
                                                   Processor<ImportSpecification> processor) {
    String path = VfsUtilCore.getRelativePath(fileToImport, rootBase, '/');
    if (path == null || (!recursive && path.contains("/"))) return true;
    ImportSpecification.Kind specKind = preferQuotes ? ImportSpecification.Kind.PROJECT_HEADER : ImportSpecification.Kind.fromHeaderSearchPathKind(kind);
    return processor.process(new ImportSpecification(path, specKind));
  }
}
