// Stand-in for the IDE platform: starts live templates in an editor. Non-interactive here: the template text is
// inserted at the caret with each variable's default value, the caret goes to $END$, and the listener is told it finished.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class TemplateManager {
  private final Project project;

  public TemplateManager(Project project) {
    this.project = project;
  }

  public static TemplateManager getInstance(Project project) {
    return new TemplateManager(project);
  }

  public Template createTemplate(String key, String group) {
    return new TemplateImpl(key, group);
  }

  public Template createTemplate(String key, String group, String text) {
    return new TemplateImpl(key, text, group);
  }

  public void startTemplate(Editor editor, Template template) {
    startTemplate(editor, template, null);
  }

  public void startTemplate(Editor editor, Template template, TemplateEditingListener listener) {
    if (!template.isInline()) {
      String text = template.getTemplateText();
      StringBuilder out = new StringBuilder();
      int endOffset = -1;
      int last = 0;
      ExpressionContext context = new ExpressionContext() {
        @Override public Project getProject() { return project; }
        @Override public Editor getEditor() { return editor; }
        @Override public int getStartOffset() { return editor.getCaretModel().getOffset(); }
        @Override public int getTemplateStartOffset() { return editor.getCaretModel().getOffset(); }
        @Override public int getTemplateEndOffset() { return editor.getCaretModel().getOffset(); }
      };
      for (int i = 0; i < template.getSegmentsCount(); i++) {
        int off = template.getSegmentOffset(i);
        out.append(text, last, off);
        last = off;
        String name = template.getSegmentName(i);
        if (Template.END.equals(name)) { endOffset = out.length(); continue; }
        for (Variable v : template.getVariables()) {
          if (!v.getName().equals(name)) continue;
          Expression e = v.getDefaultValueExpression() != null ? v.getDefaultValueExpression() : v.getExpression();
          Result r = e == null ? null : e.calculateResult(context);
          if (r != null) out.append(r);
          break;
        }
      }
      out.append(text.substring(last));
      int caret = editor.getCaretModel().getOffset();
      editor.getDocument().insertString(caret, out);
      editor.getCaretModel().moveToOffset(caret + (endOffset >= 0 ? endOffset : out.length()));
    }
    if (listener != null) listener.templateFinished(template, false);
  }
}
