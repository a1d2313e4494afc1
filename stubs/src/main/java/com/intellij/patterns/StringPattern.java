// Stand-in for the IDE platform: a pattern of strings.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.regex.Pattern;

public class StringPattern extends ObjectPattern<String, StringPattern> {
  public StringPattern() {
    super(String.class);
  }

  private StringPattern(List<PatternCondition<? super String>> conditions) {
    super(String.class, conditions);
  }

  @Override
  protected StringPattern copy(List<PatternCondition<? super String>> conditions) {
    return new StringPattern(conditions);
  }

  /** The whole string matches the regular expression. */
  public StringPattern matches(String regex) {
    Pattern pattern = Pattern.compile(regex);
    return with(new PatternCondition<String>("matches") {
      @Override
      public boolean accepts(String s, ProcessingContext context) {
        return pattern.matcher(s).matches();
      }
    });
  }

  public StringPattern startsWith(String prefix) {
    return with(new PatternCondition<String>("startsWith") {
      @Override
      public boolean accepts(String s, ProcessingContext context) {
        return s.startsWith(prefix);
      }
    });
  }

  public StringPattern endsWith(String suffix) {
    return with(new PatternCondition<String>("endsWith") {
      @Override
      public boolean accepts(String s, ProcessingContext context) {
        return s.endsWith(suffix);
      }
    });
  }

  public StringPattern contains(String part) {
    return with(new PatternCondition<String>("contains") {
      @Override
      public boolean accepts(String s, ProcessingContext context) {
        return s.contains(part);
      }
    });
  }

  public StringPattern oneOf(String... values) {
    List<String> list = List.of(values);
    return with(new PatternCondition<String>("oneOf") {
      @Override
      public boolean accepts(String s, ProcessingContext context) {
        return list.contains(s);
      }
    });
  }
}
