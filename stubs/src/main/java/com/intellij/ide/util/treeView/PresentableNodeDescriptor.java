// Stand-in for the IDE platform: the presentable parts of a tree node; here its colored text fragments.
package com.intellij.ide.util.treeView;

import com.intellij.ui.SimpleTextAttributes;

public abstract class PresentableNodeDescriptor {
  /** A piece of a node's text with its style. */
  public static final class ColoredFragment {
    private final String myText;
    private final SimpleTextAttributes myAttributes;

    public ColoredFragment(String text, SimpleTextAttributes attributes) {
      myText = text;
      myAttributes = attributes;
    }

    public String getText() { return myText; }

    public SimpleTextAttributes getAttributes() { return myAttributes; }
  }
}
