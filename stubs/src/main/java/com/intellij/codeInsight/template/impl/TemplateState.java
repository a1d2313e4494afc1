// Stand-in for the IDE platform: a template running in an editor (its variables' current values and ranges).
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import java.util.LinkedHashMap;
import java.util.Map;

public class TemplateState {
  private final Editor editor;
  private final TemplateImpl template;
  private final Map<String, TextRange> ranges = new LinkedHashMap<>();

  public TemplateState(Editor editor, TemplateImpl template) {
    this.editor = editor;
    this.template = template;
  }

  public Editor getEditor() { return editor; }
  public TemplateImpl getTemplate() { return template; }
  public TextRange getVariableRange(String variableName) { return ranges.get(variableName); }

  public TextResult getVariableValue(String variableName) {
    TextRange r = ranges.get(variableName);
    return r == null ? null : new TextResult(editor.getDocument().getCharsSequence().subSequence(r.getStartOffset(), r.getEndOffset()).toString());
  }

  public boolean isFinished() { return true; }
}
