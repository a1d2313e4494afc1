// Stand-in for the IDE platform: a highlighting pass over a document (information collected, then applied).
package com.intellij.codeHighlighting;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

public abstract class TextEditorHighlightingPass implements HighlightingPass {
  public static final TextEditorHighlightingPass[] EMPTY_ARRAY = new TextEditorHighlightingPass[0];

  protected final Project myProject;
  protected final Document myDocument;
  protected final boolean myRunIntentionPassAfter;
  private int myId;
  private EditorColorsScheme myColorsScheme;

  protected TextEditorHighlightingPass(Project project, Document document, boolean runIntentionPassAfter) {
    myProject = project;
    myDocument = document;
    myRunIntentionPassAfter = runIntentionPassAfter;
  }

  protected TextEditorHighlightingPass(Project project, Document document) {
    this(project, document, true);
  }

  /**
   * Both entry points call straight through to their step; the platform's pass first checks that
   * its document has not changed since the pass was made and otherwise skips the step.
   */
  @Override
  public final void collectInformation(ProgressIndicator progress) {
    doCollectInformation(progress);
  }

  @Override
  public final void applyInformationToEditor() {
    doApplyInformationToEditor();
  }

  public abstract void doCollectInformation(ProgressIndicator progress);

  public abstract void doApplyInformationToEditor();

  public final int getId() { return myId; }
  public final void setId(int id) { myId = id; }
  public Document getDocument() { return myDocument; }
  public EditorColorsScheme getColorsScheme() { return myColorsScheme; }
  public void setColorsScheme(EditorColorsScheme scheme) { myColorsScheme = scheme; }
  public boolean isRunIntentionPassAfter() { return myRunIntentionPassAfter; }
}
