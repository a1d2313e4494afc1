// Stand-in for the IDE platform: the text, icon, tail and type text shown for a completion item.
package com.intellij.codeInsight.lookup;

import java.awt.Color;
import javax.swing.Icon;

public class LookupElementPresentation {
  private String itemText;
  private String tailText;
  private String typeText;
  private Icon icon;
  private Icon typeIcon;
  private boolean itemTextBold;
  private boolean itemTextUnderlined;
  private boolean itemTextItalic;
  private boolean strikeout;
  private boolean tailGrayed;
  private Color itemTextForeground;

  public String getItemText() { return itemText; }
  public void setItemText(String text) { itemText = text; }
  public String getTailText() { return tailText; }
  public void setTailText(String text) { tailText = text; }
  public void setTailText(String text, boolean grayed) { tailText = text; tailGrayed = grayed; }
  /**
   * The grayed flag is dropped and only the joined text is kept, so isTailGrayed is unchanged,
   * while the platform keeps each appended tail fragment with its own grayed flag.
   */
  public void appendTailText(String text, boolean grayed) { tailText = tailText == null ? text : tailText + text; }
  public String getTypeText() { return typeText; }
  public void setTypeText(String text) { typeText = text; }
  public void setTypeText(String text, Icon icon) { typeText = text; typeIcon = icon; }
  public Icon getTypeIcon() { return typeIcon; }
  public Icon getIcon() { return icon; }
  public void setIcon(Icon icon) { this.icon = icon; }
  public boolean isItemTextBold() { return itemTextBold; }
  public void setItemTextBold(boolean bold) { itemTextBold = bold; }
  public boolean isItemTextUnderlined() { return itemTextUnderlined; }
  public void setItemTextUnderlined(boolean underlined) { itemTextUnderlined = underlined; }
  public boolean isItemTextItalic() { return itemTextItalic; }
  public void setItemTextItalic(boolean italic) { itemTextItalic = italic; }
  public boolean isStrikeout() { return strikeout; }
  public void setStrikeout(boolean strikeout) { this.strikeout = strikeout; }
  public boolean isTailGrayed() { return tailGrayed; }
  public Color getItemTextForeground() { return itemTextForeground; }
  public void setItemTextForeground(Color color) { itemTextForeground = color; }

  public void copyFrom(LookupElementPresentation other) {
    itemText = other.itemText; tailText = other.tailText; typeText = other.typeText; icon = other.icon; typeIcon = other.typeIcon;
    itemTextBold = other.itemTextBold; itemTextUnderlined = other.itemTextUnderlined; itemTextItalic = other.itemTextItalic;
    strikeout = other.strikeout; tailGrayed = other.tailGrayed; itemTextForeground = other.itemTextForeground;
  }

  public static LookupElementPresentation renderElement(LookupElement element) {
    LookupElementPresentation p = new LookupElementPresentation();
    element.renderElement(p);
    return p;
  }
}
