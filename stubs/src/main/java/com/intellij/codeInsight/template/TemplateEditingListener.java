// Stand-in for the IDE platform: told about a running template (variable changes, finish, cancel).
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;

public interface TemplateEditingListener {
  void beforeTemplateFinished(TemplateState state, Template template);

  void templateFinished(Template template, boolean brokenOff);

  void templateCancelled(Template template);

  void currentVariableChanged(TemplateState templateState, Template template, int oldIndex, int newIndex);

  void waitingForInput(Template template);
}
