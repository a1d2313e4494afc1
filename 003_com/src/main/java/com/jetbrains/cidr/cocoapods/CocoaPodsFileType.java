/*
 * Defines the Podfile file type as a Ruby-language file type with the CocoaPods icon, reached
 * through the single FILE_TYPE instance.
 */
package com.jetbrains.cidr.cocoapods;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.AppcodeIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

public class CocoaPodsFileType extends LanguageFileType {
  public static final FileType FILE_TYPE = new CocoaPodsFileType();

  /**
   * The private constructor keeps FILE_TYPE the only instance.
   */
  private CocoaPodsFileType() {
    // The second argument marks this as a secondary file type for the Ruby language.
    super(RubyFileType.RUBY.getLanguage(), true);
  }

  @Override
  @NotNull
  public String getName() {
    return "Podfile";
  }

  @Override
  @NotNull
  @NonNls
  public String getDescription() {
    return "CocoaPods Podfile";
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    // No default extension is given for this type.
    return "";
  }

  @Override
  public Icon getIcon() {
    return AppcodeIcons.CocoaPods;
  }
}
