// Stand-in for the C-family engine: a check of a whole C-family file that gives one file-level warning or none
// (cidr.lang.fileWideHighlighter).
package com.jetbrains.cidr.lang.daemon;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface FileWideHighlighter {
  ExtensionPointName<FileWideHighlighter> EP_NAME = ExtensionPointName.create("cidr.lang.fileWideHighlighter");

  HighlightInfo annotate(Project project, PsiFile file, ProgressIndicator progress);
}
