// Stand-in for the IDE platform: a gutter mark at an element (icon, tooltip, navigation).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.swing.Icon;

public class LineMarkerInfo<T extends PsiElement> {
  /**
   * The element is held directly here, so getElement() keeps returning it after edits; the
   * platform keeps a smart pointer, which can give null once the element is gone.
   */
  private final T element;
  private final TextRange range;
  private final Icon icon;
  private final Function<? super T, String> tooltipProvider;
  private final GutterIconNavigationHandler<T> navigationHandler;
  private final GutterIconRenderer.Alignment alignment;
  private final Supplier<String> accessibleName;

  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment, Supplier<String> accessibleNameProvider) {
    this.element = element;
    this.range = range;
    this.icon = icon;
    this.tooltipProvider = tooltipProvider;
    this.navigationHandler = navHandler;
    this.alignment = alignment;
    this.accessibleName = accessibleNameProvider;
  }

  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment) {
    this(element, range, icon, tooltipProvider, navHandler, alignment, () -> "");
  }

  public T getElement() { return element; }
  public TextRange getRange() { return range; }
  public int getStartOffset() { return range.getStartOffset(); }
  public int getEndOffset() { return range.getEndOffset(); }
  public Icon getIcon() { return icon; }
  public String getLineMarkerTooltip() { return tooltipProvider == null ? null : tooltipProvider.apply(element); }
  public GutterIconNavigationHandler<T> getNavigationHandler() { return navigationHandler; }
  public GutterIconRenderer.Alignment getAlignment() { return alignment; }
  public String getAccessibleName() { return accessibleName == null ? null : accessibleName.get(); }
}
