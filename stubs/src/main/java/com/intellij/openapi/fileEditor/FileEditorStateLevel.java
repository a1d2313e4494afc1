// Stand-in for the IDE platform: how much of a file editor's state is saved.
package com.intellij.openapi.fileEditor;

public enum FileEditorStateLevel { FULL, UNDO, NAVIGATION }
