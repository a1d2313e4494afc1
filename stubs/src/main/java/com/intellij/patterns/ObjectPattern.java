// Stand-in for the IDE platform: a pattern of objects of a class that must meet added conditions.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
  private final Class<T> myAcceptedClass;
  private final List<PatternCondition<? super T>> myConditions;

  protected ObjectPattern(Class<T> aClass) {
    this(aClass, new ArrayList<>());
  }

  protected ObjectPattern(Class<T> aClass, List<PatternCondition<? super T>> conditions) {
    myAcceptedClass = aClass;
    myConditions = conditions;
  }

  public Class<T> getAcceptedClass() {
    return myAcceptedClass;
  }

  @Override
  public final boolean accepts(Object o) {
    return accepts(o, new ProcessingContext());
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    if (!myAcceptedClass.isInstance(o)) return false;
    for (PatternCondition<? super T> condition : myConditions) {
      if (!condition.accepts((T)o, context)) return false;
    }
    return true;
  }

  /** A new pattern: this one plus the condition. */
  public Self with(PatternCondition<? super T> condition) {
    List<PatternCondition<? super T>> conditions = new ArrayList<>(myConditions);
    conditions.add(condition);
    return copy(conditions);
  }

  protected abstract Self copy(List<PatternCondition<? super T>> conditions);

  public Self and(ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("and") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return pattern.accepts(t, context);
      }
    });
  }

  public Self andNot(ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("andNot") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return !pattern.accepts(t, context);
      }
    });
  }

  public Self equalTo(T value) {
    return with(new PatternCondition<T>("equalTo") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return java.util.Objects.equals(t, value);
      }
    });
  }

  /** Accepts any object and keeps it in the match's context under the key. */
  public Self save(com.intellij.openapi.util.Key<? super T> key) {
    return with(new PatternCondition<T>("save") {
      @Override
      @SuppressWarnings("unchecked")
      public boolean accepts(T t, ProcessingContext context) {
        context.put((com.intellij.openapi.util.Key<Object>)key, t);
        return true;
      }
    });
  }

  public Self andOr(ElementPattern<?>... patterns) {
    return with(new PatternCondition<T>("andOr") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        for (ElementPattern<?> p : patterns) if (p.accepts(t, context)) return true;
        return false;
      }
    });
  }

  /**
   * Here accepts checks the class before any condition, and null is never an instance of a class,
   * so in this stub null is refused before this condition runs and the pattern accepts nothing;
   * the platform's isNull instead replaces the class check, so its pattern accepts null.
   */
  public Self isNull() {
    return with(new PatternCondition<T>("isNull") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return t == null;
      }
    });
  }

  public Self notNull() {
    return with(new PatternCondition<T>("notNull") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return t != null;
      }
    });
  }

  public Self oneOf(java.util.Collection<T> values) {
    return with(new PatternCondition<T>("oneOf") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return values.contains(t);
      }
    });
  }

  public Self without(PatternCondition<? super T> condition) {
    return with(new PatternCondition<T>("without") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return !condition.accepts(t, context);
      }
    });
  }

  /** A pattern of any object of a class. */
  public static class Capture<T> extends ObjectPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      super(aClass);
    }

    Capture(Class<T> aClass, List<PatternCondition<? super T>> conditions) {
      super(aClass, conditions);
    }

    @Override
    protected Capture<T> copy(List<PatternCondition<? super T>> conditions) {
      return new Capture<>(getAcceptedClass(), conditions);
    }
  }
}
