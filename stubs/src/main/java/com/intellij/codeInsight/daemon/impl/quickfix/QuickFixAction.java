// Stand-in for the IDE platform: puts quick fixes on a highlight being built.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.TextRange;

public final class QuickFixAction {
  private QuickFixAction() {
  }

  public static void registerQuickFixActions(HighlightInfo.Builder builder, TextRange fixRange, Iterable<? extends IntentionAction> actions) {
    for (IntentionAction action : actions) builder.registerFix(action, null, null, fixRange, null);
  }
}
