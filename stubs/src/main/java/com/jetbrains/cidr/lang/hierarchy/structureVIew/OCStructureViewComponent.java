// Stand-in for the C-family engine: the shown structure view of a C-family or Swift file (no UI here, it holds the model).
package com.jetbrains.cidr.lang.hierarchy.structureVIew;

import com.intellij.ide.structureView.StructureView;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class OCStructureViewComponent implements StructureView, Disposable {
  private final StructureViewModel myModel;

  public OCStructureViewComponent(FileEditor editor, StructureViewModel model, Project project, boolean showRootNode) {
    myModel = model;
  }

  @Override
  public JComponent getComponent() {
    return new JPanel();
  }

  @Override
  public StructureViewModel getTreeModel() {
    return myModel;
  }

  @Override
  public void dispose() {
  }
}
