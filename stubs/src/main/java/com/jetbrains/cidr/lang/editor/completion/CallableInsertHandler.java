// Stand-in for the C-family engine: the insert handler of a completed C-family callable (function, macro): the typed
// prefix is replaced by the handler's insertion (the name and its argument placeholders) and the caret put after it.
package com.jetbrains.cidr.lang.editor.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public abstract class CallableInsertHandler<T extends OCSymbol> implements InsertHandler<LookupElement> {
  protected final T mySymbol;

  protected CallableInsertHandler(T symbol) {
    mySymbol = symbol;
  }

  protected abstract String getInsertion(InsertionContext context, LookupElement item);

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    String insertion = getInsertion(context, item);
    context.getDocument().replaceString(context.getStartOffset(), context.getTailOffset(), insertion);
    context.setTailOffset(context.getStartOffset() + insertion.length());
    context.getEditor().getCaretModel().moveToOffset(context.getTailOffset());
    postInsertionHook(context, item);
  }

  /** Runs after the insertion (the caret after it). */
  protected void postInsertionHook(InsertionContext context, LookupElement item) {
  }

  /** A parameter's placeholder text: its name, or its type where it has none. */
  protected void appendParameterName(StringBuilder insertion, com.intellij.psi.PsiFile file, com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol parameter) {
    String name = parameter.getName();
    insertion.append(name != null && !name.isEmpty() ? name : parameter.getType() != null ? parameter.getType().getBestNameInContext(file) : "");
  }

  /** Puts the caret into the body `{ }` the insertion ends with (after the insertion where it has none). */
  protected void moveCaretToCallableBody(InsertionContext context, LookupElement item) {
    CharSequence text = context.getDocument().getCharsSequence();
    int brace = text.toString().indexOf('{', context.getStartOffset());
    context.getEditor().getCaretModel().moveToOffset(brace >= 0 && brace < context.getTailOffset() + 4 ? brace + 1 : context.getTailOffset());
  }
}
