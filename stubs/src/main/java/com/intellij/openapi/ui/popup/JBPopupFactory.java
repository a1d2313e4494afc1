// Stand-in for the IDE platform: creates popups and balloons (which show nothing here).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.MessageType;
import com.intellij.ui.awt.RelativePoint;
import java.awt.Point;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.HyperlinkListener;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public <T> PopupChooserBuilder<T> createListPopupBuilder(JList<T> list) { return new PopupChooserBuilder<>(list); }
  public <T> IPopupChooserBuilder<T> createPopupChooserBuilder(List<? extends T> list) { return new PopupChooserBuilder<T>(new JList<>()).withItems(list); }
  /**
   * Content and focus component are ignored here, unlike the platform, which shows them in the
   * popup.
   */
  public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) { return new ComponentPopupBuilder(); }
  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, ActionSelectionAid aid, boolean showDisabledActions) { return new ListPopup() {}; }
  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, boolean showNumbers, boolean showDisabledActions, boolean honorActionMnemonics, Runnable disposeCallback, int maxRowCount) { return new ListPopup() {}; }
  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, MessageType messageType, HyperlinkListener listener) { return new BalloonBuilder(); }
  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, javax.swing.Icon icon, java.awt.Color fillColor, HyperlinkListener listener) { return new BalloonBuilder(); }
  public RelativePoint guessBestPopupLocation(javax.swing.JComponent component) { return new RelativePoint(component, new Point(0, component.getHeight())); }
  /**
   * This ignores the editor and returns the origin of no component; the platform places the popup
   * near the caret.
   */
  public RelativePoint guessBestPopupLocation(Editor editor) { return new RelativePoint(null, new Point()); }
  public RelativePoint guessBestPopupLocation(DataContext dataContext) { return new RelativePoint(null, new Point()); }
  public JBPopup createMessage(String text) { return new JBPopup() {}; }
}
