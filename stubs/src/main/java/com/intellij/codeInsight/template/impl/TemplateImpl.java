// Stand-in for the IDE platform: a live template as text with $VARIABLE$ markers, parsed into segments.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.Variable;
import java.util.ArrayList;
import java.util.List;

public class TemplateImpl extends Template {
  private String key;
  private String string;
  private final String group;
  private String description;
  private final StringBuilder templateText = new StringBuilder();
  private final List<String[]> segments = new ArrayList<>();
  private final List<Integer> segmentOffsets = new ArrayList<>();
  private final List<Variable> variables = new ArrayList<>();
  private boolean toReformat;
  private boolean toIndent = true;
  private boolean inline;
  private boolean shortenLongNames = true;
  private TemplateContext templateContext = new TemplateContext();

  public TemplateImpl(String key, String group) {
    this(key, null, group);
  }

  public TemplateImpl(String key, String string, String group) {
    this.key = key;
    this.group = group;
    setString(string);
  }

  public void setString(String string) {
    this.string = string;
    templateText.setLength(0);
    segments.clear();
    segmentOffsets.clear();
    if (string == null) return;
    int i = 0;
    while (i < string.length()) {
      int start = string.indexOf('$', i);
      int end = start < 0 ? -1 : string.indexOf('$', start + 1);
      if (start < 0 || end < 0) {
        templateText.append(string, i, string.length());
        break;
      }
      templateText.append(string, i, start);
      String name = string.substring(start + 1, end);
      if (name.isEmpty()) templateText.append('$');
      else addVariableSegment(name);
      i = end + 1;
    }
  }

  public void setKey(String key) { this.key = key; }
  public void setDescription(String description) { this.description = description; }

  @Override public void addTextSegment(String text) { templateText.append(text); string = (string == null ? "" : string) + text; }
  @Override public void addVariableSegment(String name) { segments.add(new String[]{name}); segmentOffsets.add(templateText.length()); }

  @Override
  public Variable addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt) {
    return addVariable(name, expression, defaultValueExpression, isAlwaysStopAt, false);
  }

  @Override
  public Variable addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt, boolean skipOnStart) {
    Variable v = new Variable(name, expression, defaultValueExpression, isAlwaysStopAt, skipOnStart);
    variables.add(v);
    return v;
  }

  @Override
  public Variable addVariable(String name, String expression, String defaultValueExpression, boolean isAlwaysStopAt) {
    // Both strings become constant values here, so text such as "capitalize(NAME)" is put in as it
    // stands; the platform reads these strings as template expressions, as MacroParser does.
    return addVariable(name, new ConstantNode(expression), new ConstantNode(defaultValueExpression), isAlwaysStopAt);
  }

  @Override public void addEndVariable() { addVariableSegment(END); }
  @Override public void addSelectionStartVariable() { addVariableSegment("SELECTION_START"); }
  @Override public void addSelectionEndVariable() { addVariableSegment("SELECTION_END"); }
  @Override public String getId() { return key; }
  @Override public String getKey() { return key; }
  @Override public String getDescription() { return description; }
  @Override public void setToReformat(boolean toReformat) { this.toReformat = toReformat; }
  @Override public boolean isToReformat() { return toReformat; }
  @Override public void setToIndent(boolean toIndent) { this.toIndent = toIndent; }
  @Override public boolean isToIndent() { return toIndent; }
  @Override public void setInline(boolean isInline) { inline = isInline; }
  @Override public boolean isInline() { return inline; }
  @Override public int getSegmentsCount() { return segments.size(); }
  @Override public String getSegmentName(int segmentIndex) { return segments.get(segmentIndex)[0]; }
  @Override public int getSegmentOffset(int segmentIndex) { return segmentOffsets.get(segmentIndex); }
  @Override public String getTemplateText() { return templateText.toString(); }
  @Override public String getString() { return string; }
  @Override public void setToShortenLongNames(boolean b) { shortenLongNames = b; }
  @Override public boolean isToShortenLongNames() { return shortenLongNames; }
  @Override public String getGroupName() { return group; }
  @Override public List<Variable> getVariables() { return variables; }

  public TemplateContext getTemplateContext() { return templateContext; }

  public String getVariableNameAt(int i) { return variables.get(i).getName(); }

  public TemplateImpl copy() {
    TemplateImpl t = new TemplateImpl(key, string, group);
    t.description = description;
    t.toReformat = toReformat;
    t.toIndent = toIndent;
    t.inline = inline;
    // The copy shares this template's context and variable objects, so enabling a context on
    // either one changes both; the platform's copy gets its own context and variables.
    t.templateContext = templateContext;
    t.variables.addAll(variables);
    return t;
  }

  @Override public String toString() { return group + "/" + key; }
}
