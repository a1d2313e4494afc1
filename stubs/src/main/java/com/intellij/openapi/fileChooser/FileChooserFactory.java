// Stand-in for the IDE platform: makes path choosers (which choose nothing here: no screen).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;

import java.awt.Component;

public class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  public static FileChooserFactory getInstance() {
    return INSTANCE;
  }

  public PathChooserDialog createPathChooser(FileChooserDescriptor descriptor, Project project, Component parent) {
    return (toSelect, callback) -> { };
  }
}
