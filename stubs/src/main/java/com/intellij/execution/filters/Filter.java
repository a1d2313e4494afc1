// Stand-in for the IDE platform: a console filter: it reads each line the console prints and may link parts of it.
package com.intellij.execution.filters;

import java.util.ArrayList;
import java.util.List;

public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];

  /** The links in a line that ends at the console offset endPoint; null when there are none. */
  Result applyFilter(String line, int endPoint);

  /** One linked range of the console text (offsets into the whole console). */
  class ResultItem {
    private final int myStart;
    private final int myEnd;
    private final HyperlinkInfo myHyperlinkInfo;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      myStart = highlightStartOffset;
      myEnd = highlightEndOffset;
      myHyperlinkInfo = hyperlinkInfo;
    }

    public int getHighlightStartOffset() {
      return myStart;
    }

    public int getHighlightEndOffset() {
      return myEnd;
    }

    public HyperlinkInfo getHyperlinkInfo() {
      return myHyperlinkInfo;
    }
  }

  /** What a filter found in a line: one linked range or several. */
  class Result extends ResultItem {
    private final List<ResultItem> myItems;

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      super(highlightStartOffset, highlightEndOffset, hyperlinkInfo);
      myItems = List.of(this);
    }

    public Result(List<? extends ResultItem> items) {
      super(items.isEmpty() ? 0 : items.get(0).getHighlightStartOffset(), items.isEmpty() ? 0 : items.get(0).getHighlightEndOffset(),
            items.isEmpty() ? null : items.get(0).getHyperlinkInfo());
      myItems = new ArrayList<>(items);
    }

    public List<ResultItem> getResultItems() {
      return myItems;
    }
  }
}
