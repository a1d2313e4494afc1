// Stand-in for the IDE platform: Comment with Block Comment (CommentByBlockComment): the selection is wrapped in the block
// comment prefix and suffix of the language's registered commenter (lang.commenter); a selection from a line's start
// begins the comment after the line's indent unless the code style's BLOCK_COMMENT_AT_FIRST_COLUMN is set. Without a
// selection the prefix and suffix go in at the caret, the caret between them. A selected block comment, or the one
// at the caret, is uncommented instead.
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
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

public class CommentByBlockCommentAction extends EditorAction {
  public CommentByBlockCommentAction() {
    super(new EditorActionHandler() {
      @Override
      protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
        Document document = editor.getDocument();
        PsiFile file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(document);
        Commenter commenter = new LanguageExtension<Commenter>("com.intellij.lang.commenter").forLanguage(file.getLanguage());
        if (commenter == null) return;
        SelectionModel selection = editor.getSelectionModel();
        int caretOffset = editor.getCaretModel().getOffset();
        int start = selection.hasSelection() ? selection.getSelectionStart() : caretOffset;
        int end = selection.hasSelection() ? selection.getSelectionEnd() : caretOffset;
        int lineStart = document.getLineStartOffset(document.getLineNumber(start));
        if (start == lineStart && start < end && !CodeStyle.getLanguageSettings(file).BLOCK_COMMENT_AT_FIRST_COLUMN) {
          while (start < end && Character.isWhitespace(document.getCharsSequence().charAt(start))) start++;
        }
        // a selected block comment, or the one at the caret, loses its prefix and suffix
        PsiComment comment = PsiTreeUtil.getParentOfType(file.findElementAt(start), PsiComment.class, false);
        TextRange range = selection.hasSelection() ? new TextRange(start, end) : comment == null ? null : comment.getTextRange();
        String text = range == null ? "" : range.substring(document.getText());
        if (text.startsWith(commenter.getBlockCommentPrefix()) && text.endsWith(commenter.getBlockCommentSuffix())) {
          document.deleteString(range.getEndOffset() - commenter.getBlockCommentSuffix().length(), range.getEndOffset());
          document.deleteString(range.getStartOffset(), range.getStartOffset() + commenter.getBlockCommentPrefix().length());
          return;
        }
        document.insertString(end, commenter.getBlockCommentSuffix());
        document.insertString(start, commenter.getBlockCommentPrefix());
        if (!selection.hasSelection()) editor.getCaretModel().moveToOffset(start + commenter.getBlockCommentPrefix().length());
      }
    });
  }
}
