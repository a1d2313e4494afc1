// Stand-in for the IDE platform: a pattern of virtual files (by file type).
package com.intellij.patterns;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public class VirtualFilePattern extends ObjectPattern<VirtualFile, VirtualFilePattern> {
  public VirtualFilePattern() {
    super(VirtualFile.class, new ArrayList<>());
  }

  private VirtualFilePattern(List<PatternCondition<? super VirtualFile>> conditions) {
    super(VirtualFile.class, conditions);
  }

  @Override
  protected VirtualFilePattern copy(List<PatternCondition<? super VirtualFile>> conditions) {
    return new VirtualFilePattern(conditions);
  }

  /** The file's type is the given one. */
  public VirtualFilePattern ofType(FileType type) {
    return with(new PatternCondition<VirtualFile>("ofType") {
      @Override
      public boolean accepts(VirtualFile file, ProcessingContext context) {
        return type.equals(file.getFileType());
      }
    });
  }
}
