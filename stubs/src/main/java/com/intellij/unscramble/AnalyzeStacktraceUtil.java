// Stand-in for the IDE platform: opens a console tab holding a stack trace, its lines passed through the given console
// filters. There is no screen here: the tab is printed to standard output (its title, then each line, a linked part
// of a line followed by where the link leads: " [TEXT -> FILE:LINE:COLUMN]", one-based, the file relative to the
// project's folder).
package com.intellij.unscramble;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.project.Project;

import java.nio.file.Path;
import java.util.List;

public final class AnalyzeStacktraceUtil {
  private AnalyzeStacktraceUtil() {
  }

  public static void addConsole(Project project, List<? extends Filter> filters, String tabTitle, String text) {
    StringBuilder out = new StringBuilder("--- ").append(tabTitle).append('\n');
    int end = 0;
    String body = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
    for (String line : body.split("\n", -1)) {
      String withEnd = line + "\n";
      end += withEnd.length();
      out.append(line);
      for (Filter filter : filters) {
        Filter.Result result = filter.applyFilter(withEnd, end);
        if (result == null) continue;
        int lineStart = end - withEnd.length();
        for (Filter.ResultItem item : result.getResultItems()) {
          out.append(" [").append(withEnd, item.getHighlightStartOffset() - lineStart, item.getHighlightEndOffset() - lineStart)
            .append(" -> ").append(describe(project, item.getHyperlinkInfo())).append(']');
        }
      }
      out.append('\n');
    }
    System.out.print(out);
  }

  private static String describe(Project project, HyperlinkInfo info) {
    if (!(info instanceof OpenFileHyperlinkInfo place)) return String.valueOf(info);
    Path path = place.getVirtualFile().toNioPath();
    Path base = project.getBasePath() == null ? null : Path.of(project.getBasePath());
    if (base != null && path.startsWith(base)) path = base.relativize(path);
    return path + ":" + (place.getLine() + 1) + ":" + (place.getColumn() + 1);
  }
}
