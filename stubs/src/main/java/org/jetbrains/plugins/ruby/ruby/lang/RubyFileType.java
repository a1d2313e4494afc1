// Stand-in for the Ruby plug-in: the Ruby file type (.rb).
package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public final class RubyFileType extends LanguageFileType {
  public static final RubyFileType RUBY = new RubyFileType();

  private RubyFileType() { super(RubyLanguage.INSTANCE); }

  @Override public String getName() { return "Ruby"; }
  @Override public String getDescription() { return "Ruby"; }
  @Override public String getDefaultExtension() { return "rb"; }
  /**
   * This stub shows no icon; the Ruby plug-in's file type has one.
   */
  @Override public Icon getIcon() { return null; }
}
