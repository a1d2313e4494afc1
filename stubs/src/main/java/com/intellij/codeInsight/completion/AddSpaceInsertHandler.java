// Stand-in for the IDE platform: inserts a space after the completed item unless one is there.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

public class AddSpaceInsertHandler implements InsertHandler<LookupElement> {
  public static final InsertHandler<LookupElement> INSTANCE = new AddSpaceInsertHandler(false);
  public static final InsertHandler<LookupElement> INSTANCE_WITH_AUTO_POPUP = new AddSpaceInsertHandler(true);

  private final boolean triggerAutoPopup;

  public AddSpaceInsertHandler(boolean triggerAutoPopup) {
    this.triggerAutoPopup = triggerAutoPopup;
  }

  public boolean isTriggerAutoPopup() {
    return triggerAutoPopup;
  }

  /**
   * The auto-popup flag is stored but never acted on here, while the platform opens the completion
   * popup after the space when it is set.
   */
  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    Editor editor = context.getEditor();
    Document document = editor.getDocument();
    int tail = context.getTailOffset();
    CharSequence chars = document.getCharsSequence();
    if (tail < chars.length() && chars.charAt(tail) == ' ') {
      editor.getCaretModel().moveToOffset(tail + 1);
    }
    else {
      document.insertString(tail, " ");
      context.setTailOffset(tail + 1);
      editor.getCaretModel().moveToOffset(tail + 1);
    }
  }
}
