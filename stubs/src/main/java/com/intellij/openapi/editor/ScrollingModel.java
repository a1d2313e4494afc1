// Stand-in for the IDE platform: the scrolling of an editor (the host shows nothing: plain).
package com.intellij.openapi.editor;

public interface ScrollingModel {
  default void scrollToCaret(ScrollType scrollType) {
  }

}
