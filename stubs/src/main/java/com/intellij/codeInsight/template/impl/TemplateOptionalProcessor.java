// Stand-in for the IDE platform: post-processing of an expanded live template (e.g. add imports, reformat).
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;

public interface TemplateOptionalProcessor {
  void processText(Project project, Template template, Document document, RangeMarker templateRange, Editor editor);

  String getOptionName();

  boolean isEnabled(Template template);

  default void setEnabled(Template template, boolean value) {
  }

  default boolean isVisible(Template template, TemplateContext context) {
    return true;
  }
}
