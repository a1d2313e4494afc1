/*
 * Keeps the name, display name, description, default extension and icon of a language-backed file
 * type. All five are set once in the constructor and returned unchanged by the getters, so
 * subclasses only choose the values.
 */
package com.jetbrains.cidr.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCBaseLanguageFileType extends LanguageFileType {
  @NotNull
  @NlsSafe
  private final String myName;

  private final @NlsContexts.Label String myDisplayName;
  @NotNull
  private final @NlsContexts.Label String myDescription;

  @NotNull
  @NlsSafe
  private final String myDefaultExtension;

  /**
   * The icon may be null, because the constructor accepts a nullable icon and getIcon returns it
   * unchanged.
   */
  private final Icon myIcon;

  /**
   * The language and the secondary flag go straight to the LanguageFileType constructor; the other
   * arguments are stored as given.
   */
  protected OCBaseLanguageFileType(
    @NotNull Language language,
    @NotNull @NonNls String name,
    @NotNull @NlsContexts.Label String displayName,
    @NotNull @NlsContexts.Label String description,
    @NotNull @NonNls String defaultExtension,
    @Nullable Icon icon,
    boolean secondary
  ) {
    super(language, secondary);

    myName = name;
    myDisplayName = displayName;
    myDescription = description;
    myDefaultExtension = defaultExtension;
    myIcon = icon;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @NotNull
  @Override
  public String getDescription() {
    return myDescription;
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return myDefaultExtension;
  }

  @Override
  public Icon getIcon() {
    return myIcon;
  }
}
