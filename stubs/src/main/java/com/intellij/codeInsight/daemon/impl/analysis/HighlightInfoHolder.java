// Stand-in for the IDE platform: collects the highlight infos of highlight visitors (filters applied).
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoFilter;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.List;

public class HighlightInfoHolder {
  private final PsiFile contextFile;
  private final HighlightInfoFilter[] filters;
  private final List<HighlightInfo> infos = new ArrayList<>();

  public HighlightInfoHolder(PsiFile contextFile, HighlightInfoFilter... filters) {
    this.contextFile = contextFile;
    this.filters = filters;
  }

  public boolean add(HighlightInfo info) {
    if (info == null) return false;
    for (HighlightInfoFilter f : filters) if (!f.accept(info, contextFile)) return false;
    return infos.add(info);
  }

  public PsiFile getContextFile() { return contextFile; }
  public int size() { return infos.size(); }
  public HighlightInfo get(int i) { return infos.get(i); }
  public List<HighlightInfo> getInfos() { return infos; }
}
