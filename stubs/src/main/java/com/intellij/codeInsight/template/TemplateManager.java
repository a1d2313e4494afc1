// Stand-in for the IDE platform: starts live templates in an editor. Non-interactive here: the template text is
// inserted at the caret with each variable's value (its expression's result, else its default value; each put in the
// document as it is computed, the running template's state kept in the editor until it finishes), the registered
// liveTemplateOptionalProcessors enabled for the template edit it (before the reformat, as the platform's), the caret goes to $END$, and the listener is told it finished.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateOptionalProcessor;
import com.intellij.codeInsight.template.impl.TemplateState;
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
      int caret = editor.getCaretModel().getOffset();
      com.intellij.openapi.editor.Document document = editor.getDocument();
      // as the platform does, the variables are computed with the template's text in place (its variables still empty),
      // each value put in as it is computed, where the template's state (TemplateManagerImpl.getTemplateState) reads it
      document.insertString(caret, text);
      com.intellij.openapi.editor.RangeMarker whole = document.createRangeMarker(caret, caret + text.length());
      whole.setGreedyToRight(true);
      ExpressionContext context = new ExpressionContext() {
        @Override public Project getProject() { return project; }
        @Override public Editor getEditor() { return editor; }
        @Override public int getStartOffset() { return caret; }
        @Override public int getTemplateStartOffset() { return caret; }
        @Override public int getTemplateEndOffset() { return whole.getEndOffset(); }
      };
      TemplateState state = new TemplateState(editor, (TemplateImpl)template);
      editor.putUserData(TemplateManagerImpl.TEMPLATE_STATE_KEY, state);
      for (int i = 0; i < template.getSegmentsCount(); i++) {
        int off = template.getSegmentOffset(i);
        out.append(text, last, off);
        last = off;
        String name = template.getSegmentName(i);
        if (Template.END.equals(name)) { endOffset = out.length(); continue; }
        for (Variable v : template.getVariables()) {
          if (!v.getName().equals(name)) continue;
          // the variable's expression, its default value where that gives nothing
          Result r = v.getExpression() == null ? null : v.getExpression().calculateResult(context);
          if ((r == null || r.toString().isEmpty()) && v.getDefaultValueExpression() != null) r = v.getDefaultValueExpression().calculateResult(context);
          String value = r == null ? "" : r.toString();
          document.insertString(caret + out.length(), value);
          state.setVariableRange(name, document.createRangeMarker(caret + out.length(), caret + out.length() + value.length()));
          out.append(value);
          break;
        }
      }
      out.append(text.substring(last));
      int end = caret + (endOffset >= 0 ? endOffset : out.length());
      com.intellij.openapi.editor.RangeMarker endMarker = document.createRangeMarker(end, end);
      com.intellij.openapi.editor.RangeMarker inserted = document.createRangeMarker(caret, caret + out.length());
      for (com.intellij.idea.ExtensionBean bean : com.intellij.idea.PluginRegistry.INSTANCE.beans("com.intellij.liveTemplateOptionalProcessor")) {
        TemplateOptionalProcessor processor = (TemplateOptionalProcessor)com.intellij.idea.PluginRegistry.INSTANCE.instance(bean);
        if (processor.isEnabled(template)) processor.processText(project, template, document, inserted, editor);
      }
      end = endMarker.getStartOffset();
      if (template.isToReformat() && project != null) {
        // a template to reformat: the inserted text is reformatted, the caret kept at its end marker
        com.intellij.psi.PsiDocumentManager documents = com.intellij.psi.PsiDocumentManager.getInstance(project);
        com.intellij.psi.PsiFile file = documents.getPsiFile(document);
        if (file != null) {
          documents.commitDocument(document);
          com.intellij.psi.codeStyle.CodeStyleManager styles = com.intellij.psi.codeStyle.CodeStyleManager.getInstance(project);
          styles.reformatText(file, inserted.getStartOffset(), inserted.getEndOffset());
          end = endMarker.getStartOffset();
          // an end on a line of its own: that line takes the indent of its place and the caret goes to its end
          String before = out.substring(0, endOffset >= 0 ? endOffset : out.length());
          String lineBefore = before.substring(before.lastIndexOf('\n') + 1);
          String rest = out.substring(before.length());
          String lineAfter = rest.indexOf('\n') < 0 ? rest : rest.substring(0, rest.indexOf('\n'));
          if (before.contains("\n") && lineBefore.isBlank() && lineAfter.isBlank()) {
            int line = document.getLineNumber(inserted.getStartOffset()) + (int)before.chars().filter(c -> c == '\n').count();
            documents.commitDocument(document);
            end = styles.adjustLineIndent(file, document.getLineStartOffset(line));
            documents.commitDocument(document);
          }
        }
      }
      editor.getCaretModel().moveToOffset(end);
      editor.putUserData(TemplateManagerImpl.TEMPLATE_STATE_KEY, null);
    }
    if (listener != null) listener.templateFinished(template, false);
  }
}
