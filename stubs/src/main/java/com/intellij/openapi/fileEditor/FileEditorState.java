// Stand-in for the IDE platform: the saved state of a file editor.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
  boolean canBeMergedWith(FileEditorState otherState, FileEditorStateLevel level);
}
