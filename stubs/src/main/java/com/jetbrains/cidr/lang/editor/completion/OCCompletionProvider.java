// Stand-in for the C-family engine: a completion provider that gets the typed prefix and the C-family parameters.
package com.jetbrains.cidr.lang.editor.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.util.ProcessingContext;

/**
 * Gives the subclass's four-argument addCompletions the result set's prefix-matcher prefix and the
 * platform parameters wrapped as C-family parameters.
 */
public abstract class OCCompletionProvider extends CompletionProvider<CompletionParameters> {
  protected abstract void addCompletions(String prefix, OCCompletionParameters parameters, ProcessingContext context,
                                         CompletionResultSet result);

  @Override
  protected final void addCompletions(CompletionParameters parameters, ProcessingContext context, CompletionResultSet result) {
    addCompletions(result.getPrefixMatcher().getPrefix(), new OCCompletionParameters(parameters), context, result);
  }
}
