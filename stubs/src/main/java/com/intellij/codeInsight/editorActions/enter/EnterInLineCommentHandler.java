// Stand-in for the IDE platform: Enter inside a line comment (past its prefix, text of it after the caret) goes on with
// the comment: the rest of the line, on a new line at the indent of the comment's line, gets the language's line comment
// prefix (with a space when the comment has one after its prefix), the caret after it. A documentation comment is left to
// the language's own handlers.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.lang.CodeDocumentationAwareCommenter;
import com.intellij.lang.Commenter;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.text.CharArrayUtil;

public class EnterInLineCommentHandler extends EnterHandlerDelegateAdapter {
  @Override
  public Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffset, Ref<Integer> caretAdvance,
                                DataContext dataContext, EditorActionHandler originalHandler) {
    int offset = caretOffset.get();
    PsiComment comment = PsiTreeUtil.getParentOfType(file.findElementAt(offset), PsiComment.class, false);
    if (comment == null) return Result.Continue;
    Commenter commenter = new LanguageExtension<Commenter>("com.intellij.lang.commenter").forLanguage(comment.getLanguage());
    String prefix = commenter == null ? null : commenter.getLineCommentPrefix();
    if (prefix == null) return Result.Continue;
    if (commenter instanceof CodeDocumentationAwareCommenter aware &&
        (comment.getNode().getElementType() != aware.getLineCommentTokenType() || aware.isDocumentationComment(comment))) {
      return Result.Continue;
    }
    String text = comment.getText();
    int start = comment.getTextRange().getStartOffset();
    if (!text.startsWith(prefix) || offset < start + prefix.length()) return Result.Continue;
    // the spaces at the caret give way to the prefix; at the comment's end (only spaces after the caret) Enter is plain
    CharSequence chars = editor.getDocument().getCharsSequence();
    int rest = CharArrayUtil.shiftForward(chars, offset, " \t");
    if (rest >= comment.getTextRange().getEndOffset()) return Result.Continue;
    int lineStart = CharArrayUtil.shiftBackwardUntil(chars, start, "\n") + 1;
    String lead = chars.subSequence(lineStart, CharArrayUtil.shiftForward(chars, lineStart, " \t")) +
                  (text.startsWith(" ", prefix.length()) ? prefix + " " : prefix);
    editor.getDocument().replaceString(offset, rest, lead);
    caretAdvance.set(lead.length());
    return Result.DefaultSkipIndent;
  }
}
