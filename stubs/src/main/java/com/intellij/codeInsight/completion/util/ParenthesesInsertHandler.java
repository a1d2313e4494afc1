// Stand-in for the IDE platform: adds "()" after a completed call and puts the caret inside or after them.
package com.intellij.codeInsight.completion.util;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;

public abstract class ParenthesesInsertHandler<T extends LookupElement> implements InsertHandler<T> {
  protected abstract boolean placeCaretInsideParentheses(InsertionContext context, T item);

  /** A handler that puts the caret inside the parentheses when the call takes parameters, else after them. */
  public static ParenthesesInsertHandler<LookupElement> getInstance(boolean hasParameters) {
    return new ParenthesesInsertHandler<LookupElement>() {
      @Override
      protected boolean placeCaretInsideParentheses(InsertionContext context, LookupElement item) {
        return hasParameters;
      }
    };
  }

  @Override
  public void handleInsert(InsertionContext context, T item) {
    Document document = context.getDocument();
    int tail = context.getTailOffset();
    CharSequence chars = document.getCharsSequence();
    boolean inside = placeCaretInsideParentheses(context, item);
    if (tail < chars.length() && chars.charAt(tail) == '(') {
      int close = tail + 1;
      while (close < chars.length() && chars.charAt(close) != ')') close++;
      int end = close < chars.length() ? close + 1 : close;
      context.setTailOffset(end);
      context.getEditor().getCaretModel().moveToOffset(inside ? tail + 1 : end);
      return;
    }
    document.insertString(tail, "()");
    context.setTailOffset(tail + 2);
    context.getEditor().getCaretModel().moveToOffset(inside ? tail + 1 : tail + 2);
  }
}
