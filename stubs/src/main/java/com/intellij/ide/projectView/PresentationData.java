// Stand-in for the IDE platform: the presentation of a project view node (text, colored fragments, location, icon).
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment;
import com.intellij.navigation.ItemPresentation;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

/**
 * Holds only text, location, icon, forced color and fragments; getIcon ignores its argument, and
 * getColoredText gives the live list.
 */
public class PresentationData implements ItemPresentation {
  private String myPresentableText;
  private String myLocationString;
  private Icon myIcon;
  private Color myForcedTextForeground;
  private final List<ColoredFragment> myColoredText = new ArrayList<>();

  @Override
  public String getPresentableText() { return myPresentableText; }

  public void setPresentableText(String text) { myPresentableText = text; }

  @Override
  public String getLocationString() { return myLocationString; }

  public void setLocationString(String location) { myLocationString = location; }

  @Override
  public Icon getIcon(boolean unused) { return myIcon; }

  public void setIcon(Icon icon) { myIcon = icon; }

  public Color getForcedTextForeground() { return myForcedTextForeground; }

  public void setForcedTextForeground(Color color) { myForcedTextForeground = color; }

  public void clearText() { myColoredText.clear(); }

  public void addText(String text, SimpleTextAttributes attributes) { myColoredText.add(new ColoredFragment(text, attributes)); }

  public List<ColoredFragment> getColoredText() { return myColoredText; }
}
