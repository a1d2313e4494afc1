// Stand-in for the C-family engine: a gutter mark at a declaration's name leaf made from a goto action (its icon,
// tooltip and targets).
package com.jetbrains.cidr.lang.navigation;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import java.util.Collection;
import java.util.function.Supplier;

public class OCLineMarkerInfo extends LineMarkerInfo<PsiElement> {
  private final Supplier<Collection<OCSymbol>> myTargets;
  private final String myPopupTitle;

  public OCLineMarkerInfo(OCGotoActionSync<?> action, PsiElement identifier) {
    super(identifier, identifier.getTextRange(), action.getIcon(), action::getTooltip, null, GutterIconRenderer.Alignment.RIGHT);
    myTargets = action::getTargets;
    myPopupTitle = action.getPopupTitle();
  }

  public OCLineMarkerInfo(OCGotoActionAsync<?> action, PsiElement identifier) {
    super(identifier, identifier.getTextRange(), action.getIcon(), e -> action.getTooltip(), null, GutterIconRenderer.Alignment.RIGHT);
    myTargets = action::getTargets;
    myPopupTitle = action.getPopupTitle();
  }

  /** The symbols a click on the mark goes to (a popup titled getPopupTitle() when more than one). */
  public Collection<OCSymbol> getTargets() { return myTargets.get(); }

  public String getPopupTitle() { return myPopupTitle; }
}
