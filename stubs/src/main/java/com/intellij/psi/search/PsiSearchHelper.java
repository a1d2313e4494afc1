// Stand-in for the IDE platform: text searches over files. For a local scope the scope's text is searched for the
// word (whole identifier matches) and each occurrence reported with the innermost element containing it.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class PsiSearchHelper {
  private final Project project;

  public PsiSearchHelper(Project project) {
    this.project = project;
  }

  public static PsiSearchHelper getInstance(Project project) {
    // Each call makes a new helper, where the platform returns one service per project.
    return new PsiSearchHelper(project);
  }

  public static final class SERVICE {
    private SERVICE() {
    }

    public static PsiSearchHelper getInstance(Project project) {
      return PsiSearchHelper.getInstance(project);
    }
  }

  public boolean processElementsWithWord(TextOccurenceProcessor processor, SearchScope searchScope, String text, short searchContext, boolean caseSensitive) {
    // Any scope but a local one is not searched and yields true here; the platform also searches
    // global scopes.
    if (!(searchScope instanceof LocalSearchScope) || text.isEmpty()) return true;
    for (PsiElement root : ((LocalSearchScope)searchScope).getScope()) {
      String s = root.getText();
      int base = root.getTextRange().getStartOffset();
      int from = 0;
      while (true) {
        int i = caseSensitive ? s.indexOf(text, from) : s.toLowerCase().indexOf(text.toLowerCase(), from);
        if (i < 0) break;
        from = i + 1;
        boolean startOk = i == 0 || !Character.isJavaIdentifierPart(s.charAt(i - 1));
        boolean endOk = i + text.length() >= s.length() || !Character.isJavaIdentifierPart(s.charAt(i + text.length()));
        if (!startOk || !endOk) continue;
        PsiElement leaf = root.getContainingFile().findElementAt(base + i);
        if (leaf == null) continue;
        PsiElement e = leaf;
        while (e != null && e != root.getParent()) {
          if (!processor.execute(e, base + i - e.getTextRange().getStartOffset())) return false;
          if (e == root) break;
          e = e.getParent();
        }
      }
    }
    return true;
  }

  public boolean processElementsWithWord(TextOccurenceProcessor processor, SearchScope searchScope, String text, short searchContext, boolean caseSensitive, boolean processInjectedPsi) {
    return processElementsWithWord(processor, searchScope, text, searchContext, caseSensitive);
  }
}
