// Stand-in for the IDE platform: a file-less holder of PSI made from text (or of copies), with the element it stands in for
// as context; its view provider has a light virtual file.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.FileElement;

public class DummyHolder extends PsiFileImpl {
  private final PsiElement myContext;
  private final Language myLanguage;

  public DummyHolder(PsiManager manager, Language language, PsiElement context) {
    super(TokenType.DUMMY_HOLDER, TokenType.DUMMY_HOLDER, new SingleRootFileViewProvider(manager, new com.intellij.testFramework.LightVirtualFile("DummyHolder"), "", language));
    myContext = context;
    myLanguage = language;
  }

  @Override
  protected FileElement createFileElement(CharSequence text) {
    return new FileElement(TokenType.DUMMY_HOLDER, null);
  }

  @Override
  public PsiElement getContext() {
    return myContext != null && myContext.isValid() ? myContext : super.getContext();
  }

  @Override
  public Language getLanguage() {
    return myLanguage;
  }

  /** Not a file of the file system: its view provider's file is a light one. */
  @Override
  public com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return null;
  }

  @Override
  public boolean isPhysical() {
    return false;
  }

  @Override
  public String getName() {
    return "DummyHolder";
  }
}
