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

  /** One range from the first piece's start to the last piece's end. */
  public static TextRange getRange(PsiReference ref) {
    if (ref instanceof MultiRangeReference) {
      List<TextRange> ranges = ((MultiRangeReference)ref).getRanges();
      if (ranges.isEmpty()) return TextRange.EMPTY_RANGE;
      return new TextRange(ranges.get(0).getStartOffset(), ranges.get(ranges.size() - 1).getEndOffset());
    }
    return ref.getRangeInElement();
  }

}
