// Stand-in for the IDE platform: a structure view builder that shows the tree of its model.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;

public abstract class TreeBasedStructureViewBuilder implements StructureViewBuilder {
  public abstract StructureViewModel createStructureViewModel(Editor editor);

  public boolean isRootNodeShown() {
    return true;
  }

  @Override
  public StructureView createStructureView(FileEditor fileEditor, Project project) {
    StructureViewModel model = createStructureViewModel(null);
    return new StructureView() {
      @Override public javax.swing.JComponent getComponent() { return new javax.swing.JPanel(); }
      @Override public StructureViewModel getTreeModel() { return model; }
    };
  }
}
