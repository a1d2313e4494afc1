// Stand-in for the IDE platform: how a navigation target is shown (text, container, location, icons, colours).
package com.intellij.platform.backend.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;

import javax.swing.Icon;
import java.awt.Color;

public interface TargetPresentation {
  String getPresentableText();

  default Icon getIcon() {
    return null;
  }

  default TextAttributes getPresentableTextAttributes() {
    return null;
  }

  default String getContainerText() {
    return null;
  }

  default TextAttributes getContainerTextAttributes() {
    return null;
  }

  default String getLocationText() {
    return null;
  }

  default Icon getLocationIcon() {
    return null;
  }

  default Color getBackgroundColor() {
    return null;
  }
}
