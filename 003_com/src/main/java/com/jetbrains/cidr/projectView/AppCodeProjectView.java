/*
 * Supplies a project-view pane for workspaces built on the Xcode project model and Swift packages.
 * It rebuilds its whole tree whenever structural Xcode model events, build completion,
 * resolve-configuration changes or asset catalog PSI edits arrive. The tree is rooted in an
 * AppCodeDelegatingProjectRootNode. Selected nodes are mapped back to model objects: PBX
 * references, image specs and grouped images. PSI elements, data-key answers (project file, group,
 * delete provider) and selected directories come from those objects first, and only fall back to
 * the base pane when none applies.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.icons.AllIcons;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.SelectInTarget;
import com.intellij.ide.impl.ProjectViewSelectInPaneTarget;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase;
import com.intellij.ide.projectView.impl.ProjectTreeStructure;
import com.intellij.ide.projectView.impl.ProjectViewPane;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.tree.TreeUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.AppCodeDataKeys;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener;
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XcodeProjectEvent;
import com.jetbrains.cidr.xcode.model.XcodeProjectListener;
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers;
import com.jetbrains.cidr.xcode.model.xcassets.AssetCatalogSupport;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetEntry;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;
import com.jetbrains.cidr.xcode.model.xcassets.psi.ImageSetPsiElement;
import com.jetbrains.cidr.xcode.model.xcassets.psi.ImageSpecPsiElement;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeProjectView extends ProjectViewPane {
  /**
   * When PlatformUtils.isAppCode() is true the id is "ProjectPane", otherwise it is
   * "AppCodeProjectPane"; getId returns this value and createStructure passes it on.
   */
  @NonNls public static final String ID = (PlatformUtils.isAppCode() ? "" : "AppCode") + "ProjectPane";
  /**
   * A single provider instance is shared and handed out for every deletable selection that
   * getSlowDataFromSelection recognizes.
   */
  private final DeleteProvider myDeleteProvider = new XcodeDeleteElementProvider();

  public AppCodeProjectView(final Project project) {
    super(project);

    // Both message-bus connections use this pane as their disposable parent, so the subscriptions
    // end when the pane is disposed.
    XcodeProjectTrackers.subscribe(project.getMessageBus().connect(this), new XcodeProjectListener() {
      @Override
      public void workspaceChanged(@NotNull final XcodeProjectEvent event) {
        // Only structural changes trigger a rebuild; an event with none of these five flags set
        // leaves the tree untouched.
        if (event.getProjectsChanged() ||
            event.getTargetsChanged() ||
            event.getReferencesChanged() ||
            event.getBuildFilesChanged() ||
            event.getBuildSettingsChanged()) {
          queueUpdate();
        }
      }

      @Override
      public void buildFinished() {
        queueUpdate();
      }
    });

    project.getMessageBus().connect(this).subscribe(OCWorkspaceListener.TOPIC, new OCWorkspaceListener() {
      @Override
      public void selectedResolveConfigurationChanged() {
        queueUpdate();
      }
    });

    // The asset catalog listener is registered only when catalogs are supported, and passing this
    // ties its lifetime to the pane.
    if (AssetCatalogSupport.isSupported()) {
      PsiManager.getInstance(project).addPsiTreeChangeListener(AssetCatalogSupport.changeListener(() -> queueUpdate()), this);
    }
  }

  @NotNull
  @Override
  public JComponent createComponent() {
    final JComponent result = super.createComponent();
    ((Tree)getTree()).getEmptyText().setText(AppCodeBundle.message("project.view.no.projects.in.workspace"));
    return result;
  }

  @Override
  public boolean supportsShowLibraryContents() {
    // Don't show "external libraries" root for Xcode projects
    // Don't show external libraries root if project contains Swift Package dependencies
    return !XcodeMetaData.isXcodeProject(myProject) && !SwiftPackageManagerWorkspace.getInstance(myProject).hasSwiftPackageProject();
  }

  @NotNull
  @Override
  public String getTitle() {
    return super.getTitle();
  }

  @NotNull
  @NonNls
  public String getId() {
    return ID;
  }

  @NotNull
  public Icon getIcon() {
    return AllIcons.Nodes.IdeaProject;
  }

  @Override
  public int getWeight() {
    return -100;
  }

  @Override
  public boolean supportsManualOrder() {
    // The manual-ordering option is offered only when XcodeMetaData reports an Xcode project.
    return XcodeMetaData.isXcodeProject(myProject);
  }

  @Override
  protected @NotNull String getManualOrderOptionText() {
    return AppCodeBundle.message("action.xcode.order");
  }

  @Override
  protected void queueUpdate() {
    // Every update request, from any of the listeners above, rebuilds the tree from its root
    // rather than refreshing a single subtree.
    updateFromRoot(true);
  }

  @NotNull
  @Override
  protected ProjectAbstractTreeStructureBase createStructure() {
    // Everything in the standard tree structure is kept except the root node.
    return new ProjectTreeStructure(myProject, getId()) {
      @Override
        protected AbstractTreeNode createRoot(@NotNull final Project project, @NotNull final ViewSettings settings) {
          return new AppCodeDelegatingProjectRootNode(project, settings);
        }
    };
  }

  @NotNull
  @Override
  public SelectInTarget createSelectInTarget() {
    return new ProjectViewSelectInPaneTarget(myProject, this, true);
  }

  @Override
  @NotNull
  public List<PsiElement> getElementsFromNode(@Nullable Object node) {
    // Values are resolved through getValueFromNode, so a grouped-images node yields an Object[],
    // which matches neither branch below and goes to the base implementation.
    final Object o = getValueFromNode(node);
    if (o instanceof PBXReference) {
      // If findPsiElement returns null, the result is an empty list rather than a list holding
      // null.
      return ContainerUtil.createMaybeSingletonList(((PBXReference)o).findPsiElement());
    }
    if (o instanceof ImageSpec) {
      // A new ImageSpecPsiElement wrapper is created on every call.
      return Collections.singletonList(new ImageSpecPsiElement((ImageSpec)o, myProject));
    }
    return super.getElementsFromNode(node);
  }

  @Override
  @Nullable
  public Object getValueFromNode(@Nullable final Object node) {
    // The node may be a Swing tree node; TreeUtil extracts its AbstractTreeNode, and if none is
    // found the base lookup is used.
    final AbstractTreeNode treeNode = TreeUtil.getAbstractTreeNode(node);
    if (treeNode != null) {
      // Because projectElementMode is false here, the XcodeProjectNode branch is never taken from
      // this call, so only grouped-images nodes are special-cased.
      final Object answer = exhumeElementFromNode(treeNode, false);
      if (answer != null) return answer;
    }
    return super.getValueFromNode(node);
  }

  /**
   * For a grouped-images node, returns its children's values as an array, skipping null values;
   * three children with one null value give a 2-element array, and all-null children give null. In
   * project-element mode, returns an XcodeProjectNode's non-null project reference. Every other
   * case returns null.
   */
  private static Object exhumeElementFromNode(final AbstractTreeNode userObject, boolean projectElementMode) {
    if (userObject instanceof GroupedImagesNode) {
      final ArrayList<Object> answer = new ArrayList<>();
      final Collection<XcodeViewNode> children = ((GroupedImagesNode)userObject).getChildren();
      for (final XcodeViewNode referenceNode : children) {
        final Object o = referenceNode.getValue();
        if (o != null) answer.add(o);
      }
      if (!answer.isEmpty())
        return answer.toArray();
    } else if (projectElementMode && userObject instanceof XcodeProjectNode) {
      PBXReference ref = ((XcodeProjectNode)userObject).getProjectReference();
      if (ref != null) {
        return ref;
      }
    }
    return null;
  }

  @Override
  @Nullable
  protected Object getSlowDataFromSelection(@Nullable final Object @NotNull [] selectedUserObjects,
                                            @Nullable final Object @Nullable [] singleSelectedPathUserObjects,
                                            @NotNull final String dataId) {
    // Scans the objects of the single selected path in order and returns the first PBXProjectFile,
    // or the file owning the first PBXObject, whichever comes first; returns null when there is no
    // single path.
    if (AppCodeDataKeys.PROJECT_FILE.is(dataId)) {
      if (singleSelectedPathUserObjects != null) {
        for (Object each : singleSelectedPathUserObjects) {
          if (each instanceof PBXProjectFile) return each;
          if (each instanceof PBXObject) return ((PBXObject)each).getFile();
        }
      }
      return null;
    }
    if (AppCodeDataKeys.CONTEXT_GROUP.is(dataId) || AppCodeDataKeys.SELECTED_GROUP.is(dataId)) {
      // Only a single selection is considered; with several nodes selected the reference is null
      // and the request falls through to the base pane.
      final Object reference = selectedUserObjects.length != 1 ? null : getValueFromNode(selectedUserObjects[0]);
      if (reference instanceof PBXGroup) {
        return reference;
      }
      else if (reference instanceof PBXReference && AppCodeDataKeys.CONTEXT_GROUP.is(dataId)) {
        PBXGroup parent = ((PBXReference)reference).getParent();
        if (parent != null) {
          return parent;
        }
      }
    }
    else if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.is(dataId) && XcodeMetaData.isXcodeProject(myProject)) {
      final Object selectedElement = selectedUserObjects.length != 1 ? null : getValueFromNode(selectedUserObjects[0]);

      // For a scratch file this returns null outright instead of falling through to the base
      // pane's provider.
      if (selectedElement instanceof PsiFile && ScratchUtil.isScratch(((PsiFile)selectedElement).getVirtualFile())) {
        return null;
      }
      if (selectedElement instanceof PBXObject ||
          selectedElement instanceof ImageSetPsiElement ||
          selectedElement instanceof ImageSetEntry) {
        return myDeleteProvider;
      }
      else if (selectedElement instanceof PsiFileSystemItem &&
               OCRootsSynchronizer.getInstance(myProject).isFromCidrModule(((PsiFileSystemItem)selectedElement).getVirtualFile())) {
        return myDeleteProvider;
      }
    }
    return super.getSlowDataFromSelection(selectedUserObjects, singleSelectedPathUserObjects, dataId);
  }

  @Override
  @NotNull
  public PsiDirectory[] getSelectedDirectories() {
    PsiDirectory[] directories = super.getSelectedDirectories();
    // Directories found by the base pane take precedence; the PSI-based mapping below runs only
    // when it finds none.
    if (directories.length > 0) return directories;

    // Each selected element is mapped to one directory: a group to its directory, a directory to
    // itself, anything else to its file's directory. Duplicates are kept, so two files in one
    // folder yield that folder twice.
    PsiElement[] elements = getSelectedPSIElements();
    List<PsiDirectory> result = new ArrayList<>();
    for (PsiElement element : elements) {
      if (element instanceof PbxGroupPsiElement) {
        PsiDirectory dir = ((PbxGroupPsiElement)element).getDirectoryPsiElement();
        if (dir != null) result.add(dir);
      }
      else if (element instanceof PsiDirectory) {
        result.add(((PsiDirectory)element));
      }
      else {
        PsiFile file = element.getContainingFile();
        if (file != null) {
          PsiDirectory dir = file.getContainingDirectory();
          if (dir != null) result.add(dir);
        }
      }
    }
    return result.toArray(PsiDirectory.EMPTY_ARRAY);
  }
}
