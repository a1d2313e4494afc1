// Stand-in for the IDE platform: replaces a live template by another one before it expands.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSubstitutionContext;

public interface TemplateSubstitutor {
  TemplateImpl substituteTemplate(TemplateSubstitutionContext substitutionContext, TemplateImpl template);
}
