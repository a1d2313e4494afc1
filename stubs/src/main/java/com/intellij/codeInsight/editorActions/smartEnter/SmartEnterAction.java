// Stand-in for the IDE platform: Complete Statement (EditorCompleteStatement): the smart enter processors registered for the
// file's language (lang.smartEnterProcessor) run at the caret, in turn, until one has completed the statement.
package com.intellij.codeInsight.editorActions.smartEnter;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.SmartEnterProcessorWithFixers;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class SmartEnterAction extends EditorAction {
  public SmartEnterAction() {
    super(new EditorActionHandler() {
      @Override
      protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
        Project project = editor.getProject();
        PsiDocumentManager documents = PsiDocumentManager.getInstance(project);
        documents.commitDocument(editor.getDocument());
        PsiFile file = documents.getPsiFile(editor.getDocument());
        for (SmartEnterProcessorWithFixers processor : new LanguageExtension<SmartEnterProcessorWithFixers>("com.intellij.lang.smartEnterProcessor").allForLanguage(file.getLanguage())) {
          if (processor.process(project, editor, file)) return;
        }
      }
    });
  }
}
