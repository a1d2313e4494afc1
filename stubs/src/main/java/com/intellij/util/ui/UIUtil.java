// Stand-in for the IDE platform: UI thread helpers (the stand-in host has no UI thread, so work runs at once).
package com.intellij.util.ui;

public final class UIUtil {
  public static final java.awt.Insets PANEL_REGULAR_INSETS = new java.awt.Insets(8, 12, 8, 12);
  private UIUtil() {
  }

  /** The up-arrow sign put before a text. */
  /** Sets the background of the component and of its children. */
  public static void changeBackGround(java.awt.Component component, java.awt.Color background) {
    component.setBackground(background);
    if (component instanceof java.awt.Container container) {
      for (java.awt.Component child : container.getComponents()) changeBackGround(child, background);
    }
  }

  /** Adds empty space around the component, inside its border. */
  public static void addInsets(javax.swing.JComponent component, int top, int left, int bottom, int right) {
    component.setBorder(javax.swing.BorderFactory.createCompoundBorder(component.getBorder(),
                                                                      javax.swing.BorderFactory.createEmptyBorder(top, left, bottom, right)));
  }

  public static String upArrow(String altText) {
    return "\u2191" + altText;
  }

  public static java.awt.Color getTableSelectionBackground(boolean focused) {
    return javax.swing.UIManager.getColor("Table.selectionBackground");
  }

  public static java.awt.Color getTableSelectionForeground() {
    return javax.swing.UIManager.getColor("Table.selectionForeground");
  }

  public static java.awt.Color getTableBackground() {
    return javax.swing.UIManager.getColor("Table.background");
  }

  public static String rightArrow() {
    return "\u2192";
  }

  public static void invokeLaterIfNeeded(Runnable runnable) {
    runnable.run();
  }

  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    runnable.run();
  }

  public enum ComponentStyle { LARGE, REGULAR, SMALL, MINI }

  public enum FontColor { NORMAL, BRIGHTER }

  /** Where a check box's text starts (after its box). */
  public static int getCheckBoxTextHorizontalOffset(javax.swing.AbstractButton checkBox) {
    return 20;
  }

  public static javax.swing.Icon getBalloonErrorIcon() {
    return com.intellij.util.ui.EmptyIcon.ICON_16;
  }

  public static javax.swing.Icon getBalloonWarningIcon() {
    return com.intellij.util.ui.EmptyIcon.ICON_16;
  }

  public static javax.swing.Icon getWarningIcon() {
    return com.intellij.util.ui.EmptyIcon.ICON_16;
  }

  /** Events run at once here, so none is queued. */
  public static void dispatchAllInvocationEvents() {
  }

  public enum FontSize { NORMAL, SMALL, MINI }

  public static java.awt.Font getLabelFont() {
    java.awt.Font font = javax.swing.UIManager.getFont("Label.font");
    return font != null ? font : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 13);
  }

  public static java.awt.Font getListFont() {
    java.awt.Font font = javax.swing.UIManager.getFont("List.font");
    return font != null ? font : getLabelFont();
  }

  /** The font at the size: small and mini are 2 and 4 points below normal. */
  public static java.awt.Font getFont(FontSize size, java.awt.Font base) {
    java.awt.Font font = base != null ? base : getLabelFont();
    float delta = size == FontSize.SMALL ? 2f : size == FontSize.MINI ? 4f : 0f;
    return font.deriveFont(font.getSize2D() - delta);
  }

  /** A CSS style rule giving the body the font's family and size. */
  public static String getCssFontDeclaration(java.awt.Font font) {
    return "<style> body, div, td, p {font-family:'" + font.getFamily() + "'; font-size:" + font.getSize() + "pt;} </style>";
  }

  public static java.awt.Color getPanelBackground() {
    java.awt.Color color = javax.swing.UIManager.getColor("Panel.background");
    return color != null ? color : java.awt.Color.LIGHT_GRAY;
  }

  public static java.awt.Color getBorderColor() {
    return java.awt.Color.GRAY;
  }

  public static java.awt.Color getListForeground(boolean selected) {
    java.awt.Color color = javax.swing.UIManager.getColor(selected ? "List.selectionForeground" : "List.foreground");
    return color != null ? color : selected ? java.awt.Color.WHITE : java.awt.Color.BLACK;
  }

  public static java.awt.Color getListBackground(boolean selected) {
    java.awt.Color color = javax.swing.UIManager.getColor(selected ? "List.selectionBackground" : "List.background");
    return color != null ? color : selected ? java.awt.Color.BLUE : java.awt.Color.WHITE;
  }

  /** Scrolls the list to its selected row. */
  public static void scrollListToVisibleIfNeeded(javax.swing.JList<?> list) {
    int index = list.getSelectedIndex();
    if (index >= 0) list.ensureIndexIsVisible(index);
  }

  /** Paints a header row's background (with a top line unless it is the first row). */
  public static void drawHeader(java.awt.Graphics g, int x, int width, int height, boolean active, boolean drawTopLine) {
    g.setColor(getPanelBackground());
    g.fillRect(x, 0, width, height);
    g.setColor(getBorderColor());
    if (drawTopLine) g.drawLine(x, 0, x + width, 0);
    g.drawLine(x, height - 1, x + width, height - 1);
  }

  /** A Swing timer calling the listener after the delay. */
  public static javax.swing.Timer createNamedTimer(String name, int delay, java.awt.event.ActionListener listener) {
    return new javax.swing.Timer(delay, listener);
  }
}
