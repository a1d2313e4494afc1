// Stand-in for the C-family engine: a reference to a resource file of the project by its path relative to the
// resource root, as the registered resource-files providers list the files the element's file can reach.
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OCFileResourceReference extends OCResourceReference {
  private final Set<String> myExtensions;
  private final boolean myExtensionInLiteral;
  private final boolean myIsDirectory;

  /** extensions null: any extension; extensionInLiteral: the name is written with its extension; isDirectory: folders (image sets), not files. */
  public OCFileResourceReference(PsiElement element, Set<String> extensions, boolean extensionInLiteral, boolean isDirectory) {
    super(element);
    myExtensions = extensions;
    myExtensionInLiteral = extensionInLiteral;
    myIsDirectory = isDirectory;
  }

  @Override
  public List<LookupElement> getLookupElements(String prefix, String suffix) {
    PsiFile psiFile = getElement().getContainingFile();
    VirtualFile file = psiFile == null ? null : psiFile.getOriginalFile().getVirtualFile();
    List<LookupElement> result = new ArrayList<>();
    if (file == null) return result;
    Set<String> names = new LinkedHashSet<>();
    for (Map.Entry<String, VirtualFile> entry : OCResourceFilesProvider.collectAccessibleResourceFiles(getElement().getProject(), file).entrySet()) {
      VirtualFile each = entry.getValue();
      if (each.isDirectory() != myIsDirectory) continue;
      String extension = each.getExtension();
      if (myExtensions != null && (extension == null || !myExtensions.contains(extension))) continue;
      String path = entry.getKey().replace('\\', '/');
      if (!myExtensionInLiteral && extension != null) path = path.substring(0, path.length() - extension.length() - 1);
      names.add(path);
    }
    for (String name : names) result.add(LookupElementBuilder.create(prefix + name + suffix));
    return result;
  }
}
