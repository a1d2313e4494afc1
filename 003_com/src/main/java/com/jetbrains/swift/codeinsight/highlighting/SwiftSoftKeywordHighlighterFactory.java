/*
 * Creates a per-editor highlighting pass that colours Swift soft keywords, and registers this
 * factory with the highlighting pass registrar. The registrar calls the registration method, and
 * later the factory is asked for a pass for each open file; only Swift files get one. Because the
 * factory is DumbAware, it is also used while indexes are being built.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar;
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.swift.psi.SwiftFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SwiftSoftKeywordHighlighterFactory implements TextEditorHighlightingPassFactory, DumbAware, TextEditorHighlightingPassFactoryRegistrar {
  @Override
  public void registerHighlightingPassFactory(@NotNull final TextEditorHighlightingPassRegistrar registrar,
                                              @NotNull final Project project) {
    // Passing null for both dependency arrays means the pass waits for no other pass, false means
    // it does not ask for the intentions pass to run after it, and -1 lets the registrar assign
    // the pass id.
    registrar.registerTextEditorHighlightingPass(this, null, null, false, -1);
  }

  @Nullable
  @Override
  public TextEditorHighlightingPass createHighlightingPass(@NotNull final PsiFile file, @NotNull final Editor editor) {
    // Files in other languages return null, so no pass is created for them.
    if (file instanceof SwiftFile) {
      return new SwiftSoftKeywordHighlighter((SwiftFile)file, editor.getDocument());
    }
    return null;
  }
}
