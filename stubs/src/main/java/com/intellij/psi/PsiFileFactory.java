// Stand-in for the IDE platform: makes PSI files from text (not backed by a file on disk).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;

public class PsiFileFactory {
  private final Project myProject;

  protected PsiFileFactory(Project project) {
    myProject = project;
  }

  /**
   * Makes a new factory on each call, whereas the platform returns the project's one shared
   * service.
   */
  public static PsiFileFactory getInstance(Project project) {
    return new PsiFileFactory(project);
  }

  public PsiFile createFileFromText(Language language, CharSequence text) {
    return createFileFromText("dummy", language, text);
  }

  public PsiFile createFileFromText(String name, Language language, CharSequence text) {
    SingleRootFileViewProvider provider = new SingleRootFileViewProvider(PsiManager.getInstance(myProject), null, text, language);
    provider.myName = name;
    return provider.getPsi(language);
  }

  /**
   * Both flags are ignored in this stub, though the platform's factory honors them.
   */
  public PsiFile createFileFromText(String name, Language language, CharSequence text, boolean eventSystemEnabled, boolean markAsCopy) {
    return createFileFromText(name, language, text);
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    if (!(fileType instanceof LanguageFileType)) throw new IllegalArgumentException("Not a language file type: " + fileType);
    return createFileFromText(name, ((LanguageFileType)fileType).getLanguage(), text);
  }

  /**
   * The stamp and the flag are ignored in this stub, unlike the platform.
   */
  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp, boolean eventSystemEnabled) {
    return createFileFromText(name, fileType, text);
  }
}
