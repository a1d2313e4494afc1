// Stand-in for the IDE platform: puts a pass's highlight infos on the editor (kept per document and group here).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class UpdateHighlightersUtil {
  private static final Map<Document, Map<Integer, List<HighlightInfo>>> SHOWN = new WeakHashMap<>();

  private UpdateHighlightersUtil() {
  }

  public static synchronized void setHighlightersToEditor(Project project, Document document, int startOffset, int endOffset,
                                                          Collection<? extends HighlightInfo> highlights, EditorColorsScheme colorsScheme, int group) {
    SHOWN.computeIfAbsent(document, d -> new java.util.HashMap<>()).put(group, new ArrayList<>(highlights));
  }

  /** The infos last set on the document by all passes. */
  public static synchronized List<HighlightInfo> getHighlights(Document document) {
    Map<Integer, List<HighlightInfo>> m = SHOWN.get(document);
    List<HighlightInfo> all = new ArrayList<>();
    if (m != null) m.values().forEach(all::addAll);
    return all;
  }

  /** The infos last set on the document by the pass with this group id. */
  public static synchronized List<HighlightInfo> getHighlights(Document document, int group) {
    Map<Integer, List<HighlightInfo>> m = SHOWN.get(document);
    List<HighlightInfo> l = m == null ? null : m.get(group);
    return l == null ? List.of() : l;
  }
}
