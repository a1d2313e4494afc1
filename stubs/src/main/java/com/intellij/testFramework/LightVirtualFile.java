// Stand-in for the IDE platform: a file that lives in memory only (its text is kept, nothing is on disk).
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public class LightVirtualFile extends VirtualFile {
  private CharSequence myContent;
  private FileType myFileType;
  private boolean myWritable = true;

  public LightVirtualFile(String name, CharSequence content) {
    super(Path.of(name));
    myContent = content;
  }

  public LightVirtualFile(String name, FileType fileType, CharSequence content) {
    this(name, content);
    myFileType = fileType;
  }

  public LightVirtualFile(String name) {
    this(name, "");
  }

  public LightVirtualFile() {
    this("");
  }

  public CharSequence getContent() {
    return myContent;
  }

  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    myContent = content;
  }

  /** The file type given at creation; else the one registered for the name. */
  @Override
  public FileType getFileType() {
    return myFileType != null ? myFileType : super.getFileType();
  }

  public void setWritable(boolean writable) {
    myWritable = writable;
  }

  @Override
  public boolean isWritable() {
    return myWritable;
  }

  @Override
  public byte[] contentsToByteArray() {
    // the text a subclass gives (getContent), as the platform's file does
    return getContent().toString().getBytes(StandardCharsets.UTF_8);
  }

  private volatile boolean myInvalid;

  /** The file is gone: it is no longer valid. */
  public void invalidate() {
    myInvalid = true;
  }

  @Override
  public boolean isValid() {
    return !myInvalid;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    return this == o;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(this);
  }
}
