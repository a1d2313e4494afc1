// Stand-in for the IDE platform: an import of color schemes offered on the color settings page (its title; the import
// hands the scheme made to the consumer).
package com.intellij.application.options.colors;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.util.Consumer;

import java.awt.Component;

public interface ImportHandler {
  String getTitle();

  void performImport(Component parent, Consumer<EditorColorsScheme> consumer);
}
