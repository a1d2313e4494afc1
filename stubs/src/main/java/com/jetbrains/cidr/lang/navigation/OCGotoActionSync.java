// Stand-in for the C-family engine: a gutter action whose targets (symbols) are computed at once from its source
// declaration; it gives the marker's icon, tooltip and the popup title of its targets.
package com.jetbrains.cidr.lang.navigation;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import java.util.Collection;
import javax.swing.Icon;

public abstract class OCGotoActionSync<T extends PsiElement> {
  private final T mySource;
  private final String myPopupTitle;
  private final Icon myIcon;
  private Collection<OCSymbol> myTargets;

  protected OCGotoActionSync(T source, String popupTitle, Icon icon) {
    mySource = source;
    myPopupTitle = popupTitle;
    myIcon = icon;
  }

  public T getSource() { return mySource; }
  public String getPopupTitle() { return myPopupTitle; }
  public Icon getIcon() { return myIcon; }

  /** The targets, evaluated once from the source. */
  public Collection<OCSymbol> getTargets() {
    if (myTargets == null && mySource != null) myTargets = evaluateTargets(mySource);
    return myTargets;
  }

  protected abstract Collection<OCSymbol> evaluateTargets(T source);

  public abstract String getTooltip(PsiElement psiElement);
}
