// Stand-in for the IDE platform: the state before completion starts (dummy identifier, offsets map).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import java.util.HashMap;
import java.util.Map;

public class CompletionInitializationContext {
  public static final String DUMMY_IDENTIFIER = CompletionUtil.DUMMY_IDENTIFIER;
  public static final String DUMMY_IDENTIFIER_TRIMMED = CompletionUtil.DUMMY_IDENTIFIER_TRIMMED;
  public static final OffsetKey START_OFFSET = OffsetKey.create("startOffset");
  public static final OffsetKey SELECTION_END_OFFSET = OffsetKey.create("selectionEnd");
  public static final OffsetKey IDENTIFIER_END_OFFSET = OffsetKey.create("identifierEnd");

  private final Editor editor;
  private final PsiFile file;
  private final CompletionType completionType;
  private final int invocationCount;
  private String dummyIdentifier = DUMMY_IDENTIFIER;
  private final Map<OffsetKey, Integer> offsets = new HashMap<>();

  public CompletionInitializationContext(Editor editor, PsiFile file, CompletionType completionType, int invocationCount) {
    this.editor = editor;
    this.file = file;
    this.completionType = completionType;
    this.invocationCount = invocationCount;
    // All three offsets start at the caret here (0 with a null editor), while the platform takes
    // the start and end from the selection.
    int caret = editor == null ? 0 : editor.getCaretModel().getOffset();
    offsets.put(START_OFFSET, caret);
    offsets.put(SELECTION_END_OFFSET, caret);
    offsets.put(IDENTIFIER_END_OFFSET, caret);
  }

  public Editor getEditor() { return editor; }
  public PsiFile getFile() { return file; }
  public CompletionType getCompletionType() { return completionType; }
  public int getInvocationCount() { return invocationCount; }
  public com.intellij.openapi.project.Project getProject() { return file.getProject(); }
  public String getDummyIdentifier() { return dummyIdentifier; }
  public void setDummyIdentifier(String dummyIdentifier) { this.dummyIdentifier = dummyIdentifier; }
  public int getStartOffset() { return offsets.get(START_OFFSET); }
  public int getIdentifierEndOffset() { return offsets.get(IDENTIFIER_END_OFFSET); }
  public void setReplacementOffset(int offset) { offsets.put(IDENTIFIER_END_OFFSET, offset); }
  public void put(OffsetKey key, int offset) { offsets.put(key, offset); }

  public static final class OffsetKey {
    private final String name;

    private OffsetKey(String name) { this.name = name; }

    public static OffsetKey create(String name) { return new OffsetKey(name); }

    @Override public String toString() { return name; }
  }
}
