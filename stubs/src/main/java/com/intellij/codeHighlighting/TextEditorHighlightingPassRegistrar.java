// Stand-in for the IDE platform: the registered highlighting pass factories of a project, with their ids in order.
package com.intellij.codeHighlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextEditorHighlightingPassRegistrar {
  public enum Anchor { FIRST, LAST, BEFORE, AFTER }

  private static final Map<Project, TextEditorHighlightingPassRegistrar> INSTANCES = new ConcurrentHashMap<>();
  private final List<TextEditorHighlightingPassFactory> factories = new ArrayList<>();

  public static TextEditorHighlightingPassRegistrar getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new TextEditorHighlightingPassRegistrar());
  }

  public synchronized int registerTextEditorHighlightingPass(TextEditorHighlightingPassFactory factory, int[] runAfterCompletionOf,
                                                             int[] runAfterStartingOf, boolean runIntentionsPassAfter, int forcedPassId) {
    factories.add(factory);
    return forcedPassId > 0 ? forcedPassId : factories.size();
  }

  public synchronized int registerTextEditorHighlightingPass(TextEditorHighlightingPassFactory factory, Anchor anchor, int anchorPassId,
                                                             boolean needAdditionalIntentionsPass, boolean inPostHighlightingPass) {
    if (anchor == Anchor.FIRST) factories.add(0, factory);
    else factories.add(factory);
    return factories.size();
  }

}
