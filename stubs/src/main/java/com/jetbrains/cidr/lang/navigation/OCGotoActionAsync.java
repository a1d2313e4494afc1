// Stand-in for the C-family engine: a gutter action whose targets (symbols) a query finds when the marker is
// clicked (here: when they are asked for); it gives the marker's icon, a fixed tooltip and the popup title.
package com.jetbrains.cidr.lang.navigation;

import com.intellij.psi.PsiElement;
import com.intellij.util.Query;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.function.Function;
import javax.swing.Icon;

public abstract class OCGotoActionAsync<T extends PsiElement> {
  private final T mySource;
  private final Icon myIcon;
  private final Function<T, Query<? extends OCSymbol>> myQuery;

  protected OCGotoActionAsync(T source, Icon icon, Function<T, Query<? extends OCSymbol>> query) {
    mySource = source;
    myIcon = icon;
    myQuery = query;
  }

  public T getSource() { return mySource; }
  public Icon getIcon() { return myIcon; }

  /** The query's results, each once. */
  public Collection<OCSymbol> getTargets() {
    return new ArrayList<>(new LinkedHashSet<OCSymbol>(myQuery.apply(mySource).findAll()));
  }

  public abstract String getTooltip();

  public abstract String getProgressTitle();

  public abstract String getPopupTitle();
}
