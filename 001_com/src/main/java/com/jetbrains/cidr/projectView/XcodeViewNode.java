/*
 * Tree node for Xcode workspace and project model objects: workspace items and groups, variant
 * groups, framework references, asset catalogs and folder references. getChildren dispatches on
 * the type of the wrapped value and builds child nodes of several kinds, giving model-derived
 * children their position among siblings as a manual-order key. Navigation, selection and file
 * status all resolve through a PSI element or virtual file derived from the value. Sorting
 * combines the weight constants with the file extension. Equality for PBX values is by owning
 * project file and object id rather than by object identity.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ProjectViewImpl;
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.util.Function;
import com.intellij.util.containers.ComparatorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;
import com.jetbrains.cidr.projectView.xcassets.ImageSetNode;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XCWorkspaceGroupItem;
import com.jetbrains.cidr.xcode.model.XCWorkspaceItem;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.xcassets.AssetCatalogSupport;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSet;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.objc.workspace.headerRoots.AppleFramework;

import gnu.trove.THashSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeViewNode extends ProjectViewNode<Object> implements XcodeNode {

  /**
   * Weights returned by getWeight rank groups 2, wrapper folder references 3, other folder
   * references 4 and everything else 5.
   */
  protected static final int PROJECT_WEIGHT = 1;
  protected static final int GROUP_WEIGHT = 2;
  protected static final int WRAPPER_FOLDER_REFERENCE_WEIGHT = 3;
  protected static final int REGULAR_FOLDER_REFERENCE_WEIGHT = 4;
  protected static final int FILE_WEIGHT = 5;

  /**
   * Position among siblings as assigned by the parent's getChildren; the three-argument
   * constructor uses 0.
   */
  private int manualOrder;

  private enum FolderReferenceType {FOLDER, WRAPPER}

  public XcodeViewNode(Project project, Object value, ViewSettings viewSettings) {
    this(project, value, viewSettings, 0);
  }

  public XcodeViewNode(Project project, Object value, ViewSettings viewSettings, int manualOrder) {
    super(project, value, viewSettings);
    this.manualOrder = manualOrder;
  }

  /**
   * First walks up the ancestors and refuses the file if any ancestor wraps an equal value. This
   * stops a node that repeats a value further up the chain from matching, then checks the model
   * reference chain and finally framework headers.
   */
  @Override
  public boolean contains(@NotNull VirtualFile file) {
    Object value = getValue();
    for (AbstractTreeNode node = getParent(); node != null; node = node.getParent()) {
      if (ComparatorUtil.equalsNullable(node.getValue(), value)) return false;
    }
    if (value instanceof PBXReference && isUnder((PBXReference)value, file, myProject)) {
      return true;
    }
    return XcodeDirectoryView.containsFrameworkForHeader(this, file);
  }

  /**
   * Depth-first search upward from every reference to the file. It follows parent groups, and when
   * a reference has no parent group, it follows the references in projects that reference its
   * project file. The visited set is shared across all starting references, so each reference is
   * examined at most once and cycles between projects end. Matching is by identity: a file in
   * group G, under root group R of project P, linked from group H in project Q, matches any of G,
   * R, the linking reference or H.
   */
  public static boolean isUnder(PBXReference value, VirtualFile file, Project project) {
    XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    Set<PBXReference> visited = new THashSet<PBXReference>();
    for (PBXReference ref : metaData.findAllReferences(file)) {
      Stack<PBXReference> stack = new Stack<PBXReference>();
      // A starting reference already reached from an earlier one is skipped, leaving this stack
      // empty.
      if (visited.add(ref)) {
        stack.push(ref);
      }
      while (!stack.isEmpty()) {
        PBXReference r = stack.pop();
        if (r == value) return true;
        PBXGroup parent = r.getParent();
        if (parent != null) {
          if (visited.add(parent)) {
            stack.push(parent);
          }
        }
        else {
          for (PBXReference parentRef : metaData.findReferencingProjects(r.getFile()).values()) {
            if (visited.add(parentRef)) {
              stack.push(parentRef);
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Project items become project nodes for the project found for the item's file; group items stay
   * plain view nodes.
   */
  @NotNull
  public static AbstractTreeNode create(@NotNull Project project, @NotNull XCWorkspaceItem workspaceItem, ViewSettings settings,
                                        int manualOrder) {
    return workspaceItem.isProject()
           ? XcodeProjectNode.create(project, XcodeMetaData.getInstance(project).findProject(workspaceItem.findVirtualFile()),
                                     settings, null, workspaceItem, manualOrder)
           : new XcodeViewNode(project, workspaceItem, settings, manualOrder);
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode> getChildren() {
    final Object value = getValue();

    if (value instanceof XCWorkspaceGroupItem) {
      final List<XCWorkspaceItem> children = ((XCWorkspaceGroupItem)value).getChildren();
      final List<AbstractTreeNode> nodes = new ArrayList<AbstractTreeNode>(children.size());
      int index = 0;
      for (XCWorkspaceItem child : children) {
        nodes.add(XcodeViewNode.create(myProject, child, getSettings(), index++));
      }
      return nodes;
    }

    else if (value instanceof PBXReference) {
      PBXReference reference = (PBXReference)value;

      // Variant children get nodes only when there are more than one. With zero or one variant
      // this branch adds nothing and the method falls through to the empty list, because the later
      // branches are else-ifs.
      if (reference instanceof PBXCompositeGroup) {
        final List<? extends PBXReference> variantGroups = ((PBXCompositeGroup)reference).getChildren();
        if (variantGroups.size() > 1) {
          List<AbstractTreeNode> nodes = new ArrayList<AbstractTreeNode>(variantGroups.size());
          int index = 0;
          for (PBXReference variantGroup : variantGroups) {
            // Each variant shows the file name of its resolved path, such as Main.storyboard, and
            // puts the reference's display name in the location string.
            nodes.add(new XcodeViewNode(myProject, variantGroup, getSettings(), index++) {
              protected void update(PresentationData presentation) {
                super.update(presentation);
                PBXReference reference = (PBXReference)getValue();
                String resolvedPath = reference.resolvePath();
                presentation.setPresentableText(new File(resolvedPath).getName());
                presentation.setLocationString(reference.getDisplayName());
              }
            });
          }
          return nodes;
        }
      }

      else if (reference instanceof PBXGroup) {
        final List<? extends PBXReference> children = ((PBXGroup)reference).getChildren();
        final List<AbstractTreeNode> nodes = new ArrayList<AbstractTreeNode>(children.size());
        int index = 0;
        for (PBXReference child : children) {
          // A child that links another project becomes a project node that carries the linking
          // reference.
          if (child.isLinkedProject()) {
            nodes.add(XcodeProjectNode.create(myProject, child.getLinkedProject(), getSettings(), child, null, index++));
          }
          else {
            nodes.add(new XcodeViewNode(myProject, child, getSettings(), index++));
          }
        }
        return nodes;
      }

      else if (reference.isFramework()) {
        final VirtualFile frameworkFile = reference.findFile();
        if (frameworkFile != null) {
          List<PsiDirectory> headersDirs = new ArrayList<PsiDirectory>();
          PsiManager psiManager = PsiManager.getInstance(myProject);
          for (String headerDirName : AppleFramework.HEADERS_DIR_NAMES) {
            VirtualFile dir = frameworkFile.findChild(headerDirName);
            if (dir != null && dir.isDirectory()) {
              PsiDirectory psiDirectory = psiManager.findDirectory(dir);
              if (psiDirectory != null) {
                headersDirs.add(psiDirectory);
              }
            }
          }

          List<AbstractTreeNode> result = new ArrayList<AbstractTreeNode>(headersDirs.size());
          for (PsiDirectory dir : headersDirs) {
            result.add(new XcodeFrameworkHeadersNode(myProject, dir, getSettings()));
          }
          return result;
        }
      }

      else if (reference.isAssetCatalog(true)) {
        // assetCatalogChildren requires a non-null project.
        LOG.assertTrue(myProject != null);
        return assetCatalogChildren(reference, myProject);
      }

      else if (resolveFolderType(reference) != null) {
        VirtualFile file = reference.findFile();
        if (file != null) {
          VirtualFile[] children = file.getChildren();
          PsiManager psiManager = PsiManager.getInstance(myProject);
          List<AbstractTreeNode> nodes = new ArrayList<AbstractTreeNode>(children.length);
          for (VirtualFile child : children) {
            if (child.isDirectory()) {
              PsiDirectory psiDirectory = psiManager.findDirectory(child);
              if (psiDirectory != null) {
                nodes.add(new PsiDirectoryNode(myProject, psiDirectory, getSettings()));
              }
            }
            else {
              PsiFile psiFile = psiManager.findFile(child);
              if (psiFile != null) {
                nodes.add(new PsiFileNode(myProject, psiFile, getSettings()));
              }
            }
          }
          return nodes;
        }
      }
    }

    return Collections.emptyList();
  }

  @NotNull
  private static List<? extends AbstractTreeNode> assetCatalogChildren(@NotNull final PBXReference catalogRef, @NotNull final Project project) {
    // One ImageSetNode per image set, in the order AssetCatalogSupport returns them.
    return ContainerUtil.map(AssetCatalogSupport.getSets(catalogRef, project), new Function<ImageSet, AbstractTreeNode>() {
      @Override
      public AbstractTreeNode fun(ImageSet imageSet) {
        return new ImageSetNode(project, imageSet);
      }
    });
  }

  @Override
  public FileStatus getFileStatus() {
    VirtualFile file = getVirtualFile();
    // Values with no virtual file, such as pure groups, report NOT_CHANGED.
    return file == null ? FileStatus.NOT_CHANGED : FileStatusManager.getInstance(getProject()).getStatus(file);
  }

  protected void update(PresentationData presentation) {
    XcodeProjectItemPresenter.getPresentation(myProject, presentation, getValue());
  }

  public VirtualFile getVirtualFile() {
    Object value = getValue();
    return value == null ? null : XcodeProjectItemPresenter.getVirtualFile(value);
  }

  @Nullable
  public NavigationItem getNavigationItem() {
    PsiElement e = getPsiElement();
    if (e instanceof PsiDirectory) {
      final PsiDirectory psiDirectory = (PsiDirectory)e;

      final VirtualFile virtualFile = psiDirectory.getVirtualFile();
      if (Foundation.isPackageAtPath(virtualFile.getPath())) {
        return new PackageNavigationItem(psiDirectory);
      }
    }

    return e instanceof NavigationItem ? (NavigationItem)e : null;
  }

  @Nullable
  private PsiElement getPsiElement() {
    final Object value = getValue();
    if (value instanceof PBXReference) {
      return ((PBXReference)value).findPsiElement();
    }

    final VirtualFile file = getVirtualFile();
    if (file == null) return null;
    final PsiManager psiManager = PsiManager.getInstance(myProject);
    return file.isDirectory() ? psiManager.findDirectory(file) : psiManager.findFile(file);
  }

  public boolean canRepresent(Object element) {
    // Lets the tree select this node for the PSI element it resolves to.
    return Comparing.equal(getPsiElement(), element);
  }

  /**
   * With focus requested, it first tries to activate an editor for a non-directory element. If
   * that did not happen, or focus was not requested, it falls back to the navigation item.
   */
  public void navigate(boolean requestFocus) {
    if (canNavigate()) {
      boolean navigated = false;
      if (requestFocus) {
        PsiElement e = getPsiElement();
        if (e != null && !(e instanceof PsiDirectory)) {
          navigated = NavigationUtil.activateFileWithPsiElement(e);
        }
      }
      if (!navigated) {
        NavigationItem navigationItem = getNavigationItem();
        if (navigationItem != null) {
          navigationItem.navigate(requestFocus);
        }
      }
    }
  }

  /**
   * Fallback order is the presentable name, then a non-null reference name, then the workspace
   * item name, then the default string.
   */
  public String toString() {
    String name = getName();
    if (name != null) return name;

    final Object value = getValue();
    if (value instanceof PBXReference) {
      String refName = ((PBXReference)value).getName();
      if (refName != null) return refName;
    }
    else if (value instanceof XCWorkspaceItem) {
      return ((XCWorkspaceItem)value).getName();
    }

    return super.toString();
  }

  public boolean canNavigate() {
    NavigationItem navigationItem = getNavigationItem();
    return navigationItem != null && navigationItem.canNavigate();
  }

  public boolean canNavigateToSource() {
    NavigationItem navigationItem = getNavigationItem();
    return navigationItem != null && navigationItem.canNavigateToSource();
  }

  /**
   * Uses the folders-on-top setting and never separates wrapper folders, so both kinds of folder
   * reference get 4 here.
   */
  public final int getWeight() {
    return getWeight(isFoldersOnTop(), false);
  }

  /**
   * With foldersOnTop true, a group gives 2, a wrapper folder reference gives 3 when
   * wrapFoldersOnTop is true and 4 otherwise, and other folder references give 4. Everything else,
   * and every node when foldersOnTop is false, gives 5.
   */
  protected int getWeight(boolean foldersOnTop, boolean wrapFoldersOnTop) {
    if (foldersOnTop) {
      if (isGroup()) return GROUP_WEIGHT;
      FolderReferenceType frType = getFolderType();
      if (frType != null) {
        if (wrapFoldersOnTop && frType == FolderReferenceType.WRAPPER) return WRAPPER_FOLDER_REFERENCE_WEIGHT;
        return REGULAR_FOLDER_REFERENCE_WEIGHT;
      }
    }
    return FILE_WEIGHT;
  }

  /**
   * False when the project view is not a ProjectViewImpl.
   */
  protected boolean isFoldersOnTop() {
    ProjectView projectView = ProjectView.getInstance(myProject);
    return projectView instanceof ProjectViewImpl && ((ProjectViewImpl)projectView).isFoldersAlwaysOnTop();
  }

  public int getTypeSortWeight(final boolean sortByType) {
    // Always treats folders as on top; sortByType only decides whether wrapper folders rank ahead
    // of plain ones.
    return getWeight(true, sortByType);
  }

  @Nullable
  public Comparable getTypeSortKey() {
    // The weight is negated, so under ascending comparison files (-5) come before folder
    // references (-4, -3) and groups (-2); the extension breaks ties.
    return new MyTypeComparator(getExtension(), getWeight(true, true) * -1);
  }

  private static class MyTypeComparator implements Comparable {
    private final int weight;
    @Nullable
    PsiFileNode.ExtensionSortKey myExtensionSortKey;
    public MyTypeComparator(@Nullable String extension, int weight) {
      this.weight = weight;
      if (extension != null) {
        myExtensionSortKey = new PsiFileNode.ExtensionSortKey(extension);
      }
    }

    @Override
    public int compareTo(Object o) {
      // Any other kind of object, or null, compares as equal.
      if (o == null || getClass() != o.getClass()) return 0;
      MyTypeComparator otherTypeComparator = (MyTypeComparator) o;
      int c = Comparing.compare(weight, otherTypeComparator.weight);
      if (c != 0) return c;
      return Comparing.compare(myExtensionSortKey, otherTypeComparator.myExtensionSortKey);
    }
  }

  @Nullable
  protected String getExtension() {
    // Prefers the default extension of the file's type, then the extension of the node name. Blank
    // results become null, so a name "Info.plist" with no file gives "plist".
    String ext = null;

    final VirtualFile file = getVirtualFile();
    if (file != null) {
      ext = StringUtil.nullize(file.getFileType().getDefaultExtension(), true);
    }

    if (ext == null) {
      final String name = getName();
      ext = name == null ? null : StringUtil.nullize(FileUtilRt.getExtension(name), true);
    }
    return ext;
  }

  /**
   * Variant (composite) groups are not counted as groups, so they do not get GROUP_WEIGHT.
   */
  private boolean isGroup() {
    Object value = getValue();
    return value instanceof PBXGroup && !(value instanceof PBXCompositeGroup) ||
           value instanceof XCWorkspaceGroupItem;
  }

  @Nullable
  private FolderReferenceType getFolderType() {
    Object value = getValue();
    return value instanceof PBXReference ? resolveFolderType((PBXReference)value) : null;
  }

  @Nullable
  private static FolderReferenceType resolveFolderType(@NotNull PBXReference value) {
    AppleFileType fileType = value.getFileType();
    return fileType == null ? null : fileType.isWrapperFolder() ? FolderReferenceType.WRAPPER :
                                     fileType.isFolder() ? FolderReferenceType.FOLDER : null;
  }

  @Override
  public boolean canHaveChildrenMatching(Condition<PsiFile> condition) {
    VirtualFile file = getVirtualFile();
    // Nodes backed by a plain file report no matching children; directories and nodes without a
    // file defer to the base class.
    if (file != null && !file.isDirectory()) return false;
    return super.canHaveChildrenMatching(condition);
  }

  @Override
  public Comparable getManualOrderKey() {
    return manualOrder;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Object value1 = getValue(), value2 = ((XcodeViewNode)o).getValue();
    if (value1 instanceof PBXObject && value2 instanceof PBXObject) {
      PBXObject obj1 = (PBXObject)value1, obj2 = (PBXObject)value2;
      return obj1.getFile() == obj2.getFile() && PbxId.COMPARATOR.compare(obj1.getId(), obj2.getId()) == 0;
    }
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    Object value = getValue();
    if (value instanceof PBXObject) {
      PBXObject obj = (PBXObject)value;
      return obj.getFile().hashCode()*31 + obj.getId().hashCode();
    }
    return super.hashCode();
  }
}
