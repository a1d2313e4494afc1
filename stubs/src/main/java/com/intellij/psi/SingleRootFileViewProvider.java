// Stand-in for the IDE platform: the view of a file with one language; its PSI comes from the language's ParserDefinition.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.vfs.VirtualFile;

public class SingleRootFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final CharSequence myText;
  private final Language myLanguage;
  private volatile PsiFile myPsi;
  private com.intellij.openapi.editor.Document myDocument;
  /** The name of a file made from text (no file on disk), as the platform's light virtual file of it holds it. */
  public String myName;

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, CharSequence text, Language language) {
    myManager = manager;
    myFile = file;
    myText = text;
    myLanguage = language;
  }

  /** The view of a file with the text it holds now; a subclass's createFile makes its PSI. */
  public SingleRootFileViewProvider(com.intellij.psi.impl.PsiManagerEx manager, VirtualFile file) {
    this(manager.getPsiManager(), file, textOf(file), Language.ANY);
  }

  private static CharSequence textOf(VirtualFile file) {
    if (file instanceof com.intellij.testFramework.LightVirtualFile) return ((com.intellij.testFramework.LightVirtualFile)file).getContent();
    try {
      return new String(file.contentsToByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }
    catch (java.io.IOException e) {
      return "";
    }
  }

  @Override
  public PsiManager getManager() {
    return myManager;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public CharSequence getContents() {
    return myText;
  }

  @Override
  public synchronized com.intellij.openapi.editor.Document getDocument() {
    if (myFile != null) return FileViewProvider.super.getDocument();
    if (myDocument == null) {
      myDocument = new com.intellij.openapi.editor.impl.DocumentImpl(myText);
      PsiFile psi = getPsi(myLanguage);
      if (psi != null && myManager != null) PsiDocumentManager.getInstance(myManager.getProject()).associate(myDocument, psi);
    }
    return myDocument;
  }

  @Override
  public Language getBaseLanguage() {
    return myLanguage;
  }

  @Override
  public PsiFile getPsi(Language target) {
    if (target != myLanguage) return null;
    PsiFile psi = myPsi;
    if (psi == null) {
      synchronized (this) {
        psi = myPsi;
        if (psi == null) {
          myPsi = psi = createFile(myLanguage);
        }
      }
    }
    return psi;
  }

  /** The PSI of the file in the language: what the language's ParserDefinition makes of it. */
  protected PsiFile createFile(Language lang) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    return definition == null ? null : definition.createFile(this);
  }

  /**
   * Makes psi the file this provider hands out (a code fragment built on this provider).
   */
  public synchronized void forceCachedPsi(PsiFile psi) {
    myPsi = psi;
  }
}
