/*
 * Defines a project view pane with its own id and a title from the AppCode bundle, while reusing
 * the standard pane's icon and tree structure. createStructure builds an inner structure bound to
 * this pane, and select-in requests target this pane.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.SelectInTarget;
import com.intellij.ide.impl.ProjectViewSelectInPaneTarget;
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase;
import com.intellij.ide.projectView.impl.ProjectViewPane;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.AppCodeBundle;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class XcodeFilesView extends ProjectViewPane {
  /**
   * Returned by getId to identify this pane among the other panes.
   */
  public static final String ID = "Cidr.FilesView";

  public XcodeFilesView(Project project) {
    super(project);
  }

  @NotNull
  @Override
  public String getTitle() {
    return AppCodeBundle.message("xcode.projectView.files");
  }


  @NotNull
  @Override
  public Icon getIcon() {
    return super.getIcon();
  }

  @NotNull
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public int getWeight() {
    // Decides where this pane sorts relative to the other project view panes.
    return -99;
  }

  @NotNull
  @Override
  public SelectInTarget createSelectInTarget() {
    return new ProjectViewSelectInPaneTarget(myProject, this, true);
  }

  @NotNull
  @Override
  protected ProjectAbstractTreeStructureBase createStructure() {
    return new XcodeFilesPaneTreeStructure();
  }

  /**
   * This is an inner class so it can pass the enclosing pane to the superclass. Its private
   * constructor means only createStructure builds it.
   */
  public class XcodeFilesPaneTreeStructure extends ProjectViewPaneTreeStructure {
    private XcodeFilesPaneTreeStructure() {
      super(XcodeFilesView.this);
    }
  }
}
