// Stand-in for the IDE platform: formatting run after PSI changes. Elements copied into a tree (from the element
// factory's text, or moved) are generated code; each one added to a physical file is reformatted (its white space and
// the white space around it, through CodeStyleManager.reformat), as is the white space a deletion merged, once the
// outermost write action ends (white space added next to white space is first made one with it), or when postponed
// operations are done (PsiDocumentManager.doPostponedOperationsAndUnblockDocument, the host's commands after a
// refactoring or a generation), unless formatting was disabled while it was added (disablePostprocessFormattingInside).
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;

public class PostprocessReformattingAspect {
  private static final ThreadLocal<Integer> DISABLED = ThreadLocal.withInitial(() -> 0);
  private final Project myProject;

  protected PostprocessReformattingAspect(Project project) {
    myProject = project;
  }

  public static PostprocessReformattingAspect getInstance(Project project) {
    return new PostprocessReformattingAspect(project);
  }

  public Project getProject() {
    return myProject;
  }

  public <T> T disablePostprocessFormattingInside(Computable<T> computable) {
    DISABLED.set(DISABLED.get() + 1);
    try {
      return computable.compute();
    }
    finally {
      DISABLED.set(DISABLED.get() - 1);
    }
  }

  public void disablePostprocessFormattingInside(Runnable runnable) {
    disablePostprocessFormattingInside((Computable<Object>)() -> {
      runnable.run();
      return null;
    });
  }

  public boolean isDisabled() {
    return DISABLED.get() > 0;
  }

  private static final java.util.List<com.intellij.lang.ASTNode> GENERATED = new java.util.ArrayList<>();

  /** Notes a node copied to be added to a tree (generated code), unless formatting is disabled here; white space a
   *  caller puts in stays as it is (e.g. a join-lines handler's single space). */
  public static void generated(com.intellij.lang.ASTNode node) {
    if (DISABLED.get() > 0 || node.getPsi() instanceof com.intellij.psi.PsiWhiteSpace) return;
    synchronized (GENERATED) {
      GENERATED.add(node);
    }
  }

  /** Notes white space a tree edit made to be reformatted (the platform's mark to reformat), unless formatting is
   *  disabled here. */
  public static void reformatLater(com.intellij.lang.ASTNode node) {
    if (DISABLED.get() > 0) return;
    synchronized (GENERATED) {
      GENERATED.add(node);
    }
  }

  private static final java.util.List<com.intellij.lang.ASTNode> MERGED = new java.util.ArrayList<>();

  /** Notes white space added next to white space; the platform makes them one as it adds them (and its formatter,
   *  missing here for some languages, lays out what is added between them later), here the postponed formatting does
   *  where they still stand together. */
  public static void mergeLater(com.intellij.lang.ASTNode node) {
    synchronized (GENERATED) {
      MERGED.add(node);
    }
  }

  public void doPostponedFormatting() {
    doAllPostponedFormatting();
  }

  /** Reformats the generated nodes that stand in a physical file now (outer ones once), then forgets them all. */
  public static void doAllPostponedFormatting() {
    mergeAddedWhiteSpace();
    java.util.List<com.intellij.lang.ASTNode> nodes;
    synchronized (GENERATED) {
      if (GENERATED.isEmpty()) return;
      nodes = new java.util.ArrayList<>(GENERATED);
      GENERATED.clear();
    }
    java.util.Set<com.intellij.lang.ASTNode> all = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    all.addAll(nodes);
    for (com.intellij.lang.ASTNode node : nodes) {
      com.intellij.lang.ASTNode root = node;
      boolean outer = true;
      while (root.getTreeParent() != null) {
        root = root.getTreeParent();
        if (all.contains(root)) outer = false;
      }
      if (!outer || !(root.getPsi() instanceof com.intellij.psi.PsiFile)) continue;
      com.intellij.psi.PsiFile file = (com.intellij.psi.PsiFile)root.getPsi();
      com.intellij.openapi.vfs.VirtualFile vFile = file.getVirtualFile();
      if (vFile instanceof com.intellij.testFramework.LightVirtualFile || file.getProject() == null) continue;
      // a file not on disk counts when an editor's document is associated with it (the copy the host's typing edits)
      if (vFile == null && com.intellij.psi.PsiDocumentManager.getInstance(file.getProject()).getCachedDocument(file) == null) continue;
      com.intellij.openapi.util.TextRange range = node.getTextRange();
      com.intellij.psi.codeStyle.CodeStyleManager.getInstance(file.getProject()).reformatRange(file, range.getStartOffset(), range.getEndOffset());
    }
  }

  /** Makes white space added next to white space one with it (before a reformat reads the tree, as the platform's tree
   *  edit has made it one already). */
  public static void mergeAddedWhiteSpace() {
    java.util.List<com.intellij.lang.ASTNode> merged;
    synchronized (GENERATED) {
      merged = new java.util.ArrayList<>(MERGED);
      MERGED.clear();
    }
    for (com.intellij.lang.ASTNode node : merged) {
      com.intellij.lang.ASTNode parent = node.getTreeParent();
      if (parent == null || node.getPsi().getContainingFile() == null) continue;
      com.intellij.lang.ASTNode prev = node.getTreePrev(), next = node.getTreeNext();
      if (next != null && next.getElementType() == com.intellij.psi.TokenType.WHITE_SPACE) {
        node = com.intellij.psi.impl.source.codeStyle.CodeEditUtil.mergeWhiteSpace(parent, node, next);
      }
      if (prev != null && prev.getElementType() == com.intellij.psi.TokenType.WHITE_SPACE) {
        com.intellij.psi.impl.source.codeStyle.CodeEditUtil.mergeWhiteSpace(parent, prev, node);
      }
    }
  }

}
