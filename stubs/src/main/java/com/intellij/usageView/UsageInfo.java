// Stand-in for the IDE platform: one usage found by a search (an element, optionally a range in it).
package com.intellij.usageView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

/**
 * Keeps the element and its range exactly as given, while the platform's UsageInfo holds a smart
 * pointer to the element, so there the element and segment follow later edits and here they do
 * not.
 */
public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];

  private final PsiElement element;
  private final TextRange rangeInElement;
  private final PsiReference reference;
  public final boolean isNonCodeUsage;
  protected boolean myDynamicUsage;

  public UsageInfo(PsiElement element, int startOffset, int endOffset, boolean isNonCodeUsage) {
    this.element = element;
    this.rangeInElement = new TextRange(startOffset, endOffset);
    this.reference = null;
    this.isNonCodeUsage = isNonCodeUsage;
  }

  public UsageInfo(PsiElement element, int startOffset, int endOffset) {
    this(element, startOffset, endOffset, false);
  }

  public UsageInfo(PsiElement element, boolean isNonCodeUsage) {
    this.element = element;
    this.rangeInElement = null;
    this.reference = null;
    this.isNonCodeUsage = isNonCodeUsage;
  }

  public UsageInfo(PsiElement element) {
    this(element, false);
  }

  public UsageInfo(PsiReference reference) {
    this.element = reference.getElement();
    this.rangeInElement = reference.getRangeInElement();
    this.reference = reference;
    this.isNonCodeUsage = false;
  }

  public PsiElement getElement() { return element; }
  public PsiReference getReference() { return reference; }
  public TextRange getRangeInElement() { return rangeInElement; }
  public PsiFile getFile() { return element == null ? null : element.getContainingFile(); }
  public VirtualFile getVirtualFile() { PsiFile f = getFile(); return f == null ? null : f.getVirtualFile(); }
  public Project getProject() { return element.getProject(); }
  public boolean isValid() { return element != null && element.isValid(); }
  public boolean isNonCodeUsage() { return isNonCodeUsage; }
  public boolean isDynamicUsage() { return myDynamicUsage; }
  public void setDynamicUsage(boolean dynamicUsage) { myDynamicUsage = dynamicUsage; }

  public Segment getSegment() {
    if (element == null) return null;
    TextRange r = element.getTextRange();
    return rangeInElement == null ? (Segment)r : (Segment)rangeInElement.shiftRight(r.getStartOffset());
  }

  @Override public boolean equals(Object o) {
    return o instanceof UsageInfo && java.util.Objects.equals(element, ((UsageInfo)o).element) && java.util.Objects.equals(rangeInElement, ((UsageInfo)o).rangeInElement);
  }
  @Override public int hashCode() { return java.util.Objects.hashCode(element); }
  @Override public String toString() { return "UsageInfo(" + element + ", " + rangeInElement + ")"; }
}
