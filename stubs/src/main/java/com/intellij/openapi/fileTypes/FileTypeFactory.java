// Stand-in for the IDE platform: hands file types with their name matchers to the registry (plugin.xml fileTypeFactory),
// asked for the names no registered fileType claims.
package com.intellij.openapi.fileTypes;

public abstract class FileTypeFactory {
  public abstract void createFileTypes(FileTypeConsumer consumer);
}
