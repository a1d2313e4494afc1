// Stand-in for the IDE platform: the known highlight severities of a project.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;

public class SeverityRegistrar {
  private static final SeverityRegistrar INSTANCE = new SeverityRegistrar();

  public static SeverityRegistrar getSeverityRegistrar(Project project) {
    return INSTANCE;
  }

  public int compare(HighlightSeverity s1, HighlightSeverity s2) {
    return s1.compareTo(s2);
  }

  public HighlightInfoType getHighlightInfoTypeBySeverity(HighlightSeverity severity) {
    return new HighlightInfoType.HighlightInfoTypeImpl(severity, severity.compareTo(HighlightSeverity.ERROR) >= 0
      ? com.intellij.openapi.editor.colors.CodeInsightColors.ERRORS_ATTRIBUTES
      : com.intellij.openapi.editor.colors.CodeInsightColors.WARNINGS_ATTRIBUTES);
  }

  public HighlightSeverity getSeverity(String name) {
    switch (name) {
      case "ERROR": return HighlightSeverity.ERROR;
      case "WARNING": return HighlightSeverity.WARNING;
      case "WEAK WARNING": return HighlightSeverity.WEAK_WARNING;
      // An unknown name gives INFORMATION here, where the platform gives null.
      default: return HighlightSeverity.INFORMATION;
    }
  }
}
