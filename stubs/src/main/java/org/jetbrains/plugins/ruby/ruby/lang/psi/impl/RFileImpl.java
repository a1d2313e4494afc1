// Stand-in for the Ruby plug-in: a Ruby file's PSI (also a Podfile's).
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RFileImpl extends PsiFileBase implements RFile {
  public RFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, RubyLanguage.INSTANCE);
  }

  @Override
  public FileType getFileType() {
    FileType type = getViewProvider().getVirtualFile() == null ? null : getViewProvider().getVirtualFile().getFileType();
    return type != null ? type : RubyFileType.RUBY;
  }
}
