// Stand-in for the IDE platform: where general patterns start (strings, any object, combinations).
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public class StandardPatterns {
  public static StringPattern string() {
    return new StringPattern();
  }

  public static <T> ObjectPattern.Capture<T> instanceOf(Class<T> aClass) {
    return new ObjectPattern.Capture<>(aClass);
  }

  public static ObjectPattern.Capture<Object> object() {
    return new ObjectPattern.Capture<>(Object.class);
  }

  /** Matches what any of the patterns matches. */
  @SafeVarargs
  public static <E> ElementPattern<E> or(ElementPattern<? extends E>... patterns) {
    return new ElementPattern<E>() {
      @Override
      public boolean accepts(Object o) {
        return accepts(o, new ProcessingContext());
      }

      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        for (ElementPattern<? extends E> pattern : patterns) {
          if (pattern.accepts(o, context)) return true;
        }
        return false;
      }
    };
  }

  /** Matches what all of the patterns match. */
  @SafeVarargs
  public static <E> ElementPattern<E> and(ElementPattern<? extends E>... patterns) {
    return new ElementPattern<E>() {
      @Override
      public boolean accepts(Object o) {
        return accepts(o, new ProcessingContext());
      }

      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        for (ElementPattern<? extends E> pattern : patterns) {
          if (!pattern.accepts(o, context)) return false;
        }
        return true;
      }
    };
  }

  @SuppressWarnings("unchecked")
  public static <E> ObjectPattern.Capture<E> not(ElementPattern<E> pattern) {
    return new ObjectPattern.Capture<>((Class<E>)Object.class).with(new PatternCondition<E>("not") {
      @Override
      public boolean accepts(E e, ProcessingContext context) {
        return !pattern.accepts(e, context);
      }
    });
  }

  /** Matches nothing. */
  public static ObjectPattern.Capture<Object> alwaysFalse() {
    return new ObjectPattern.Capture<>(Object.class).with(new PatternCondition<Object>("alwaysFalse") {
      @Override
      public boolean accepts(Object t, ProcessingContext context) {
        return false;
      }
    });
  }
}
