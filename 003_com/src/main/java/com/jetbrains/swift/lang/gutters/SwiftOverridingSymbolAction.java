/*
 * Goto action behind a Swift gutter marker. It passes its base class a lambda that builds
 * SwiftLineMarkerProvider.getOverridingSymbolQuery for a declaration. It takes its icon, tooltip
 * and progress title from the marker type, and its popup title from the caller.
 */
package com.jetbrains.swift.lang.gutters;

import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.cidr.lang.navigation.OCGotoActionAsync;
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration;

import org.jetbrains.annotations.NotNull;

public class SwiftOverridingSymbolAction<Psi extends SwiftNamedMemberDeclaration<?>> extends OCGotoActionAsync<Psi> {

  @NotNull private final @NlsContexts.PopupTitle String myPopupTitle;
  @NotNull private final @NlsContexts.ProgressTitle String myProgressTitle;
  @NotNull private final @NlsContexts.Tooltip String myTooltip;


  public SwiftOverridingSymbolAction(@NotNull Psi source, @NotNull @NlsContexts.PopupTitle String popupTitle, @NotNull SwiftLineMarkerType markerType) {
    // The lambda uses the declaration it receives rather than capturing source.
    super(source, markerType.getIcon(),
          psi -> SwiftLineMarkerProvider.getOverridingSymbolQuery(psi));
    myPopupTitle = popupTitle;
    // The marker type's suppliers are read once here, so this action keeps the texts resolved at
    // construction.
    myProgressTitle = markerType.getProgressTitle();
    myTooltip = markerType.getTooltipText();
  }

  @NotNull
  @Override
  public @NlsContexts.Tooltip String getTooltip() {
    return myTooltip;
  }

  @NotNull
  @Override
  public @NlsContexts.ProgressTitle String getProgressTitle() {
    return myProgressTitle;
  }

  @NotNull
  @Override
  public @NlsContexts.PopupTitle String getPopupTitle() {
    return myPopupTitle;
  }
}
