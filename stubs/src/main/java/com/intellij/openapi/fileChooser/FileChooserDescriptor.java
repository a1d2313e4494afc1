// Stand-in for the IDE platform: which files a file chooser lets the user pick (files, folders, jars, several).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Records which kinds of file a chooser accepts; unlike the platform's descriptor, isFileVisible
 * here shows every file, hidden or ignored, and isFileSelectable weighs only folder against file,
 * not jars.
 */
public class FileChooserDescriptor {
  private final boolean chooseFiles;
  private final boolean chooseFolders;
  private final boolean chooseJars;
  private final boolean chooseJarsAsFiles;
  private final boolean chooseJarContents;
  private final boolean chooseMultiple;
  private String title;
  private String description;
  private boolean showFileSystemRoots = true;
  private boolean hideIgnored = true;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    this.chooseFiles = chooseFiles;
    this.chooseFolders = chooseFolders;
    this.chooseJars = chooseJars;
    this.chooseJarsAsFiles = chooseJarsAsFiles;
    this.chooseJarContents = chooseJarContents;
    this.chooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() { return chooseFiles; }
  public boolean isChooseFolders() { return chooseFolders; }
  public boolean isChooseJars() { return chooseJars; }
  public boolean isChooseMultiple() { return chooseMultiple; }
  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public void setShowFileSystemRoots(boolean b) { showFileSystemRoots = b; }

  public boolean isFileSelectable(VirtualFile file) {
    if (file == null) return false;
    return file.isDirectory() ? chooseFolders : chooseFiles;
  }

  public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
    return true;
  }

  public void validateSelectedFiles(VirtualFile[] files) throws Exception {
  }
}
