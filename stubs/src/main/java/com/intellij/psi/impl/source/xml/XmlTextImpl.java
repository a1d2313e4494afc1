// Stand-in for the IDE platform: a text inside a tag parsed by XmlFileImpl (trimmed of surrounding white space).
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlText;

public class XmlTextImpl extends com.intellij.psi.impl.ElementBase implements XmlText {
  private final String myText;
  private final PsiElement myTag;

  XmlTextImpl(String text, PsiElement tag) {
    myText = text;
    myTag = tag;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public PsiElement getParent() {
    return myTag;
  }

  @Override
  public PsiFile getContainingFile() {
    return myTag.getContainingFile();
  }
}
