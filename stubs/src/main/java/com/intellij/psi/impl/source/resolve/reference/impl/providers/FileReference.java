// Stand-in for the IDE platform: one segment of a relative path; resolves to the file or folder the path names up to it.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceBase;

public class FileReference extends PsiReferenceBase<PsiElement> {
  private final FileReferenceSet mySet;
  private final int myIndex;
  private final String myText;

  public FileReference(FileReferenceSet set, TextRange range, int index, String text) {
    super(set.getElement(), range);
    mySet = set;
    myIndex = index;
    myText = text;
  }

  public int getIndex() {
    return myIndex;
  }

  @Override
  public PsiElement resolve() {
    // Every path is resolved from the folder of the containing file, even one that begins with a
    // slash, because an empty first segment is dropped; the platform's FileReferenceSet resolves a
    // path that begins with a slash from its root folders instead.
    PsiFile file = getElement().getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    VirtualFile current = virtualFile == null ? null : virtualFile.getParent();
    FileReference[] references = mySet.getAllReferences();
    for (int i = 0; i <= myIndex && current != null; i++) {
      String name = references[i].myText;
      current = name.equals(".") ? current : name.equals("..") ? current.getParent() : current.findChild(name);
    }
    if (current == null) return null;
    PsiManager manager = PsiManager.getInstance(getElement().getProject());
    return current.isDirectory() ? manager.findDirectory(current) : manager.findFile(current);
  }
}
