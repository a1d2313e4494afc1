package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.cidr.xcode.pbxproj.PbxWriter;
import com.jetbrains.cidr.xcode.plist.OpenStepPlistDriver;
import com.jetbrains.cidr.xcode.plist.Plist;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

/**
 * An Xcode project file: the {@code project.pbxproj} inside a {@code .xcodeproj} folder, with the folder its paths
 * are relative to (the one holding the {@code .xcodeproj}), and the objects read from it (targets, groups, files,
 * configurations), keyed by id. Edits go through {@link #getManipulator()} and are written back by {@link #save()}.
 */
public class PBXProjectFile implements XCContainer, XCLoadable {
  public static final String PBXPROJ = "project.pbxproj";
  public static final Comparator<PBXProjectFile> COMPARATOR = Comparator.comparing(PBXProjectFile::getPath);

  @NotNull private final Project myProject;
  @NotNull private final VirtualFile myBaseDir;
  @NotNull private final VirtualFile myPbxprojFile;
  @NotNull private final LinkedHashMap<PbxId, PBXObject> myObjects = createObjectsMap();
  @NotNull private final Dictionary myRootAttributes = new Dictionary();
  @Nullable private PBXProject myProjectObject;
  @Nullable private PBXProjectFileManipulator myManipulator;
  @Nullable private volatile FileRefTree myFileRefTree;

  public PBXProjectFile(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull VirtualFile pbxprojFile) {
    myProject = project;
    myBaseDir = baseDir;
    myPbxprojFile = pbxprojFile;
  }

  /** Reads the project file of a {@code .xcodeproj} folder. */
  @NotNull
  public static PBXProjectFile load(@NotNull Project project, @NotNull File xcodeprojDir) throws IOException {
    File pbxproj = new File(xcodeprojDir, PBXPROJ);
    VirtualFile pbxprojFile = LocalFileSystem.getInstance().findFileByPath(pbxproj.getAbsolutePath());
    VirtualFile baseDir = LocalFileSystem.getInstance().findFileByPath(xcodeprojDir.getAbsoluteFile().getParent());
    if (pbxprojFile == null || baseDir == null) throw new IOException("No project file: " + pbxproj);
    PBXProjectFile file = new PBXProjectFile(project, baseDir, pbxprojFile);
    file.reload();
    return file;
  }

  @NotNull
  public static LinkedHashMap<PbxId, PBXObject> createObjectsMap() {
    return new LinkedHashMap<>();
  }

  /** Reads (again) the objects from the pbxproj file. */
  public void reload() throws IOException {
    byte[] content = Files.readAllBytes(myPbxprojFile.toNioPath());
    read(new OpenStepPlistDriver().read(content));
  }

  private void read(@NotNull Plist plist) throws IOException {
    myObjects.clear();
    myRootAttributes.clear();
    myProjectObject = null;
    for (Map.Entry<String, Object> entry : plist.entrySet()) {
      if (!"objects".equals(entry.getKey())) myRootAttributes.put(entry.getKey(), entry.getValue());
    }
    Dictionary objects = plist.getDictionary("objects");
    if (objects == null) throw new IOException("No objects in " + getPath());
    for (Map.Entry<String, Object> entry : objects.entrySet()) {
      if (!(entry.getValue() instanceof Map)) throw new IOException("Object " + entry.getKey() + " is not a dictionary in " + getPath());
      @SuppressWarnings("unchecked") Map<String, Object> attributes = (Map<String, Object>)entry.getValue();
      String kind = PBXObject.getKind(attributes);
      PBXObject object = kind == null ? new PBXObject(this) : PBXFactory.createObject(kind, this);
      object.putAll(attributes);
      object.setId(PbxId.fromString(entry.getKey()));
      myObjects.put(object.getId(), object);
    }
    String rootId = plist.getString("rootObject");
    PBXObject root = rootId == null ? null : myObjects.get(PbxId.fromString(rootId));
    if (!(root instanceof PBXProject)) throw new IOException("No project object in " + getPath());
    myProjectObject = (PBXProject)root;
  }

  @NotNull
  @Override
  public VirtualFile getLoadableRootFile() {
    return getXcodeProjFile();
  }

  @NotNull
  @Override
  public VirtualFile getLoadableDataFile() {
    return myPbxprojFile;
  }

  /** Reads the objects (again); what was computed from the references is dropped. */
  @Override
  public void load(@NotNull ProjectFilesChanges changes) throws IOException {
    reload();
    resetReferencesCache();
    changes.addBuildSettingsChange(true);
  }

  /** Only archive version 1 of the pbxproj format is known. */
  @Override
  public void checkCompatibility() throws IncompatibleVersionException {
    if (!"1".equals(getArchiveVersion())) {
      throw new IncompatibleVersionException("Unsupported archive version " + getArchiveVersion() + " of " + getPath());
    }
  }

  /** Starts the model of a new project: the root attributes and the project object (with the id given or a fresh one). */
  @NotNull
  PBXProject initNewProject(@Nullable PbxId rootId) {
    myObjects.clear();
    myRootAttributes.clear();
    myRootAttributes.put("archiveVersion", "1");
    myRootAttributes.put("classes", new Dictionary());
    myRootAttributes.put("objectVersion", "56");
    PBXProject root = (PBXProject)PBXFactory.createObject("PBXProject", this);
    root.setId(rootId);
    myProjectObject = addObject(root);
    return myProjectObject;
  }

  /** Writes the objects back to the pbxproj file. */
  public void save() throws IOException {
    Files.write(myPbxprojFile.toNioPath(), PbxWriter.writeToString(this).getBytes(StandardCharsets.UTF_8));
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /** The folder that holds the {@code .xcodeproj}. */
  @NotNull
  public VirtualFile getBaseDir() {
    return myBaseDir;
  }

  /** The project folder: the base folder, moved by the project's {@code projectDirPath} where it has one. */
  @NotNull
  public String getProjectDirPath() {
    String base = myBaseDir.getPath();
    PBXProject project = myProjectObject;
    String relative = project == null ? "" : project.getProjectDirPath();
    return relative.isEmpty() ? base : new File(base, relative).toPath().normalize().toString();
  }

  /** The {@code project.pbxproj} file. */
  @NotNull
  public VirtualFile getFile() {
    return myPbxprojFile;
  }

  @NotNull
  public VirtualFile getPBXProjFile() {
    return myPbxprojFile;
  }

  /** The folder that holds the {@code .xcodeproj}. */
  @NotNull
  @Override
  public File getContainerBaseDir() {
    return new File(myBaseDir.getPath());
  }

  @NotNull
  @Override
  public File getUserDataDir() {
    return XCContainer.Helper.getUserDataDir(getXcodeProjFile());
  }

  @NotNull
  @Override
  public File getSharedDataDir() {
    return XCContainer.Helper.getSharedDataDir(getXcodeProjFile());
  }

  public javax.swing.Icon getIcon(int flags) {
    return com.intellij.icons.AllIcons.Nodes.IdeaProject;
  }

  /** The {@code .xcodeproj} folder. */
  @NotNull
  public VirtualFile getXcodeProjFile() {
    VirtualFile parent = myPbxprojFile.getParent();
    return parent == null ? myPbxprojFile : parent;
  }

  /** The project's name: the {@code .xcodeproj} folder's name without the extension. */
  @NotNull
  public String getName() {
    return getXcodeProjFile().getNameWithoutExtension();
  }

  @NotNull
  public String getPath() {
    return myPbxprojFile.getPath();
  }

  /** The {@code file://} URL of the {@code .xcodeproj} folder, by which other tools name the project. */
  @NotNull
  public String getXCodeURL() {
    return "file://" + getXcodeProjFile().getPath();
  }

  @NotNull
  public String getArchiveVersion() {
    return myRootAttributes.getString("archiveVersion", "1");
  }

  @NotNull
  public String getObjectVersion() {
    return myRootAttributes.getString("objectVersion", "56");
  }

  @NotNull
  public PBXProject getProjectObject() {
    if (myProjectObject == null) throw new IllegalStateException("Project file not loaded: " + getPath());
    return myProjectObject;
  }

  @Nullable
  PBXProject getProjectObjectIfLoaded() {
    return myProjectObject;
  }

  @NotNull
  public Collection<PBXObject> getObjects() {
    return Collections.unmodifiableCollection(myObjects.values());
  }

  @Nullable
  public PBXObject findById(@Nullable PbxId id) {
    return id == null ? null : myObjects.get(id);
  }

  /** Adds a new object (with a fresh id where it has none). */
  @NotNull
  public <T extends PBXObject> T addObject(@NotNull T object) {
    if (object.getId() == null) {
      PbxId id;
      do {
        id = PbxId.newUniqueId();
      }
      while (myObjects.containsKey(id));
      object.setId(id);
    }
    myObjects.put(object.getId(), object);
    return object;
  }

  /** Removes an object; references to it elsewhere are the caller's to drop. */
  public void removeObject(@NotNull PBXObject object) {
    myObjects.remove(object.getId());
  }

  @NotNull
  public <T extends PBXObject> List<T> getObjects(@NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PBXObject object : myObjects.values()) {
      if (aClass.isInstance(object)) result.add(aClass.cast(object));
    }
    return result;
  }

  /** The targets of the class (all for null). */
  @NotNull
  public <T extends PBXTarget> List<T> getTargets(@Nullable Class<T> targetClass) {
    List<T> result = new ArrayList<>();
    for (PBXTarget each : getTargets()) {
      if (targetClass == null || targetClass.isInstance(each)) {
        @SuppressWarnings("unchecked") T t = (T)each;
        result.add(t);
      }
    }
    return result;
  }

  /** The target of that name and class (any class for null). */
  @Nullable
  public <T extends PBXTarget> T findTarget(@Nullable String name, @Nullable Class<T> targetClass) {
    for (T each : getTargets(targetClass)) {
      if (each.getName().equals(name)) return each;
    }
    return null;
  }

  /** The native target building the product: the reference itself, or a product of the same file name. */
  @Nullable
  public PBXNativeTarget findTargetForProduct(@NotNull PBXReference product, @Nullable BuildSettingsProvider settings) {
    String fileName = product.getFileName();
    for (PBXNativeTarget each : getTargets(PBXNativeTarget.class)) {
      PBXFileReference productReference = each.getProductReference();
      if (productReference == null) continue;
      if (productReference == product || fileName != null && fileName.equals(productReference.getFileName())) return each;
    }
    return null;
  }

  /** The build files whose reference stands for the file. */
  @NotNull
  public List<PBXBuildFile> findAllBuildFiles(@Nullable VirtualFile file) {
    if (file == null) return Collections.emptyList();
    List<PBXBuildFile> result = new ArrayList<>();
    for (PBXBuildFile each : getObjects(PBXBuildFile.class)) {
      PBXReference reference = each.getFileRef();
      if (reference != null && file.getPath().equals(reference.resolvePath())) result.add(each);
    }
    return result;
  }

  /** The targets (of the class, any for null) that build the file. */
  @NotNull
  public <T extends PBXTarget> List<T> getTargetsForFile(@Nullable VirtualFile file, @Nullable Class<T> targetClass, boolean effectiveValues) {
    List<T> result = new ArrayList<>();
    for (PBXBuildFile each : findAllBuildFiles(file)) {
      PBXTarget target = each.getTarget();
      if (target != null && (targetClass == null || targetClass.isInstance(target)) && !result.contains(target)) {
        @SuppressWarnings("unchecked") T t = (T)target;
        result.add(t);
      }
    }
    return result;
  }

  /** The projects this one links (references to {@code .xcodeproj} files): the file where it exists, and the path. */
  @NotNull
  public List<Pair<VirtualFile, String>> getDirectlyLinkedProjectFilesWithPaths() {
    List<Pair<VirtualFile, String>> result = new ArrayList<>();
    for (PBXReference each : getObjects(PBXReference.class)) {
      if (!each.isLinkedProject()) continue;
      String path = each.resolvePath();
      if (path != null) result.add(Pair.create(LocalFileSystem.getInstance().findFileByPath(path), path));
    }
    return result;
  }

  /** The projects this one links, read from their files (those that can't be read are left out). */
  @NotNull
  public List<PBXProjectFile> getDirectlyLinkedProjects() {
    List<PBXProjectFile> result = new ArrayList<>();
    for (Pair<VirtualFile, String> each : getDirectlyLinkedProjectFilesWithPaths()) {
      if (each.first == null) continue;
      try {
        result.add(load(myProject, new File(each.second)));
      }
      catch (IOException ignored) {
      }
    }
    return result;
  }

  /** The folders of files that belong to the project itself: its {@code .xcodeproj}. */
  @NotNull
  public List<VirtualFile> getAssociatedFileRoots() {
    return Collections.singletonList(getXcodeProjFile());
  }

  /** The tree of the paths the project's references resolve to (built once, until {@link #resetReferencesCache}). */
  @NotNull
  public FileRefTree getFileRefTree() {
    FileRefTree tree = myFileRefTree;
    if (tree == null) {
      tree = new FileRefTree("");
      for (PBXReference each : getObjects(PBXReference.class)) {
        String path = each.resolvePath();
        if (path != null) tree.getSubTree(path, FileRefTree.SearchStrategy.CREATE_IF_NOT_FOUND).addReference(each);
      }
      for (VirtualFile each : getAssociatedFileRoots()) {
        tree.getSubTree(each.getPath(), FileRefTree.SearchStrategy.CREATE_IF_NOT_FOUND).addAssociatedFile();
      }
      myFileRefTree = tree;
    }
    return tree;
  }

  /** Drops what was computed from the references (they changed). */
  public void resetReferencesCache() {
    myFileRefTree = null;
  }

  /** Whether one of the project's references stands for the file. */
  public boolean containsFile(@Nullable VirtualFile file) {
    if (file == null) return false;
    FileRefTree node = getFileRefTree().getSubTree(file.getPath(), FileRefTree.SearchStrategy.NULL_IF_NOT_FOUND);
    return node != null && !node.getReferences().isEmpty();
  }

  @NotNull
  public List<PBXFileReference> getFileReferences() {
    return getObjects(PBXFileReference.class);
  }

  @NotNull
  public List<XCRemoteSwiftPackageReference> getRemoteSwiftPackageReferences() {
    return getObjects(XCRemoteSwiftPackageReference.class);
  }

  @NotNull
  public List<PBXTarget> getTargets() {
    return getProjectObject().getTargets();
  }

  @Nullable
  public PBXTarget findTarget(@Nullable String name) {
    for (PBXTarget target : getTargets()) {
      if (target.getName().equals(name)) return target;
    }
    return null;
  }

  /** The target whose product is this reference. */
  @Nullable
  public PBXTarget findTargetForProduct(@NotNull PBXReference product) {
    for (PBXTarget target : getTargets()) {
      if (target instanceof PBXNativeTarget && ((PBXNativeTarget)target).getProductReference() == product) return target;
    }
    return null;
  }

  /** The group that lists the reference among its children. */
  @Nullable
  public PBXGroup resolveParentObject(@NotNull PBXReference reference) {
    String id = reference.getId() == null ? null : reference.getId().asString();
    if (id == null) return null;
    for (PBXGroup group : getObjects(PBXGroup.class)) {
      Object children = group.get("children");
      if (children instanceof List && ((List<?>)children).contains(id)) return group;
    }
    return null;
  }

  /** The build files of the reference (in any phase of any target). */
  @NotNull
  public List<PBXBuildFile> getBuildFilesFor(@NotNull PBXReference reference) {
    List<PBXBuildFile> result = new ArrayList<>();
    for (PBXBuildFile buildFile : getObjects(PBXBuildFile.class)) {
      if (buildFile.getFileRef() == reference) result.add(buildFile);
    }
    return result;
  }

  /** The targets that have the reference in one of their phases. */
  @NotNull
  public <T extends PBXTarget> List<T> getTargetsFor(@NotNull PBXReference reference, @Nullable Class<T> targetType) {
    List<T> result = new ArrayList<>();
    for (PBXBuildFile buildFile : getBuildFilesFor(reference)) {
      PBXTarget target = buildFile.getTarget();
      if (target != null && (targetType == null || targetType.isInstance(target))) {
        @SuppressWarnings("unchecked") T t = (T)target;
        if (!result.contains(t)) result.add(t);
      }
    }
    return result;
  }

  @Nullable
  public Pair<PBXTarget, PBXBuildPhase> getTargetAndPhase(@NotNull PBXBuildFile buildFile) {
    for (PBXTarget target : getTargets()) {
      for (PBXBuildPhase phase : target.getBuildPhases()) {
        if (phase.getFiles().contains(buildFile)) return Pair.create(target, phase);
      }
    }
    return null;
  }

  /** Every file and group reference. */
  @NotNull
  public List<PBXReference> getAllReferences() {
    return getObjects(PBXReference.class);
  }

  /** The references that resolve to this file. */
  @NotNull
  public List<PBXReference> findReferences(@NotNull VirtualFile file) {
    List<PBXReference> result = new ArrayList<>();
    String path = file.getPath();
    for (PBXReference reference : getAllReferences()) {
      String resolved = reference.resolvePath();
      if (resolved != null && new File(resolved).toPath().normalize().toString().replace('\\', '/').equals(path)) result.add(reference);
    }
    return result;
  }

  /** The files on disk the references stand for (groups and missing files left out). */
  @NotNull
  public Collection<VirtualFile> getFiles() {
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (PBXReference reference : getAllReferences()) {
      if (reference instanceof PBXGroup) continue;
      VirtualFile file = reference.findFile();
      if (file != null) result.add(file);
    }
    return result;
  }

  /** The files of the project with this name. */
  @NotNull
  public List<VirtualFile> findFilesByName(@NotNull String name) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : getFiles()) {
      if (name.equals(file.getName())) result.add(file);
    }
    return result;
  }

  /** The group whose folder is at that path (the path its reference resolves to), or null. */
  @Nullable
  public PBXGroup findGroupByPath(@NotNull String path) {
    com.intellij.openapi.util.Ref<PBXGroup> result = new com.intellij.openapi.util.Ref<>();
    getProjectObject().getMainGroup().processWithChildren(each -> {
      if (each instanceof PBXGroup && com.intellij.openapi.util.io.FileUtil.pathsEqual(path, each.resolvePath())) result.set((PBXGroup)each);
      return result.isNull();
    });
    return result.get();
  }

  /** The group reached from the main group by display names, e.g. {@code ["App", "Views"]}. */
  @Nullable
  public PBXGroup findGroupByPath(@NotNull List<String> path) {
    PBXGroup group = getProjectObject().getMainGroup();
    for (String name : path) {
      PBXReference child = group.findChild(name);
      if (!(child instanceof PBXGroup)) return null;
      group = (PBXGroup)child;
    }
    return group;
  }

  /** The resolved settings of the project's default configuration. */
  @Nullable
  public BuildSettingsProvider getBuildSettingsProvider() {
    return getProjectObject().getBuildConfigurationList().getDefaultConfiguration();
  }

  @NotNull
  public PBXProjectFileManipulator getManipulator() {
    return getManipulator(true);
  }

  /** With {@code fireAtOnce} false the edits wait for the caller's {@link PBXProjectFileManipulator#firePendingNotifications()}. */
  @NotNull
  public PBXProjectFileManipulator getManipulator(boolean fireAtOnce) {
    if (myManipulator == null) myManipulator = new PBXProjectFileManipulator(this);
    myManipulator.setFireAtOnce(fireAtOnce);
    return myManipulator;
  }

  /** The text of a project data file (pbxproj, xcworkspacedata). */
  @NotNull
  public static CharSequence loadFile(@NotNull VirtualFile file) throws IOException {
    try {
      return LoadTextUtil.loadText(file);
    }
    catch (UncheckedIOException e) {
      throw e.getCause();
    }
  }

  @Override
  public String toString() {
    return "PBXProjectFile " + getPath();
  }
}
