// Stand-in for the Ruby plug-in: the Ruby language.
package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.lang.Language;

public final class RubyLanguage extends Language {
  public static final RubyLanguage INSTANCE = new RubyLanguage();

  private RubyLanguage() { super("ruby"); }

  @Override public boolean isCaseSensitive() { return true; }
  @Override public String getDisplayName() { return "Ruby"; }
}
