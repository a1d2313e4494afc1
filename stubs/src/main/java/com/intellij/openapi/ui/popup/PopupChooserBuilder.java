// Stand-in for the IDE platform: builds a choice popup over a list component (the choice callback runs on choose()).
package com.intellij.openapi.ui.popup;

import com.intellij.util.Consumer;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final JComponent component;
  private Runnable itemChoosenCallback;
  private Consumer<? super T> itemChosenCallback;

  public PopupChooserBuilder(JComponent list) {
    this.component = list;
  }

  @Override public PopupChooserBuilder<T> setTitle(String title) { return this; }
  public PopupChooserBuilder<T> setItemChoosenCallback(Runnable runnable) { itemChoosenCallback = runnable; return this; }
  @Override public PopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) { itemChosenCallback = callback; return this; }
  @Override public PopupChooserBuilder<T> setRenderer(ListCellRenderer<?> renderer) { return this; }
  @Override public PopupChooserBuilder<T> setMovable(boolean movable) { return this; }
  @Override public PopupChooserBuilder<T> setResizable(boolean resizable) { return this; }
  @Override public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) { return this; }
  @Override public PopupChooserBuilder<T> setNamerForFiltering(java.util.function.Function<? super T, String> namer) { return this; }
  public PopupChooserBuilder<T> setFilteringEnabled(java.util.function.Function<Object, String> namer) { return this; }
  public PopupChooserBuilder<T> setCancelOnClickOutside(boolean b) { return this; }

  /** Chooses the item as the user would: runs the callbacks. */
  public void choose(T item) {
    if (itemChosenCallback != null) itemChosenCallback.consume(item);
    if (itemChoosenCallback != null) itemChoosenCallback.run();
  }

  @Override public JBPopup createPopup() { return new ListPopup() {}; }
}
