/*
 * Lists the Swift gutter marker kinds. Each kind bundles a localized tooltip, a localized title
 * for the search it starts, and a gutter icon. The messages are held as suppliers, so they are
 * looked up in SwiftBundle only when a getter runs. isSubclassed and isOverridden use the same
 * overridden-method icon and differ only in their texts.
 */
package com.jetbrains.swift.lang.gutters;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.swift.SwiftBundle;

import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public enum SwiftLineMarkerType {
  isImplemented(SwiftBundle.messagePointer("inheritance.relation.is.implemented"),
                SwiftBundle.messagePointer("searching.for.implementations"),
                AllIcons.Gutter.ImplementedMethod),
  isSubclassed(SwiftBundle.messagePointer("inheritance.relation.is.subclassed"),
               SwiftBundle.messagePointer("searching.for.subclasses"),
               AllIcons.Gutter.OverridenMethod),
  isOverridden(SwiftBundle.messagePointer("inheritance.relation.is.overridden"),
               SwiftBundle.messagePointer("searching.for.overriders"),
               AllIcons.Gutter.OverridenMethod),
  ;
  /**
   * Kept as a supplier rather than a string, so each getTooltipText call resolves the message
   * again.
   */
  @NotNull private final Supplier<@NlsContexts.Tooltip String> myTooltipText;
  @NotNull private final Supplier<@NlsContexts.ProgressTitle String> myProgressTitle;
  private final Icon myIcon;

  SwiftLineMarkerType(@NotNull Supplier<@NlsContexts.Tooltip String> tooltipText, @NotNull Supplier<@NlsContexts.ProgressTitle String> progressTitle, @NotNull Icon icon) {
    myTooltipText = tooltipText;
    myProgressTitle = progressTitle;
    myIcon = icon;
  }

  public @NotNull @NlsContexts.Tooltip String getTooltipText() {
    return myTooltipText.get();
  }
  /**
   * Returns the title for the search for implementations, subclasses or overriders, resolved on
   * every call.
   */
  public @NotNull @NlsContexts.ProgressTitle String getProgressTitle() {
    return myProgressTitle.get();
  }

  public @NotNull Icon getIcon() {
    return myIcon;
  }
}
