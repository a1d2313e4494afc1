// Stand-in for the IDE platform: receives file types and the names they claim.
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
  void consume(FileType fileType, FileNameMatcher... matchers);

  default void consume(FileType fileType) {
    consume(fileType, new FileNameMatcher[0]);
  }
}
