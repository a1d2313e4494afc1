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
  /** The pass id of each factory: its passes carry it, so each pass keeps its own highlighters on the document. */
  private final Map<TextEditorHighlightingPassFactory, Integer> ids = new java.util.HashMap<>();

  /** The project's registrar; on first use the `highlightingPassFactory` registrars of plugin.xml register their factories. */
  public static TextEditorHighlightingPassRegistrar getInstance(Project project) {
    TextEditorHighlightingPassRegistrar existing = INSTANCES.get(project);
    if (existing != null) return existing;
    TextEditorHighlightingPassRegistrar registrar = new TextEditorHighlightingPassRegistrar();
    existing = INSTANCES.putIfAbsent(project, registrar);
    if (existing != null) return existing;
    for (Object extension : com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.highlightingPassFactory").getExtensionList()) {
      if (extension instanceof TextEditorHighlightingPassFactoryRegistrar) {
        ((TextEditorHighlightingPassFactoryRegistrar)extension).registerHighlightingPassFactory(registrar, project);
      }
    }
    return registrar;
  }

  /** The passes the registered factories make for a file in an editor, in order (factories that decline make none). */
  public synchronized List<TextEditorHighlightingPass> instantiatePasses(PsiFile file, Editor editor, int[] passesToIgnore) {
    List<TextEditorHighlightingPass> passes = new ArrayList<>();
    for (TextEditorHighlightingPassFactory factory : new ArrayList<>(factories)) {
      TextEditorHighlightingPass pass = factory.createHighlightingPass(file, editor);
      if (pass == null) continue;
      pass.setId(ids.get(factory));
      passes.add(pass);
    }
    return passes;
  }

  public synchronized int registerTextEditorHighlightingPass(TextEditorHighlightingPassFactory factory, int[] runAfterCompletionOf,
                                                             int[] runAfterStartingOf, boolean runIntentionsPassAfter, int forcedPassId) {
    factories.add(factory);
    int id = forcedPassId > 0 ? forcedPassId : 100 + factories.size();
    ids.put(factory, id);
    return id;
  }

  public synchronized int registerTextEditorHighlightingPass(TextEditorHighlightingPassFactory factory, Anchor anchor, int anchorPassId,
                                                             boolean needAdditionalIntentionsPass, boolean inPostHighlightingPass) {
    if (anchor == Anchor.FIRST) factories.add(0, factory);
    else factories.add(factory);
    int id = 100 + factories.size();
    ids.put(factory, id);
    return id;
  }

}
