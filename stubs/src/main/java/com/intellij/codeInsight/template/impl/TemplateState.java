// Stand-in for the IDE platform: a template running in an editor (its variables' current values and ranges: each
// variable's first segment, marked in the document as its value is put in).
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.util.TextRange;
import java.util.LinkedHashMap;
import java.util.Map;

public class TemplateState {
  private final Editor editor;
  private final TemplateImpl template;
  private final Map<String, RangeMarker> ranges = new LinkedHashMap<>();

  public TemplateState(Editor editor, TemplateImpl template) {
    this.editor = editor;
    this.template = template;
  }

  public Editor getEditor() { return editor; }
  public TemplateImpl getTemplate() { return template; }
  public TextRange getVariableRange(String variableName) {
    RangeMarker r = ranges.get(variableName);
    return r == null ? null : r.getTextRange();
  }

  public TextResult getVariableValue(String variableName) {
    TextRange r = getVariableRange(variableName);
    return r == null ? null : new TextResult(editor.getDocument().getCharsSequence().subSequence(r.getStartOffset(), r.getEndOffset()).toString());
  }

  /** The variable's value was put in the document at this range (its first segment: later ones repeat it). */
  public void setVariableRange(String variableName, RangeMarker range) { ranges.putIfAbsent(variableName, range); }

  public boolean isFinished() { return true; }
}
