// Stand-in for the IDE platform: tells Search Everywhere which found items are classes or symbols, their files and how
// to render them (searchEverywhereClassifier); the host has no Search Everywhere popup.
package com.intellij.ide.actions;

import com.intellij.openapi.vfs.VirtualFile;

public interface SearchEverywhereClassifier {
  boolean isClass(Object item);

  boolean isSymbol(Object item);

  VirtualFile getVirtualFile(Object item);

  java.awt.Component getListCellRendererComponent(javax.swing.JList list, Object value, int index, boolean isSelected, boolean cellHasFocus);
}
