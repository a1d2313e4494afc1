// Stand-in for the IDE platform: the text ranges a reference covers (all pieces of a multi-range reference).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReferenceRange {
  private ReferenceRange() {
  }

  public static List<TextRange> getRanges(PsiReference ref) {
    if (ref instanceof MultiRangeReference) return ((MultiRangeReference)ref).getRanges();
    return Collections.singletonList(ref.getRangeInElement());
  }

  /** The ranges moved by the element's start in its file. */
  public static List<TextRange> getAbsoluteRanges(PsiReference ref) {
    PsiElement element = ref.getElement();
    TextRange elementRange = element.getTextRange();
    int start = elementRange == null ? 0 : elementRange.getStartOffset();
    List<TextRange> result = new ArrayList<>();
    for (TextRange range : getRanges(ref)) result.add(range.shiftRight(start));
    return result;
  }

  /** One range from the first piece's start to the last piece's end. */
  public static TextRange getRange(PsiReference ref) {
    if (ref instanceof MultiRangeReference) {
      List<TextRange> ranges = ((MultiRangeReference)ref).getRanges();
      if (ranges.isEmpty()) return TextRange.EMPTY_RANGE;
      return new TextRange(ranges.get(0).getStartOffset(), ranges.get(ranges.size() - 1).getEndOffset());
    }
    return ref.getRangeInElement();
  }

  public static boolean containsOffsetInElement(PsiReference ref, int offset) {
    for (TextRange range : getRanges(ref)) {
      if (range.getStartOffset() <= offset && offset <= range.getEndOffset()) return true;
    }
    return false;
  }

  public static boolean containsRangeInElement(PsiReference ref, TextRange rangeInElement) {
    for (TextRange range : getRanges(ref)) {
      if (range.contains(rangeInElement)) return true;
    }
    return false;
  }
}
