// Stand-in for the IDE platform: the references of a relative path written in an element's text value, one per
// path segment, resolved from the folder of the element's file.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class FileReferenceSet {
  private final PsiElement myElement;
  private final FileReference[] myReferences;

  public FileReferenceSet(PsiElement element) {
    myElement = element;
    TextRange valueRange = ElementManipulators.getValueTextRange(element);
    String path = ElementManipulators.getValueText(element);
    List<FileReference> references = new ArrayList<>();
    int start = 0;
    int index = 0;
    while (start <= path.length()) {
      int slash = path.indexOf('/', start);
      int end = slash < 0 ? path.length() : slash;
      if (end > start) {
        references.add(new FileReference(this, new TextRange(valueRange.getStartOffset() + start, valueRange.getStartOffset() + end), index++,
                                         path.substring(start, end)));
      }
      if (slash < 0) break;
      start = slash + 1;
    }
    myReferences = references.toArray(new FileReference[0]);
  }

  /**
   * The soft, endingSlashNotAllowed and urlEncoded flags are ignored here, whereas the platform's
   * createSet applies them to the references it builds, for example decoding a URL-encoded path.
   */
  public static FileReferenceSet createSet(PsiElement element, boolean soft, boolean endingSlashNotAllowed, boolean urlEncoded) {
    return new FileReferenceSet(element);
  }

  public PsiElement getElement() {
    return myElement;
  }

  public FileReference[] getAllReferences() {
    return myReferences;
  }
}
