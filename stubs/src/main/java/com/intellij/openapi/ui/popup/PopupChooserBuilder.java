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

  /** The items the popup lists (a chooser built over a list of items). */
  private java.util.List<? extends T> items = java.util.List.of();

  PopupChooserBuilder<T> withItems(java.util.List<? extends T> list) { items = list; return this; }

  /**
   * The host's user of choice popups: given the listed items, the one chosen when the popup is shown, or null (the popup
   * closed without a choice); none set, no popup is answered.
   */
  private static volatile java.util.function.Function<java.util.List<?>, Object> hostUser;

  public static void setHostUser(java.util.function.Function<java.util.List<?>, Object> user) { hostUser = user; }

  /** Shown, the popup is answered by the host's user, if any, with one of its items. */
  @SuppressWarnings("unchecked")
  @Override public JBPopup createPopup() {
    return new ListPopup() {
      private void answer() {
        java.util.function.Function<java.util.List<?>, Object> user = hostUser;
        Object chosen = user == null || items.isEmpty() ? null : user.apply(items);
        if (chosen != null && items.contains(chosen)) choose((T)chosen);
      }
      @Override public void showInBestPositionFor(com.intellij.openapi.editor.Editor editor) { answer(); }
      @Override public void showInBestPositionFor(com.intellij.openapi.actionSystem.DataContext dataContext) { answer(); }
      @Override public void show(com.intellij.ui.awt.RelativePoint point) { answer(); }
      @Override public void showCenteredInCurrentWindow(com.intellij.openapi.project.Project project) { answer(); }
    };
  }
}
