// Stand-in for the C-family engine: completion of Objective-C selectors; the items are the rest of the selectors of a
// receiver's methods after what is already written.
package com.jetbrains.cidr.lang.editor.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.Condition;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.types.OCObjectTypeContext;

import java.util.HashSet;
import java.util.Set;

public class MethodSelectorCompletionContributor extends OCCompletionContributorBase {
  /** What is completed: the selector parts written before the completed one, the receiver and which methods fit. */
  public static class Context {
    private final String mySelectorPrefix;
    private final Object myMessage;
    private final OCObjectTypeContext myReceiverContext;
    private final Condition<OCMethodSymbol> myFilter;

    /** message: the message expression completed in, null for a method declaration. */
    public Context(String selectorPrefix, Object message, OCObjectTypeContext receiverContext, Condition<OCMethodSymbol> filter) {
      mySelectorPrefix = selectorPrefix;
      myMessage = message;
      myReceiverContext = receiverContext;
      myFilter = filter;
    }

    public OCObjectTypeContext getReceiverContext() {
      return myReceiverContext;
    }
  }

  /**
   * Adds, once each, the selector of every method that fits the receiver's staticness, starts with the selector prefix
   * and passes the filter, less that prefix; counts the items added in addedCount[0].
   */
  public static Processor<OCMethodSymbol> getProcessor(OCCompletionParameters parameters, CompletionResultSet resultSet, int[] addedCount,
                                                       Context context) {
    Set<String> added = new HashSet<>();
    return method -> {
      String name = method.getName();
      if (name != null && name.startsWith(context.mySelectorPrefix) && context.myReceiverContext.fitsStaticness(method) &&
          (context.myFilter == null || context.myFilter.value(method)) && added.add(name)) {
        resultSet.addElement(LookupElementBuilder.create(name.substring(context.mySelectorPrefix.length())));
        addedCount[0]++;
      }
      return true;
    };
  }
}
