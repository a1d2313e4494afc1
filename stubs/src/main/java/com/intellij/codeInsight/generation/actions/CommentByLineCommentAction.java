// Stand-in for the IDE platform: Comment with Line Comment (CommentByLineComment): the selected lines (the caret's line
// without a selection) get the line comment prefix of the language's registered commenter (lang.commenter), or lose it
// where every one of them that is not blank has it already; at the first column or at the lines' least indent, with a
// space after the prefix, as the language's code style settings say (LINE_COMMENT_AT_FIRST_COLUMN, LINE_COMMENT_ADD_SPACE).
package com.intellij.codeInsight.generation.actions;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.Commenter;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

public class CommentByLineCommentAction extends EditorAction {
  public CommentByLineCommentAction() {
    super(new EditorActionHandler() {
      @Override
      protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
        Document document = editor.getDocument();
        PsiFile file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(document);
        Commenter commenter = new LanguageExtension<Commenter>("com.intellij.lang.commenter").forLanguage(file.getLanguage());
        if (commenter == null) return;
        String prefix = commenter.getLineCommentPrefix();
        CommonCodeStyleSettings settings = CodeStyle.getLanguageSettings(file);
        SelectionModel selection = editor.getSelectionModel();
        int end = selection.hasSelection() ? selection.getSelectionEnd() : editor.getCaretModel().getOffset();
        int firstLine = document.getLineNumber(selection.hasSelection() ? selection.getSelectionStart() : end);
        int lastLine = document.getLineNumber(end);
        // a selection that ends at a line's start leaves that line out
        if (lastLine > firstLine && document.getLineStartOffset(lastLine) == end) lastLine--;
        boolean commented = true;
        int indent = Integer.MAX_VALUE;
        for (int line = firstLine; line <= lastLine; line++) {
          String text = lineText(document, line);
          String code = text.stripLeading();
          if (code.isEmpty()) continue;
          commented &= code.startsWith(prefix);
          indent = Math.min(indent, text.length() - code.length());
        }
        // from the last line up, so the offsets of the lines above stay as they were
        for (int line = lastLine; line >= firstLine; line--) {
          String text = lineText(document, line);
          int start = document.getLineStartOffset(line);
          if (commented) {
            int at = text.length() - text.stripLeading().length();
            if (at == text.length()) continue;
            int after = at + prefix.length();
            if (settings.LINE_COMMENT_ADD_SPACE && text.startsWith(" ", after)) after++;
            document.deleteString(start + at, start + after);
          }
          else {
            int at = settings.LINE_COMMENT_AT_FIRST_COLUMN ? 0 : Math.min(indent, text.length());
            document.insertString(start + at, settings.LINE_COMMENT_ADD_SPACE ? prefix + " " : prefix);
          }
        }
      }
    });
  }

  private static String lineText(Document document, int line) {
    return document.getCharsSequence().subSequence(document.getLineStartOffset(line), document.getLineEndOffset(line)).toString();
  }
}
