// Stand-in for the C-family engine: processors of C-family code insight.
package com.jetbrains.cidr.lang.util;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;

public final class OCCommonProcessors {
  private OCCommonProcessors() {
  }

  /** Hands on the items of the given class (others are skipped). */
  public static class TypeFilteredProcessor<T, R extends T> implements Processor<T> {
    private final Processor<? super R> myDelegate;
    private final Class<R> myClass;

    public TypeFilteredProcessor(Processor<? super R> delegate, Class<R> cls) {
      myDelegate = delegate;
      myClass = cls;
    }

    @Override
    public boolean process(T item) {
      return !myClass.isInstance(item) || myDelegate.process(myClass.cast(item));
    }
  }

  /** Hands items on in the order of the conditions they meet first: those of the first condition at once (unless asked
   *  not to), the others kept back until finish(), then condition by condition (in the order they came); items meeting
   *  none are dropped. */
  public static class OrderedProcessor<T> implements Processor<T> {
    private final Processor<? super T> myDelegate;
    private final Condition<? super T>[] myConditions;
    private final List<List<T>> myKept = new ArrayList<>();
    private boolean myStopped;
    private final boolean myProcessFirstAtOnce;

    @SafeVarargs
    public OrderedProcessor(Processor<? super T> delegate, Condition<? super T>... conditions) {
      this(delegate, true, conditions);
    }

    /** With processFirstAtOnce false, the items of the first condition are kept back to finish() as well. */
    @SafeVarargs
    public OrderedProcessor(Processor<? super T> delegate, boolean processFirstAtOnce, Condition<? super T>... conditions) {
      myProcessFirstAtOnce = processFirstAtOnce;
      myDelegate = delegate;
      myConditions = conditions;
      for (int i = 0; i < conditions.length; i++) myKept.add(new ArrayList<>());
    }

    @Override
    public boolean process(T item) {
      if (myStopped) return false;
      for (int i = 0; i < myConditions.length; i++) {
        if (!myConditions[i].value(item)) continue;
        if (i == 0 && myProcessFirstAtOnce) {
          myStopped = !myDelegate.process(item);
          return !myStopped;
        }
        myKept.get(i).add(item);
        return true;
      }
      return true;
    }

    public void finish() {
      for (List<T> kept : myKept) {
        for (T item : kept) {
          if (myStopped) return;
          myStopped = !myDelegate.process(item);
        }
      }
    }
  }
}
