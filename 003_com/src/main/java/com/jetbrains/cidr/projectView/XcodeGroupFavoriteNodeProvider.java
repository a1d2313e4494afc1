/*
 * Lets Xcode references be stored as favorites. A favorite is created from the group selected in
 * the data context and saved under the reference's PbxId string as its url. It is restored by
 * searching every project known to XcodeMetaData for that id. File containment is delegated to
 * XcodeViewNode.isUnder using the project given at construction.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.ide.favoritesTreeView.FavoriteNodeProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.AppCodeDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeGroupFavoriteNodeProvider extends FavoriteNodeProvider {

  /**
   * Used only by elementContainsFile; the other methods take their project from the data context
   * or from a parameter.
   */
  private final Project myProject;

  public XcodeGroupFavoriteNodeProvider(Project project) {
    myProject = project;
  }

  @Override
  public Collection<AbstractTreeNode<?>> getFavoriteNodes(DataContext context, @NotNull ViewSettings viewSettings) {

    Project project = CommonDataKeys.PROJECT.getData(context);
    // Returns null rather than an empty collection, both here and when no group is selected.
    if (project == null) return null;

    PBXGroup selectedGroup = AppCodeDataKeys.SELECTED_GROUP.getData(context);

    if (selectedGroup != null) {
      // A single node is produced, so its index is 0.
      AbstractTreeNode node = new XcodeViewNode(project, selectedGroup, viewSettings, 0);
      return Collections.singletonList(node);
    }

    return null;
  }

  @Override
  public boolean elementContainsFile(Object element, VirtualFile vFile) {
    if (element instanceof PBXReference) {
      // Only PBXReference elements can contain files; any other object answers false.
      return XcodeViewNode.isUnder((PBXReference)element, vFile, myProject);
    }
    return false;
  }

  @Override
  public int getElementWeight(Object element, boolean isSortByType) {
    return 0;
  }

  @Nullable
  @Override
  public String getElementLocation(Object element) {
    return null;
  }

  @Override
  public boolean isInvalidElement(Object element) {
    return false;
  }

  @NotNull
  @Override
  public String getFavoriteTypeId() {
    // Identifies favorites created by this provider, paired with the id-string url from
    // getElementUrl.
    return "Xcode.pbxref";
  }

  @Nullable
  @Override
  public String getElementUrl(Object element) {
    if (element instanceof PBXReference) {
      // The url is the PbxId in string form, which createPathFromUrl parses back with
      // PbxId.fromString.
      return ((PBXReference)element).getId().asString();
    }
    return null;
  }

  @Nullable
  @Override
  public String getElementModuleName(Object element) {
    return null;
  }

  @Nullable
  @Override
  public Object[] createPathFromUrl(Project project, String url, String moduleName) {
    XcodeMetaData meta = XcodeMetaData.getInstance(project);

    // Projects are searched in order, and the first lookup that yields a PBXReference wins.
    // Objects of other types are skipped, and null means no project holds the id.
    for (PBXProjectFile eachProject : meta.getAllProjects()) {
      PBXObject found = eachProject.findById(PbxId.fromString(url));
      if (found instanceof PBXReference) {
        return new Object[]{found};
      }
    }

    return null;
  }
}
