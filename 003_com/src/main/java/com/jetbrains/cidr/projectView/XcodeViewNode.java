/*
 * Shows Xcode workspace and project model objects as project view tree nodes, and decides which
 * files each node contains. Each node wraps a workspace item, a PBX reference or group, or a
 * placeholder for a missing object. getChildren picks child nodes by the value's kind, handing
 * packages, linked projects, framework headers, asset catalogs and folder references to other node
 * types or to plain directory listings. contains and isUnder answer file-membership questions by
 * walking model parents and referencing projects. Sorting combines a per-sibling manual order
 * index with group and folder weights and extensions, and equality for PBX values uses the owning
 * project file and object id.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.CompoundProjectViewNodeDecorator;
import com.intellij.ide.projectView.impl.ProjectViewImpl;
import com.intellij.ide.projectView.impl.nodes.ProjectViewDirectoryHelper;
import com.intellij.ide.projectView.impl.nodes.PsiFileNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ComparatorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework;
import com.jetbrains.cidr.projectView.xcassets.ImageSetNode;
import com.jetbrains.cidr.swiftpm.ui.projectView.SwiftPackageNode;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.model.PBXCompositeGroup;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XCWorkspaceGroupItem;
import com.jetbrains.cidr.xcode.model.XCWorkspaceItem;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.xcassets.AssetCatalogSupport;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSet;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeViewNode extends ProjectViewNode<Object> implements XcodeNode {
  /**
   * Position among siblings, assigned by the parent while building children and returned as the
   * manual order key; it defaults to 0.
   */
  private final int myOrder;

  public XcodeViewNode(Project project, @Nullable Object pbxObject, ViewSettings viewSettings) {
    this(project, pbxObject, viewSettings, 0);
  }

  public XcodeViewNode(Project project, @Nullable Object pbxObject, ViewSettings viewSettings, int order) {
    // A null object is replaced by the ROOT sentinel so the stored value is never null;
    // getNullableValue turns the sentinel back into null.
    super(project, ObjectUtils.notNull(pbxObject, ROOT), viewSettings);
    myOrder = order;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    Object value = getNullableValue();

    // a node whose value already appears in an ancestor contains nothing
    for (AbstractTreeNode parent = getParent(); parent != null; parent = parent.getParent()) {
      // Values are compared with a null-tolerant equality check, so a model object that appears
      // again below itself stops the membership check instead of claiming the file a second time.
      if (ComparatorUtil.equalsNullable(parent.getValue(), value)) return false;
    }

    // A workspace group item claims every file, whatever its path.
    if (value instanceof XCWorkspaceGroupItem) return true;
    if (value instanceof PBXReference && isUnder((PBXReference)value, file, myProject)) return true;
    // case for a group with a framework which contains files for headers
    return containsFrameworkForHeader(this, file);
  }

  @Nullable
  Object getNullableValue() {
    // Maps the ROOT sentinel back to null, so callers can tell a placeholder node from a real
    // value.
    return ObjectUtils.nullizeByCondition(getValue(), o -> o == ROOT);
  }

  // placeholder value for nodes created without an object
  private static final Object ROOT = new Object();

  /**
   * Returns true when the file lies physically under ref inside a Swift package, or when some
   * model reference to the file reaches ref by climbing parents. On reaching a project root, the
   * walk jumps to the references that other projects hold to that project file.
   */
  public static boolean isUnder(@NotNull PBXReference ref, @NotNull VirtualFile file, @NotNull Project project) {
    // A disposed project has no usable services, so the check stops before any of them are asked.
    if (project.isDisposed()) {
      return false;
    }

    if (isUnderReferencedSwiftPackage(ref, file, project)) {
      return true;
    }
    XcodeMetaData meta = XcodeMetaData.getInstance(project);

    // Shared by every starting reference, so each reference is pushed at most once across the
    // whole search; this also ends cycles of projects that reference each other.
    Set<PBXReference> recursionGuard = new HashSet<>();

    List<PBXReference> refs = meta.findAllReferences(file);
    for (PBXReference reference : refs) {
      // walk upwards through parents and, at a project root, through the projects referencing it
      Stack<PBXReference> queue = new Stack<>();
      if (recursionGuard.add(reference)) {
        queue.push(reference);
      }

      while (!queue.isEmpty()) {
        PBXReference cur = queue.pop();

        // Identity comparison: only the very same model object counts as a match.
        if (cur == ref) return true;

        PBXReference next = cur.getParent();
        if (next != null) {
          if (recursionGuard.add(next)) {
            queue.push(next);
          }
        }
        else {
          // No parent means cur is a root of its project file, so the search goes on from every
          // reference to that file held by other projects.
          PBXProjectFile projectFile = cur.getFile();
          for (PBXReference projectRef : meta.findReferencingProjects(projectFile).values()) {
            if (recursionGuard.add(projectRef)) {
              queue.push(projectRef);
            }
          }
        }
      }
    }
    return false;
  }

  private static boolean isUnderReferencedSwiftPackage(@NotNull PBXReference ref, @NotNull VirtualFile file, @NotNull Project project) {
    VirtualFile refFile = ref.findFile();
    if (refFile == null) return false;

    SwiftPackageManagerWorkspace workspace = SwiftPackageManagerWorkspace.getInstance(project);
    // Both conditions must hold: the ancestor check is non-strict, so a file equal to refFile
    // counts, and the file must also belong to a Swift package.
    return VfsUtilCore.isAncestor(refFile, file, false) && workspace.isFileFromSwiftPackage(file);
  }

  @NotNull
  public static AbstractTreeNode<?> create(@NotNull Project project, @NotNull XCWorkspaceItem workspaceItem, ViewSettings settings, int order) {
    // Picks the node type: a Swift package node if the item's file is a package, a project node
    // for project items, and a plain view node otherwise, with order kept as the manual order key.
    VirtualFile file = workspaceItem.findVirtualFile();
    SwiftPackageNode swiftPackageNode = SwiftPackageNode.create(project, file, settings, order, false);
    if (swiftPackageNode != null) {
      return swiftPackageNode;
    }

    if (workspaceItem.isProject()) {
      var projectFile = XcodeMetaData.getInstance(project).findProject(file);
      return XcodeProjectNode.create(project, projectFile, settings, null, workspaceItem, order);
    }
    return new XcodeViewNode(project, workspaceItem, settings, order);
  }

  @Override
  @NotNull
  @SuppressWarnings({"unchecked"})
  public Collection<? extends AbstractTreeNode<?>> getChildren() {
    Object object = getValue();

    // Workspace group children keep their list order, and each one's index becomes its manual
    // order key.
    if (object instanceof XCWorkspaceGroupItem) {
      List<XCWorkspaceItem> children = ((XCWorkspaceGroupItem)object).getChildren();
      List<AbstractTreeNode<?>> result = new ArrayList<>(children.size());
      int index = 0;
      for (XCWorkspaceItem item : children) {
        result.add(create(myProject, item, getSettings(), index++));
      }
      return result;
    }
    else if (object instanceof XCWorkspaceItem) {
      var xcWorkspaceItem = (XCWorkspaceItem)object;
      File ioFile = xcWorkspaceItem.getFile();
      // No refresh is requested, so a file the virtual file system does not yet know yields null,
      // and the item then gets no children.
      VirtualFile dir = ioFile != null ? VfsUtil.findFileByIoFile(ioFile, false) : null;
      // Only a directory item gets children, listed as ordinary file and directory nodes; anything
      // else falls through to the empty list.
      if (dir != null && dir.isDirectory()) {
        return ProjectViewDirectoryHelper.getInstance(myProject).createFileAndDirectoryNodes(Arrays.asList(dir.getChildren()), getSettings());
      }
    }
    else if (object instanceof PBXReference) {
      PBXReference ref = (PBXReference)object;
      if (ref instanceof PBXCompositeGroup) {
        List<PBXReference> children = ((PBXCompositeGroup)ref).getChildren();
        if (children.size() > 1) { // only list children when there is more than one
          List<AbstractTreeNode<?>> result = new ArrayList<>(children.size());
          int index = 0;
          for (PBXReference child : children) {
            // Each child shows the last name of its resolved path, with the reference's display
            // name as the location string; for example a resolved path "/a/b/Foo.strings" shows
            // "Foo.strings". An unresolved path shows only the display name.
            result.add(new XcodeViewNode(myProject, child, getSettings(), index++) {
              @Override
              protected void update(@NotNull PresentationData presentation) {
                super.update(presentation);
                PBXReference ref = (PBXReference)getValue();
                String resolvedPath = ref.resolvePath();
                if (resolvedPath == null) {
                  presentation.setPresentableText(ref.getDisplayName());
                } else {
                  @NlsSafe
                  String shortName = new File(resolvedPath).getName();
                  presentation.setPresentableText(shortName);
                  presentation.setLocationString(ref.getDisplayName());
                }
              }
            });
          }
          return result;
        }
      }
      else if (ref instanceof PBXGroup) {
        List<PBXReference> children = ((PBXGroup)ref).getChildren();
        List<AbstractTreeNode<?>> answer = new ArrayList<>(children.size());
        int index = 0;
        for (PBXReference child : children) {
          // A linked project becomes a project node built from its linked project, with this child
          // as the referencing entry.
          if (child.isLinkedProject()) {
            answer.add(XcodeProjectNode.create(myProject, child.getLinkedProject(), getSettings(), child, null, index++));
          }
          else {
            // The current index is passed without incrementing and is advanced only when a package
            // node is really added, so added children always get consecutive indices; children
            // (linked, package, plain) get 0, 1, 2.
            SwiftPackageNode swiftPackageNode = SwiftPackageNode.create(myProject, child.findFile(), getSettings(), index, false);
            if (swiftPackageNode != null) {
              index++;
              answer.add(swiftPackageNode);
            }
            else {
              answer.add(new XcodeViewNode(myProject, child, getSettings(), index++));
            }
          }
        }
        return answer;
      }
      else if (ref.isFramework()) {
        VirtualFile file = ref.findFile();
        if (file != null) {
          List<PsiDirectory> directories = new ArrayList<>();
          PsiManager psiManager = PsiManager.getInstance(myProject);
          // Only the names in AppleFramework.HEADERS_DIR_NAMES that exist as directories and have
          // a PSI directory become children; a framework with no file falls through to the empty
          // list.
          for (String eachDir : AppleFramework.HEADERS_DIR_NAMES) {
            VirtualFile headers = file.findChild(eachDir);
            if (headers != null && headers.isDirectory()) {
              PsiDirectory directory = psiManager.findDirectory(headers);
              if (directory != null) {
                directories.add(directory);
              }
            }
          }
          List<AbstractTreeNode<?>> result = new ArrayList<>(directories.size());
          for (PsiDirectory headersDirectory : directories) {
            result.add(new XcodeFrameworkHeadersNode(myProject, headersDirectory, getSettings()));
          }
          return result;
        }
      } else if (AssetCatalogSupport.isSupported() && ref.isAssetCatalog()) {
        // Asset catalog children need a live project, so a missing one fails the assertion here.
        LOG.assertTrue(myProject != null);
        return assetCatalogChildren(ref, myProject);
      }
      else {
        // Plain and wrapper folder references both list the real directory contents on disk.
        FolderReferenceType folderRefType = getFolderReferenceType(ref);
        if (folderRefType != null) {
          VirtualFile file = ref.findFile();
          if (file != null) {
            List<VirtualFile> children = Arrays.asList(file.getChildren());
            return ProjectViewDirectoryHelper.getInstance(myProject).createFileAndDirectoryNodes(children, getSettings());
          }
        }
      }
    }
    return Collections.emptyList();
  }

  @NotNull
  private static List<? extends AbstractTreeNode<?>> assetCatalogChildren(@NotNull PBXReference catalogRef, @NotNull Project project) {
    List<? extends ImageSet> result = AssetCatalogSupport.getSets(catalogRef, project);

    // The cast is needed because getSets is typed with a wildcard of ImageSet.
    return ContainerUtil.map(result, imageSet -> new ImageSetNode(project, (ImageSet)imageSet));
  }

  @Override
  public FileStatus getFileStatus() {
    VirtualFile file = getVirtualFile();
    Project project = getProject();
    // With no file or no project, the node reports NOT_CHANGED instead of asking the status
    // manager.
    return file != null && project != null ? FileStatusManager.getInstance(project).getStatus(file) : FileStatus.NOT_CHANGED;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    // The presenter receives null for a placeholder node; project view decorators are applied
    // after the base presentation is set.
    XcodeProjectItemPresenter.getPresentation(myProject, presentation, getNullableValue());
    CompoundProjectViewNodeDecorator.get(myProject).decorate(this, presentation);
  }

  @Override
  public VirtualFile getVirtualFile() {
    Object value = getNullableValue();
    return value == null ? null : XcodeProjectItemPresenter.getVirtualFile(value);
  }

  @Nullable
  public String getObjectDisplayName() {
    Object object = getNullableValue();
    return object == null ? null : NameAndType.getNameAndType(object).getName();
  }

  @Nullable
  public NavigationItem getNavigationItem() {
    PsiElement element = extractPsiFromValue();
    if (element instanceof PsiDirectory) {
      PsiDirectory psiDirectory = (PsiDirectory)element;
      // A directory that the macOS Foundation API reports as a package is wrapped so that it
      // navigates as a single item.
      if (Foundation.isPackageAtPath(psiDirectory.getVirtualFile().getPath())) {
        return new PackageNavigationItem(psiDirectory);
      }
    }
    // Any other element navigates only if it is itself a navigation item.
    return element instanceof NavigationItem ? (NavigationItem)element : null;
  }

  @Nullable
  private PsiElement extractPsiFromValue() {
    // The raw value is used here; the ROOT sentinel is not a PBXReference, and getVirtualFile
    // returns null for it, so a placeholder node resolves no file.
    Object value = getValue();

    if (value instanceof PBXReference) {
      return ((PBXReference)value).findPsiElement();
    } else {
      final VirtualFile file = getVirtualFile();
      return PsiUtilCore.findFileSystemItem(myProject, file);
    }
  }

  @Override
  public boolean canRepresent(Object element) {
    // A node stands for an element only if the PSI element resolved from its own value equals it.
    return element != null && Comparing.equal(extractPsiFromValue(), element);
  }

  @Override
  public void navigate(final boolean requestFocus) {
    boolean couldActivate = false;

    // With focus requested, a non-directory element is first activated in an open editor;
    // directories, unfocused requests and failed activations fall back to the navigation item.
    if (canNavigate()) {
      if (requestFocus) {
        PsiElement element = extractPsiFromValue();
        if (element != null && !(element instanceof PsiDirectory)) {
          couldActivate = NavigationUtil.activateFileWithPsiElement(element);
        }
      }
      if (!couldActivate) {
        NavigationItem navigationItem = getNavigationItem();
        if (navigationItem != null) {
          navigationItem.navigate(requestFocus);
        }
      }
    }
  }

  @Override
  public String toString() {
    String name = getObjectDisplayName();
    if (name != null) return name;

    return super.toString();
  }

  @Override
  public boolean canNavigate() {
    NavigationItem item = getNavigationItem();
    return item != null && item.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    NavigationItem item = getNavigationItem();
    return item != null && item.canNavigateToSource();
  }

  public final int getWeight() {
    return getWeight(isFoldersOnTop(), false);
  }

  /**
   * Group weight goes to plain groups and workspace groups; folder references get the wrapper
   * weight only when sorting by type, otherwise the regular folder weight. Everything else, and
   * every node when folders are not on top, gets the file weight.
   */
  protected int getWeight(boolean foldersOnTop, boolean sortByType) {
    if (foldersOnTop) {
      if (isGroup()) {
        return XcodeProjectViewNodeOrder.Group.getWeight();
      }
      FolderReferenceType folderReferenceType = getFolderReferenceType();
      if (folderReferenceType != null) {
        if (sortByType && folderReferenceType == FolderReferenceType.WRAPPER) {
          return XcodeProjectViewNodeOrder.WrapperFolderReference.getWeight();
        }
        else {
          return XcodeProjectViewNodeOrder.RegularFolderReference.getWeight();
        }
      }
    }
    return XcodeProjectViewNodeOrder.File.getWeight();
  }

  protected boolean isFoldersOnTop() {
    ProjectView projectView = ProjectView.getInstance(myProject);
    // Only the standard project view implementation exposes the folders-on-top setting; any other
    // implementation is treated as false.
    return projectView instanceof ProjectViewImpl && ((ProjectViewImpl)projectView).isFoldersAlwaysOnTop();
  }

  public int getTypeSortWeight(boolean sortByType) {
    // Forces folders-on-top, so type sorting always separates groups and folders from files.
    return getWeight(true, sortByType);
  }

  @Nullable
  public Comparable getTypeSortKey() {
    // The weight is negated because MyTypeComparator sorts by ascending weight, so a higher order
    // weight sorts earlier; ties are broken by extension.
    return new MyTypeComparator(getExtension(), getWeight(true, true) * -1);
  }

  @Nullable
  protected String getExtension() {
    // The file type's default extension is tried first, with blank values turned into null;
    // otherwise the extension is taken from the display name, so a node named "Main.storyboard"
    // with no file yields "storyboard".
    String result = null;
    final VirtualFile file = getVirtualFile();

    if (file != null) {
      final String defaultExtension = file.getFileType().getDefaultExtension();
      result = StringUtil.nullize(defaultExtension, true);
    }
    if (result == null) {
      final String name = getObjectDisplayName();
      result = name == null ? null : StringUtil.nullize(FileUtilRt.getExtension(name), true);
    }

    return result;

  }

  /**
   * Sort key ordered first by weight and then by extension; the extension key stays null when the
   * node has no extension.
   */
  private static class MyTypeComparator implements Comparable {
    private final int myWeight;
    @Nullable
    PsiFileNode.ExtensionSortKey myExtensionSortKey;

    MyTypeComparator(@Nullable String extension, int weight) {
      myWeight = weight;

      if (extension != null) {
        myExtensionSortKey = new PsiFileNode.ExtensionSortKey(extension);
      }
    }

    @Override
    public int compareTo(Object o) {
      // A null or foreign key compares as equal, so it never changes the order.
      if (o == null || getClass() != o.getClass()) return 0;

      MyTypeComparator oc = (MyTypeComparator)o;
      int result = Integer.compare(myWeight, oc.myWeight);

      if (result != 0) return result;

      // Either extension key may be null here, which is why the null-tolerant comparison is used.
      return Comparing.compare(myExtensionSortKey, oc.myExtensionSortKey);
    }
  }

  private boolean isGroup() {
    Object value = getValue();
    // Composite groups are excluded, so they sort with files; since && binds tighter than ||,
    // workspace group items count as groups on their own.
    return value instanceof PBXGroup && !(value instanceof PBXCompositeGroup) || value instanceof XCWorkspaceGroupItem;
  }

  @Nullable
  private FolderReferenceType getFolderReferenceType() {
    Object value = getValue();
    return value instanceof PBXReference ? getFolderReferenceType((PBXReference)value) : null;
  }

  @Nullable
  private static FolderReferenceType getFolderReferenceType(@NotNull PBXReference value) {
    AppleFileType fileType = value.getFileType();
    if (fileType == null) return null;

    // Wrapper is checked first, so a type that is both a wrapper and a folder reports WRAPPER.
    if (fileType.isWrapperFolder()) {
      return FolderReferenceType.WRAPPER;
    }
    if (fileType.isFolder()) {
      return FolderReferenceType.FOLDER;
    }

    return null;
  }

  @Override
  public boolean canHaveChildrenMatching(Condition<? super PsiFile> condition) {
    VirtualFile file = getVirtualFile();
    // A node backed by a plain file can have no matching children; nodes with no file or with a
    // directory defer to the base check.
    if (file != null && !file.isDirectory()) {
      return false;
    }

    return super.canHaveChildrenMatching(condition);
  }

  private enum FolderReferenceType {
    FOLDER, WRAPPER;
  }

  @Nullable
  @Override
  public Comparable getManualOrderKey() {
    // The boxed order index given at construction, so siblings keep the order in which the parent
    // built them.
    return myOrder;
  }

  @Override
  public boolean equals(@Nullable final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    XcodeViewNode that = (XcodeViewNode) o;

    // Nodes under different parents are never equal, even when they wrap the same model object.
    if (!Objects.equals(that.getParent(), this.getParent())) return false;

    Object value = getValue();
    Object thatValue = that.getValue();
    if (value instanceof PBXObject && thatValue instanceof PBXObject) {
      PBXObject thisPbxObject = (PBXObject) value;
      PBXObject thatPbxObject = (PBXObject) thatValue;

      // PBX values match when they belong to the same project file instance and their ids compare
      // equal, so two node instances for one model object are treated as the same node.
      return thisPbxObject.getFile() == thatPbxObject.getFile() && PbxId.COMPARATOR.compare(thisPbxObject.getId(), thatPbxObject.getId()) == 0;
    }

    return super.equals(o);
  }

  @Override
  public int hashCode() {
    Object value = getValue();
    if (value instanceof PBXObject) {
      PBXObject pbxObject = (PBXObject) value;

      // Hash combines the project file and the id, the same two parts that equals compares for PBX
      // values.
      return 31 * pbxObject.getFile().hashCode() + pbxObject.getId().hashCode();
    }

    return super.hashCode();
  }

  public static boolean isFrameworkHeader(VirtualFile file) {
    // True only for a file directly inside a directory named exactly "Headers" whose parent has
    // the "framework" extension; "/x/Foo.framework/Headers/Foo.h" passes, while
    // "/x/Foo.framework/Versions/A/Headers/Foo.h" fails because the parent of Headers is "A".
    return file != null && file.getParent() != null && "Headers".equals(file.getParent().getName()) &&
           file.getParent().getParent() != null && "framework".equals(file.getParent().getParent().getExtension());
  }

  public static boolean containsFrameworkForHeader(@NotNull XcodeViewNode node, @NotNull VirtualFile headerFile) {
    if (!isFrameworkHeader(headerFile)) {
      return false;
    }
    Object value = node.getValue();
    if (!(value instanceof PBXReference)) {
      return false;
    }
    PBXReference ref = (PBXReference)value;
    // A group answers by searching its descendants for the framework that holds the header.
    if (ref instanceof PBXGroup) {
      return findFrameworkDirectoryNode(node, headerFile) != null;
    }
    if (ref.isFramework()) {
      // The children are built anew on each call, and the header belongs to the framework if any
      // header-directory child contains it.
      Collection<? extends AbstractTreeNode<?>> children = node.getChildren();
      for (AbstractTreeNode child : children) {
        if (child instanceof XcodeFrameworkHeadersNode) {
          if (((XcodeFrameworkHeadersNode)child).contains(headerFile)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Nullable
  public static AbstractTreeNode findFrameworkDirectoryNode(@NotNull XcodeViewNode node, @NotNull VirtualFile headerFile) {
    List<XcodeViewNode> groups = new ArrayList<>();
    // Direct framework children are checked before any subgroup is searched; the ancestor check is
    // strict, so the framework directory itself does not match.
    for (AbstractTreeNode child : node.getChildren()) {
      if (child instanceof XcodeViewNode) {
        XcodeViewNode childNode = (XcodeViewNode)child;
        Object value = childNode.getValue();
        if (!(value instanceof PBXReference)) {
          continue;
        }
        PBXReference ref = (PBXReference)value;
        if (ref instanceof PBXGroup) {
          groups.add((XcodeViewNode)child);
          continue;
        }
        if (ref.isFramework()) {
          VirtualFile frameworkDir = ref.findFile();
          if (frameworkDir != null && frameworkDir.isDirectory() && VfsUtilCore.isAncestor(frameworkDir, headerFile, true)) {
            return child;
          }
        }
      }
    }

    // Each level of subgroups is searched with the same file passed in, since groups do not
    // mirror directories.
    VirtualFile headerDir = headerFile.getParent();
    if (headerDir == null) return null;
    for (XcodeViewNode group : groups) {
      // Subgroups are searched depth-first in child order, and the first framework node found
      // wins.
      AbstractTreeNode result = findFrameworkDirectoryNode(group, headerFile);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

}
