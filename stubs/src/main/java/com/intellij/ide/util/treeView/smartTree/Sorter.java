// Stand-in for the IDE platform: orders the nodes of a structure view.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.navigation.ItemPresentation;
import java.util.Comparator;

public interface Sorter extends TreeAction {
  Sorter[] EMPTY_ARRAY = new Sorter[0];

  Comparator getComparator();

  boolean isVisible();

  String ALPHA_SORTER_ID = "ALPHA_COMPARATOR";

  Sorter ALPHA_SORTER = new Sorter() {
    @Override
    public Comparator getComparator() {
      // Compares only presentable text, case-insensitively, with null text treated as empty; the
      // platform first uses a sortable element's alpha sort key.
      return (o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(text(o1), text(o2));
    }

    private String text(Object o) {
      if (o instanceof TreeElement) {
        ItemPresentation p = ((TreeElement)o).getPresentation();
        String s = p == null ? null : p.getPresentableText();
        return s == null ? "" : s;
      }
      return String.valueOf(o);
    }

    @Override public boolean isVisible() { return true; }
    @Override public ActionPresentation getPresentation() { return new ActionPresentationData("Sort Alphabetically", "", null); }
    @Override public String getName() { return ALPHA_SORTER_ID; }
  };
}
