// Stand-in for the IDE platform: where a live template is about to expand (project, editor, file).
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class TemplateSubstitutionContext {
  private final Project project;
  private final Editor editor;

  public TemplateSubstitutionContext(Project project, Editor editor) {
    this.project = project;
    this.editor = editor;
  }

  public Project getProject() { return project; }
  public Editor getEditor() { return editor; }
  public int getOffset() { return editor.getCaretModel().getOffset(); }
  public PsiFile getPsiFile() { return PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument()); }
}
