package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;

/**
 * Every edit of a project file: groups, files and their target membership, frameworks, build settings and
 * configurations. Edits change the objects in memory; firing their notifications writes the project file back: a
 * manipulator that fires at once does so when each edit is done, else {@link #firePendingNotifications()} does.
 */
public class PBXProjectFileManipulator {
  @NotNull private final PBXProjectFile myFile;
  private boolean myFireAtOnce = true;
  private boolean myChanged;

  /** What {@link #addFile} did: the reference of the file and its Xcode file type. */
  public static final class AddResult {
    @NotNull private final PBXReference myReference;
    @Nullable private final AppleFileType myFileType;
    private final boolean myNew;

    AddResult(@NotNull PBXReference reference, @Nullable AppleFileType fileType, boolean isNew) {
      myReference = reference;
      myFileType = fileType;
      myNew = isNew;
    }

    @NotNull
    public PBXReference getReference() {
      return myReference;
    }

    @Nullable
    public AppleFileType getFileType() {
      return myFileType;
    }

    /** False when the file already had a reference in the group. */
    public boolean isNew() {
      return myNew;
    }

    /** True when a folder was added as one reference (a folder reference or a wrapper): what it holds is not added one by one. */
    public boolean areChildrenProcessed() {
      return !(myReference instanceof PBXGroup) && "folder".equals(myReference.getFileTypeId()) || myFileType != null && myFileType.isWrapperFolder();
    }
  }

  PBXProjectFileManipulator(@NotNull PBXProjectFile file) {
    myFile = file;
  }

  void setFireAtOnce(boolean fireAtOnce) {
    myFireAtOnce = fireAtOnce;
  }

  /** The end of an edit: a manipulator that fires at once writes it now. */
  private <T> T done(T result) {
    if (myFireAtOnce) firePendingNotifications();
    return result;
  }

  @NotNull
  public PBXProjectFile getFile() {
    return myFile;
  }

  public boolean hasChanges() {
    return myChanged;
  }

  /** Writes the project file when something changed. */
  public void firePendingNotifications() {
    if (!myChanged) return;
    try {
      myFile.save();
      myChanged = false;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @NotNull
  private <T extends PBXObject> T create(@NotNull String kind, @NotNull Class<T> aClass) {
    PBXObject object = PBXFactory.createObject(kind, myFile);
    myChanged = true;
    return aClass.cast(myFile.addObject(object));
  }

  /** Sets (or with a null value removes) a setting a configuration declares. */
  public void setBuildSetting(@NotNull XCBuildConfiguration configuration, @NotNull String name, @Nullable Object value) {
    Dictionary settings = configuration.getBuildSettings();
    if (value == null) settings.remove(name);
    else settings.put(name, value);
    myChanged = true;
    done(null);
  }

  /**
   * Adds a group under the parent (the main group for null), with a name and/or a path relative to its source
   * tree.
   */
  @NotNull
  public PBXGroup addGroup(@NotNull String sourceTree, @Nullable String name, @Nullable String path, @Nullable PBXGroup parent) {
    return addGroup(sourceTree, name, path, parent, false);
  }

  @NotNull
  public PBXGroup addGroup(@NotNull String sourceTree, @Nullable String name, @Nullable String path, @Nullable PBXGroup parent, boolean atTop) {
    return addGroup("PBXGroup", sourceTree, name, path, parent, atTop);
  }

  @NotNull
  private PBXGroup addGroup(@NotNull String kind, @NotNull String sourceTree, @Nullable String name, @Nullable String path, @Nullable PBXGroup parent, boolean atTop) {
    PBXGroup group = create(kind, PBXGroup.class);
    group.put("children", new ArrayList<>());
    if (name != null) group.put("name", name);
    if (path != null) group.put("path", path);
    group.put("sourceTree", sourceTree);
    PBXGroup parentGroup = parent != null ? parent : myFile.getProjectObject().getMainGroup();
    if (atTop) parentGroup.getOrCreateList("children").add(0, group.getId().asString());
    else parentGroup.appendChild(group);
    return done(group);
  }

  /**
   * Adds a file (by absolute path) to a group and to the fitting build phase of each target: sources to Sources,
   * frameworks and libraries to Frameworks, the rest to Resources. The path is stored relative to the group's folder
   * where the file lies inside it.
   */
  @NotNull
  public AddResult addFile(@NotNull String path, @NotNull PBXTarget[] targets, @Nullable PBXGroup group, boolean createGroups) {
    PBXGroup parent = group != null ? group : myFile.getProjectObject().getMainGroup();
    String fileName = new File(path).getName();
    AppleFileTypeManager typeManager = AppleFileTypeManager.getInstance();
    AppleFileType fileType = typeManager.findFileTypeByFilename(fileName);

    for (PBXReference child : parent.getChildren()) {
      String resolved = child.resolvePath();
      if (resolved != null && Paths.get(resolved).normalize().equals(Paths.get(path).normalize())) {
        return new AddResult(child, fileType, false);
      }
    }

    // a plain folder becomes a group (whose files the caller adds) or, without createGroups, a folder reference
    boolean plainFolder = new File(path).isDirectory() && (fileType == null || !fileType.isWrapperFolder());
    PBXReference reference = plainFolder && createGroups ? create("PBXGroup", PBXGroup.class) : create("PBXFileReference", PBXFileReference.class);
    if (reference instanceof PBXGroup) reference.put("children", new ArrayList<>());
    else if (plainFolder) reference.put("lastKnownFileType", AppleFileType.FOLDER);
    else if (fileType != null) reference.put("lastKnownFileType", fileType.getId());
    String groupPath = parent.resolvePath();
    Path filePath = Paths.get(path).normalize();
    if (groupPath != null && filePath.startsWith(Paths.get(groupPath).normalize())) {
      reference.put("path", Paths.get(groupPath).normalize().relativize(filePath).toString().replace('\\', '/'));
      reference.put("sourceTree", PBXReference.SOURCE_TREE_GROUP);
    }
    else {
      reference.put("name", fileName);
      reference.put("path", filePath.toString().replace('\\', '/'));
      reference.put("sourceTree", PBXReference.SOURCE_TREE_ABSOLUTE);
    }
    parent.appendChild(reference);

    PBXBuildPhase.Type phaseType = reference instanceof PBXGroup ? null : phaseFor(fileType, fileName);
    if (phaseType != null) {
      for (PBXTarget target : targets) addToTarget(target, reference, phaseType);
    }
    return done(new AddResult(reference, fileType, true));
  }

  /**
   * As {@link #addFile(String, PBXTarget[], PBXGroup, boolean)}; with a source tree the path is taken relative to it
   * (e.g. DEVELOPER_DIR), with a phase type the file goes into that phase instead of the one its type implies, and
   * {@code atTop} puts it first in its group.
   */
  @NotNull
  public AddResult addFile(@NotNull String path, @NotNull PBXTarget[] targets, @Nullable PBXGroup group, boolean createGroups,
                           @Nullable String sourceTree, @Nullable PBXBuildPhase.Type phase, boolean atTop) {
    if (sourceTree == null && phase == null && !atTop) return addFile(path, targets, group, createGroups);
    PBXGroup parent = group != null ? group : myFile.getProjectObject().getMainGroup();
    String fileName = new File(path).getName();
    AppleFileType fileType = AppleFileTypeManager.getInstance().findFileTypeByFilename(fileName);
    AddResult result;
    if (sourceTree != null) {
      PBXFileReference reference = create("PBXFileReference", PBXFileReference.class);
      if (fileType != null) reference.put("lastKnownFileType", fileType.getId());
      reference.put("name", fileName);
      reference.put("path", path);
      reference.put("sourceTree", sourceTree);
      parent.appendChild(reference);
      result = new AddResult(reference, fileType, true);
    }
    else {
      result = addFile(path, new PBXTarget[0], parent, createGroups);
    }
    if (atTop && result.isNew()) {
      String id = result.getReference().getId().asString();
      List<Object> children = parent.getOrCreateList("children");
      children.remove(id);
      children.add(0, id);
      myChanged = true;
    }
    PBXBuildPhase.Type phaseType = result.getReference() instanceof PBXGroup ? null : phase != null ? phase : phaseFor(fileType, fileName);
    if (phaseType != null) {
      for (PBXTarget target : targets) addToTarget(target, result.getReference(), phaseType);
    }
    return done(result);
  }

  @Nullable
  private static PBXBuildPhase.Type phaseFor(@Nullable AppleFileType fileType, @NotNull String fileName) {
    String id = fileType == null ? "" : fileType.getId();
    if (id.startsWith("sourcecode.") && !id.startsWith("sourcecode.c.h") && !id.endsWith(".h")
        && !id.startsWith("sourcecode.text-based-dylib-definition")) return PBXBuildPhase.Type.SOURCES;
    if (fileName.endsWith(".swift") || fileName.endsWith(".m") || fileName.endsWith(".c") || fileName.endsWith(".mm") || fileName.endsWith(".cpp")) {
      return PBXBuildPhase.Type.SOURCES;
    }
    if (fileName.endsWith(".h") || fileName.endsWith(".xcconfig")) return null;
    if (id.startsWith("wrapper.framework") || fileName.endsWith(".framework") || fileName.endsWith(".dylib") || fileName.endsWith(".a")
        || fileName.endsWith(".tbd") || fileName.endsWith(".xcframework")) {
      return PBXBuildPhase.Type.FRAMEWORKS;
    }
    return PBXBuildPhase.Type.RESOURCES;
  }

  /** Adds the reference to the target's phase of the type (creating the phase where the target has none). */
  @NotNull
  public PBXBuildFile addToTarget(@NotNull PBXTarget target, @NotNull PBXReference reference, @NotNull PBXBuildPhase.PhaseType type) {
    PBXBuildPhase phase = target.getBuildPhase(type);
    if (phase == null) phase = addBuildPhase(target, type);
    for (PBXBuildFile existing : phase.getFiles()) {
      if (existing.getFileRef() == reference) return existing;
    }
    PBXBuildFile buildFile = create("PBXBuildFile", PBXBuildFile.class);
    buildFile.setReference("fileRef", reference);
    phase.addFile(buildFile);
    return done(buildFile);
  }

  /**
   * Changes the targets a reference is built in: it leaves the phases of {@code removed} and joins {@code added}, in
   * the phases it is in elsewhere (else the one its file type implies).
   */
  public void changeTargets(@NotNull PBXReference reference, @NotNull Collection<? extends PBXTarget> removed,
                            @NotNull Collection<? extends PBXTarget> added) {
    Set<PBXBuildPhase.PhaseType> types = new LinkedHashSet<>();
    for (PBXBuildFile buildFile : myFile.getBuildFilesFor(reference)) {
      PBXBuildPhase.PhaseType type = buildFile.getPhaseType();
      if (type != null) types.add(type);
      if (!removed.contains(buildFile.getTarget())) continue;
      PBXBuildPhase phase = buildFile.getPhase();
      if (phase != null) phase.removeFromAttributeList("files", buildFile);
      myFile.removeObject(buildFile);
      myChanged = true;
    }
    if (types.isEmpty()) {
      PBXBuildPhase.Type type = phaseFor(reference.getFileType(), String.valueOf(reference.getDisplayName()));
      if (type != null) types.add(type);
    }
    for (PBXTarget target : added) {
      for (PBXBuildPhase.PhaseType type : types) addToTarget(target, reference, type);
    }
    done(null);
  }

  @NotNull
  public PBXBuildPhase addBuildPhase(@NotNull PBXTarget target, @NotNull PBXBuildPhase.PhaseType type) {
    PBXBuildPhase phase = create(type.getKind(), PBXBuildPhase.class);
    phase.put("buildActionMask", "2147483647");
    phase.put("files", new ArrayList<>());
    phase.put("runOnlyForDeploymentPostprocessing", "0");
    target.addToAttributeList("buildPhases", phase);
    return done(phase);
  }

  /** Adds a framework of the SDK ({@code System/Library/Frameworks/NAME}) and links it into the targets. */
  @NotNull
  public PBXFileReference addFrameworkOrLibrary(@NotNull String name, @NotNull Collection<? extends PBXTarget> targets) {
    for (PBXFileReference existing : myFile.getObjects(PBXFileReference.class)) {
      if (name.equals(existing.getName()) && PBXReference.SOURCE_TREE_SDKROOT.equals(existing.getSourceTree())) {
        for (PBXTarget target : targets) addToTarget(target, existing, PBXBuildPhase.Type.FRAMEWORKS);
        return existing;
      }
    }
    PBXFileReference reference = create("PBXFileReference", PBXFileReference.class);
    reference.put("lastKnownFileType", name.endsWith(".tbd") ? "sourcecode.text-based-dylib-definition"
                                                             : name.endsWith(".dylib") ? "compiled.mach-o.dylib" : "wrapper.framework");
    reference.put("name", name);
    reference.put("path", name.endsWith(".framework") ? "System/Library/Frameworks/" + name : "usr/lib/" + name);
    reference.put("sourceTree", PBXReference.SOURCE_TREE_SDKROOT);
    PBXGroup frameworks = findOrAddFrameworksGroup();
    frameworks.appendChild(reference);
    for (PBXTarget target : targets) addToTarget(target, reference, PBXBuildPhase.Type.FRAMEWORKS);
    return done(reference);
  }

  @NotNull
  private PBXGroup findOrAddFrameworksGroup() {
    PBXGroup main = myFile.getProjectObject().getMainGroup();
    PBXReference existing = main.findChild("Frameworks");
    return existing instanceof PBXGroup ? (PBXGroup)existing : addGroup(PBXReference.SOURCE_TREE_GROUP, "Frameworks", null, main);
  }

  /** Adds a configuration to the project's list (target null) or a target's list, with the settings given. */
  @NotNull
  public XCBuildConfiguration addConfiguration(@NotNull String name, @Nullable Map<String, ?> settings, @Nullable PBXTarget target) {
    XCConfigurationList list = target == null ? myFile.getProjectObject().getBuildConfigurationList() : target.getBuildConfigurationList();
    XCBuildConfiguration configuration = create("XCBuildConfiguration", XCBuildConfiguration.class);
    Dictionary buildSettings = new Dictionary();
    if (settings != null) buildSettings.putAll(settings);
    configuration.put(XCBuildConfiguration.BUILD_SETTINGS_ATTRIBUTE, buildSettings);
    configuration.put("name", name);
    list.addToAttributeList("buildConfigurations", configuration);
    return done(configuration);
  }

  /**
   * The model of a new project for an (empty) pbxproj file: the project object (with the root id given, or a fresh
   * one), a main group holding the Products group, and an empty project configuration list. Written when saved.
   */
  @NotNull
  public static PBXProjectFile createNewProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull VirtualFile pbxprojFile,
                                                @Nullable PbxId rootId, @Nullable String compatibilityVersion) {
    PBXProjectFile file = new PBXProjectFile(project, baseDir, pbxprojFile);
    PBXProject root = file.initNewProject(rootId);
    PBXProjectFileManipulator manipulator = file.getManipulator(false);
    PBXGroup mainGroup = manipulator.create("PBXGroup", PBXGroup.class);
    mainGroup.put("children", new ArrayList<>());
    mainGroup.put("sourceTree", PBXReference.SOURCE_TREE_GROUP);
    root.put("attributes", new Dictionary());
    root.setReference("buildConfigurationList", manipulator.addConfigurationList());
    root.put("compatibilityVersion", compatibilityVersion != null ? compatibilityVersion : "Xcode 14.0");
    root.put("developmentRegion", "en");
    root.put("hasScannedForEncodings", "0");
    root.put("knownRegions", new ArrayList<>(Arrays.asList("en", "Base")));
    root.setReference("mainGroup", mainGroup);
    root.setReference("productRefGroup", manipulator.addGroup(PBXReference.SOURCE_TREE_GROUP, "Products", null, mainGroup));
    root.put("projectDirPath", "");
    root.put("projectRoot", "");
    root.put("targets", new ArrayList<>());
    return file;
  }

  @NotNull
  private XCConfigurationList addConfigurationList() {
    XCConfigurationList list = create("XCConfigurationList", XCConfigurationList.class);
    list.put("buildConfigurations", new ArrayList<>());
    list.put("defaultConfigurationIsVisible", "0");
    list.put("defaultConfigurationName", "Release");
    return list;
  }

  /**
   * Adds a native target making a product of the type (its reference in the Products group) with an empty
   * configuration list and no phases; the product's name is the target's, its extension the type's (or the shared
   * settings' WRAPPER_EXTENSION).
   */
  @NotNull
  public PBXNativeTarget addNativeTarget(@NotNull String name, @NotNull String productType, @Nullable Map<String, Object> sharedSettings,
                                         @Nullable ApplePlatform platform) {
    PBXNativeTarget target = create("PBXNativeTarget", PBXNativeTarget.class);
    target.setReference("buildConfigurationList", addConfigurationList());
    target.put("buildPhases", new ArrayList<>());
    target.put("buildRules", new ArrayList<>());
    target.put("dependencies", new ArrayList<>());
    target.put("name", name);
    target.put("productName", name);
    String[] product = productFileTypeAndName(productType, name, sharedSettings);
    PBXFileReference reference = create("PBXFileReference", PBXFileReference.class);
    reference.put("explicitFileType", product[0]);
    reference.put("includeInIndex", "0");
    reference.put("path", product[1]);
    reference.put("sourceTree", PBXReference.SOURCE_TREE_BUILT_PRODUCTS_DIR);
    PBXGroup products = myFile.getProjectObject().getProductRefGroup();
    (products != null ? products : myFile.getProjectObject().getMainGroup()).appendChild(reference);
    target.setReference("productReference", reference);
    target.put("productType", productType);
    myFile.getProjectObject().addToAttributeList("targets", target);
    return done(target);
  }

  @NotNull
  private static String[] productFileTypeAndName(@NotNull String productType, @NotNull String name, @Nullable Map<String, Object> settings) {
    Object extension = settings == null ? null : settings.get("WRAPPER_EXTENSION");
    switch (productType) {
      case "com.apple.product-type.tool":
        return new String[]{"compiled.mach-o.executable", name};
      case "com.apple.product-type.library.static":
        return new String[]{"archive.ar", "lib" + name + ".a"};
      case "com.apple.product-type.library.dynamic":
        return new String[]{"compiled.mach-o.dylib", "lib" + name + ".dylib"};
      case "com.apple.product-type.framework":
        return new String[]{"wrapper.framework", name + ".framework"};
      case "com.apple.product-type.bundle.unit-test":
      case "com.apple.product-type.bundle.ui-testing":
        return new String[]{"wrapper.cfbundle", name + "." + (extension != null ? extension : "xctest")};
      case "com.apple.product-type.bundle":
        return new String[]{"wrapper.cfbundle", name + "." + (extension != null ? extension : "bundle")};
      default:
        return productType.contains("app-extension")
               ? new String[]{"wrapper.app-extension", name + ".appex"}
               : new String[]{"wrapper.application", name + "." + (extension != null ? extension : "app")};
    }
  }

  /** Adds a target running an external build tool with the arguments, the build settings passed in its environment. */
  @NotNull
  public PBXLegacyTarget addLegacyTarget(@NotNull String name, @NotNull String buildToolPath, @NotNull String buildArguments) {
    PBXLegacyTarget target = create("PBXLegacyTarget", PBXLegacyTarget.class);
    target.put("buildArgumentsString", buildArguments);
    target.setReference("buildConfigurationList", addConfigurationList());
    target.put("buildPhases", new ArrayList<>());
    target.put("buildToolPath", buildToolPath);
    target.put("dependencies", new ArrayList<>());
    target.put("name", name);
    target.put("passBuildSettingsInEnvironment", "1");
    target.put("productName", name);
    myFile.getProjectObject().addToAttributeList("targets", target);
    return done(target);
  }

  /** Makes the target depend on another of this project (through a container item proxy); once per pair. */
  public void addTargetDependency(@NotNull PBXTarget target, @NotNull PBXTarget dependency) {
    if (target.getResolvedDependencies().contains(dependency)) return;
    PBXContainerItemProxy proxy = create("PBXContainerItemProxy", PBXContainerItemProxy.class);
    proxy.setReference("containerPortal", myFile.getProjectObject());
    proxy.put("proxyType", "1");
    proxy.setReference("remoteGlobalIDString", dependency);
    proxy.put("remoteInfo", dependency.getName());
    PBXTargetDependency targetDependency = create("PBXTargetDependency", PBXTargetDependency.class);
    targetDependency.setReference("target", dependency);
    targetDependency.setReference("targetProxy", proxy);
    target.addToAttributeList("dependencies", targetDependency);
    done(null);
  }

  /** Links the product of the other target into the target's Frameworks phase (a target without a product adds nothing). */
  public void addProductDependency(@NotNull PBXTarget target, @NotNull PBXTarget productTarget) {
    PBXFileReference product = productTarget instanceof PBXNativeTarget ? ((PBXNativeTarget)productTarget).getProductReference() : null;
    if (product != null) addToTarget(target, product, PBXBuildPhase.Type.FRAMEWORKS);
  }

  /** Adds a phase of the type to the target with the attributes given (a template's phase description). */
  @NotNull
  public PBXBuildPhase addBuildPhase(@NotNull PBXBuildPhase.Type type, @NotNull Map<String, Object> attributes, @NotNull PBXTarget target) {
    PBXBuildPhase phase = addBuildPhase(target, type);
    phase.putAll(attributes);
    myChanged = true;
    if (!(phase.get("files") instanceof List)) phase.put("files", new ArrayList<>());
    return done(phase);
  }

  /** Adds a framework of the SDK and links it into the target. */
  @NotNull
  public PBXFileReference addFramework(@NotNull String name, @NotNull PBXTarget target) {
    return addFrameworkOrLibrary(name, Collections.singletonList(target));
  }

  /** Adds a framework of the SDK to the Frameworks group without linking it into a target. */
  @NotNull
  public PBXFileReference addOtherFramework(@NotNull String name) {
    return addFrameworkOrLibrary(name, Collections.emptyList());
  }

  /** Removes a file or group reference (a group with all it holds) and its build files. */
  public void removeReference(@NotNull PBXReference reference) {
    List<PBXReference> toRemove = new ArrayList<>();
    if (reference instanceof PBXGroup) {
      ((PBXGroup)reference).processWithChildren(ref -> toRemove.add(ref));
    }
    else {
      toRemove.add(reference);
    }
    for (PBXReference each : toRemove) {
      for (PBXBuildFile buildFile : myFile.getBuildFilesFor(each)) {
        PBXBuildPhase phase = buildFile.getPhase();
        if (phase != null) phase.removeFromAttributeList("files", buildFile);
        myFile.removeObject(buildFile);
      }
      PBXGroup parent = each.getParent();
      if (parent != null) parent.removeFromAttributeList("children", each);
    }
    for (PBXReference each : toRemove) myFile.removeObject(each);
    myChanged = true;
    done(null);
  }

  /**
   * Removes a target: from the project's targets and the other targets' dependencies, with its configurations, build
   * phases, build files, dependencies and its product's reference.
   */
  public void removeTarget(@NotNull PBXTarget target) {
    PBXProject project = myFile.getProjectObject();
    project.removeFromAttributeList("targets", target);
    for (PBXTarget other : project.getTargets()) {
      for (PBXTargetDependency dependency : other.getDependencies()) {
        if (dependency.resolveTarget() != target) continue;
        other.removeFromAttributeList("dependencies", dependency);
        if (dependency.getTargetProxy() != null) myFile.removeObject(dependency.getTargetProxy());
        myFile.removeObject(dependency);
      }
    }
    for (PBXBuildPhase phase : target.getBuildPhases()) {
      for (PBXBuildFile buildFile : phase.getFiles()) myFile.removeObject(buildFile);
      myFile.removeObject(phase);
    }
    for (PBXTargetDependency dependency : target.getDependencies()) {
      if (dependency.getTargetProxy() != null) myFile.removeObject(dependency.getTargetProxy());
      myFile.removeObject(dependency);
    }
    XCConfigurationList configurationList = target.getBuildConfigurationList();
    for (XCBuildConfiguration configuration : configurationList.getConfigurations()) myFile.removeObject(configuration);
    myFile.removeObject(configurationList);
    PBXFileReference product = target instanceof PBXNativeTarget ? ((PBXNativeTarget)target).getProductReference() : null;
    if (product != null) removeReference(product);
    myFile.removeObject(target);
    myChanged = true;
    done(null);
  }

  /** Removes the build files from those of their phases that belong to the targets. */
  public void removeFromTargets(@NotNull List<PBXBuildFile> buildFiles, @NotNull List<PBXTarget> targets) {
    for (PBXBuildFile buildFile : buildFiles) {
      PBXBuildPhase phase = buildFile.getPhase();
      if (phase == null) continue;
      for (PBXTarget target : targets) {
        if (!target.getBuildPhases().contains(phase)) continue;
        phase.removeFromAttributeList("files", buildFile);
        myFile.removeObject(buildFile);
        myChanged = true;
      }
    }
    done(null);
  }

  /**
   * Links another project: a reference to its {@code .xcodeproj} in the main group and an entry of the project's
   * "projectReferences" (its products' group and that reference).
   */
  @NotNull
  public PBXReference addLinkedProject(@NotNull PBXProjectFile linkedProject) {
    PBXReference reference = addFile(linkedProject.getXcodeProjFile().getPath(), new PBXTarget[0], null, false).getReference();
    PBXGroup products = create("PBXGroup", PBXGroup.class);
    products.put("children", new ArrayList<>());
    products.put("name", "Products");
    products.put("sourceTree", PBXReference.SOURCE_TREE_GROUP);
    Dictionary entry = new Dictionary();
    entry.put("ProductGroup", products.getId().asString());
    entry.put("ProjectRef", reference.getId().asString());
    myFile.getProjectObject().getOrCreateList("projectReferences").add(entry);
    return done(reference);
  }

  /** Removes a linked project's reference with its entry of the project's "projectReferences" (the ProjectRef naming it). */
  public void removeLinkedProject(@NotNull PBXReference reference) {
    PBXProject project = myFile.getProjectObject();
    Object entries = project.get("projectReferences");
    if (entries instanceof List) {
      List<Object> kept = new ArrayList<>();
      for (Object each : (List<?>)entries) {
        boolean names = each instanceof java.util.Map && reference.getId().asString().equals(String.valueOf(((java.util.Map<?, ?>)each).get("ProjectRef")));
        if (!names) kept.add(each);
      }
      project.put("projectReferences", kept);
    }
    removeReference(reference);
  }

  /** Removes the references that resolve to these paths (a folder's path also removes what lies inside it). */
  public void remove(@NotNull Collection<String> paths) {
    remove(paths, false);
  }

  public void remove(@NotNull Collection<String> paths, boolean recursive) {
    for (PBXReference reference : new ArrayList<>(myFile.getAllReferences())) {
      if (myFile.findById(reference.getId()) == null) continue;
      String resolved = reference.resolvePath();
      if (resolved == null) continue;
      for (String path : paths) {
        if (resolved.equals(path) || recursive && resolved.startsWith(path + "/")) {
          removeReference(reference);
          break;
        }
      }
    }
  }

  /** Renames a reference: a new name, and a new path where it had one. */
  public void rename(@NotNull PBXReference reference, @Nullable String newPath, @Nullable String newName) {
    if (newName != null && reference.getName() != null) reference.put("name", newName);
    if (newPath != null && reference.getPath() != null) reference.put("path", newPath);
    else if (newName != null && reference.getName() == null) reference.put("name", newName);
    myChanged = true;
    done(null);
  }

  /**
   * Renames a reference to {@code newName}; where it moves from {@code oldPath} to {@code newPath} (its file or folder
   * renamed on disk), its path takes the new file name.
   */
  public void rename(@NotNull PBXReference reference, @NotNull String oldPath, @NotNull String newPath, @NotNull String newName) {
    String path = reference.getPath();
    String newRelativePath = null;
    if (path != null && !oldPath.equals(newPath)) {
      newRelativePath = path.substring(0, path.lastIndexOf('/') + 1) + new File(newPath).getName();
    }
    rename(reference, newRelativePath, newName);
  }

  /**
   * Follows files renamed or moved on disk: each pair is (old path, new path); references that stand for the old path,
   * or for a file below it, get the path of the new place (kept relative to their source tree).
   */
  public void rename(@NotNull List<com.intellij.openapi.util.Couple<String>> paths) {
    for (com.intellij.openapi.util.Couple<String> pair : paths) {
      String oldPath = pair.first;
      String newPath = pair.second;
      for (PBXReference each : myFile.getObjects(PBXReference.class)) {
        String resolved = each.resolvePath();
        String path = each.getPath();
        if (resolved == null || path == null) continue;
        if (!resolved.equals(oldPath) && !resolved.startsWith(oldPath + "/")) continue;
        String newResolved = newPath + resolved.substring(oldPath.length());
        if (PBXReference.SOURCE_TREE_ABSOLUTE.equals(each.getSourceTree()) || !resolved.endsWith(path)) {
          each.put("path", newResolved);
        }
        else {
          String base = resolved.substring(0, resolved.length() - path.length());
          if (base.startsWith(oldPath + "/")) continue;
          each.put("path", newResolved.startsWith(base) ? newResolved.substring(base.length()) : newResolved);
        }
        myChanged = true;
      }
    }
    myFile.resetReferencesCache();
    done(null);
  }

  /**
   * The references of these files (by path) take the files' present encodings as their {@code fileEncoding}; the
   * project file is written when one changed.
   */
  public void updateEncodings(@NotNull Collection<String> paths) {
    for (PBXReference each : myFile.getObjects(PBXReference.class)) {
      String resolved = each.resolvePath() == null ? null : Paths.get(each.resolvePath()).normalize().toString().replace('\\', '/');
      VirtualFile file = resolved == null || !paths.contains(resolved) ? null : com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(resolved);
      if (file == null || file.isDirectory()) continue;
      long code = com.intellij.ui.mac.foundation.Foundation.getEncodingCode(file.getCharset().name());
      if (code < 0 || Long.valueOf(code).equals(each.getFileEncoding())) continue;
      each.put("fileEncoding", String.valueOf(code));
      myChanged = true;
    }
    firePendingNotifications();
  }

  /** Gives the new path of a reference that is copied or moved. */
  public interface ReferencePathProvider {
    /** The new absolute path for the old one; null keeps the old path. */
    @Nullable
    String getNewPath(@NotNull String oldPath);

    /** Keeps every path. */
    @NotNull
    static ReferencePathProvider id() {
      return oldPath -> oldPath;
    }

    /** Paths under {@code fromDir} move under {@code toDir}; other paths go directly into {@code toDir}. */
    @NotNull
    static ReferencePathProvider forCopying(@NotNull String fromDir, @NotNull String toDir) {
      return oldPath -> {
        if (oldPath.equals(fromDir)) return toDir;
        if (oldPath.startsWith(fromDir + "/")) return toDir + oldPath.substring(fromDir.length());
        return toDir + "/" + new File(oldPath).getName();
      };
    }
  }

  /** Gives the targets (of the destination project) a copied reference joins. */
  public interface ReferenceTargetProvider {
    @NotNull
    List<PBXTarget> getTargets(@NotNull PBXReference source, @NotNull PBXProjectFile destination);

    /** The targets of the same names as the source's targets. */
    @NotNull
    static ReferenceTargetProvider id() {
      return (source, destination) -> {
        List<PBXTarget> result = new ArrayList<>();
        for (PBXTarget target : source.findTargets(PBXTarget.class)) {
          PBXTarget same = destination.findTarget(target.getName());
          if (same != null) result.add(same);
        }
        return result;
      };
    }

    @NotNull
    static ReferenceTargetProvider forTargets(@NotNull PBXTarget[] targets) {
      List<PBXTarget> list = Arrays.asList(targets);
      return (source, destination) -> list;
    }
  }

  /** One reference to copy, with how its path and targets change. */
  public static final class CopyInfo {
    @NotNull private final PBXReference mySource;
    @NotNull private final ReferencePathProvider myPathProvider;
    @NotNull private final ReferenceTargetProvider myTargetProvider;

    public CopyInfo(@NotNull PBXReference source, @NotNull ReferencePathProvider pathProvider, @NotNull ReferenceTargetProvider targetProvider) {
      mySource = source;
      myPathProvider = pathProvider;
      myTargetProvider = targetProvider;
    }

    @NotNull
    public PBXReference getSource() {
      return mySource;
    }

    @NotNull
    public ReferencePathProvider getPathProvider() {
      return myPathProvider;
    }

    @NotNull
    public ReferenceTargetProvider getTargetProvider() {
      return myTargetProvider;
    }
  }

  /** A copied reference and its copy. */
  public static final class CopyResult {
    @NotNull private final PBXReference mySource;
    @NotNull private final PBXReference myCopy;

    CopyResult(@NotNull PBXReference source, @NotNull PBXReference copy) {
      mySource = source;
      myCopy = copy;
    }

    @NotNull
    public PBXReference getSource() {
      return mySource;
    }

    @NotNull
    public PBXReference getCopy() {
      return myCopy;
    }
  }

  /** Gathers references (across projects) and removes them, with what they hold, in one go. */
  public static final class ReferenceRemover {
    private final Set<PBXReference> myRoots = new LinkedHashSet<>();

    public void addReference(@NotNull PBXReference reference) {
      myRoots.add(reference);
    }

    /** The references of the project that resolve to these paths. */
    public void addReferencesForPaths(@NotNull PBXProjectFile file, @NotNull Collection<String> paths) {
      Set<String> pathSet = new HashSet<>(paths);
      for (PBXReference reference : file.getAllReferences()) {
        String path = reference.resolvePath();
        if (path != null && pathSet.contains(path)) myRoots.add(reference);
      }
    }

    /** Every reference that goes: the roots and what their groups hold. */
    public void gatherAllReferences(@NotNull Set<PBXReference> result) {
      for (PBXReference root : myRoots) {
        if (root instanceof PBXGroup) ((PBXGroup)root).processWithChildren(ref -> result.add(ref));
        else result.add(root);
      }
    }

    /** Removes the gathered references and writes each changed project file. */
    public void removeAllReferences() {
      Set<PBXProjectFile> files = new LinkedHashSet<>();
      for (PBXReference root : myRoots) {
        PBXProjectFile file = root.getFile();
        if (file.findById(root.getId()) == null) continue;
        file.getManipulator().removeReference(root);
        files.add(file);
      }
      for (PBXProjectFile file : files) file.getManipulator().firePendingNotifications();
      myRoots.clear();
    }
  }

  /**
   * Copies references (of this or another project) into a group of this project: files get new references at the
   * paths the providers give, groups (a variant group as one) are copied with what they hold; each copied file or
   * variant group joins the targets the provider gives, in the phases the source was in. With {@code move} the sources
   * are removed (a move of the references).
   */
  @NotNull
  public List<CopyResult> deepCopyReferences(@NotNull List<CopyInfo> infos, @NotNull PBXGroup targetGroup, boolean move) {
    List<CopyResult> result = new ArrayList<>();
    for (CopyInfo info : infos) {
      copyReference(info, info.getSource(), targetGroup, result);
      if (move) (info.getSource().getFile() == myFile ? this : info.getSource().getFile().getManipulator()).removeReference(info.getSource());
    }
    return done(result);
  }

  private void copyReference(@NotNull CopyInfo info, @NotNull PBXReference source, @NotNull PBXGroup parent, @NotNull List<CopyResult> result) {
    String oldPath = source.resolvePath();
    String newPath = oldPath == null ? null : info.getPathProvider().getNewPath(oldPath);
    if (newPath == null) newPath = oldPath;
    PBXReference copy;
    if (source instanceof PBXGroup) {
      String kind = source instanceof PBXVariantGroup ? "PBXVariantGroup" : "PBXGroup";
      PBXGroup group = addGroup(kind, PBXReference.SOURCE_TREE_GROUP, source.getName(), null, parent, false);
      String parentPath = parent.resolvePath();
      if (source.getPath() != null && newPath != null) {
        group.put("path", parentPath != null && newPath.startsWith(parentPath + "/") ? newPath.substring(parentPath.length() + 1) : newPath);
        if (parentPath == null || !newPath.startsWith(parentPath + "/")) group.put("sourceTree", PBXReference.SOURCE_TREE_ABSOLUTE);
      }
      for (PBXReference child : ((PBXGroup)source).getChildren()) {
        copyReference(info, child, group, result);
      }
      copy = group;
    }
    else {
      PBXFileReference file = create("PBXFileReference", PBXFileReference.class);
      for (String key : new String[]{"name", "lastKnownFileType", "explicitFileType", "fileEncoding", "includeInIndex"}) {
        Object value = source.get(key);
        if (value != null) file.put(key, value);
      }
      String parentPath = parent.resolvePath();
      if (newPath != null && parentPath != null && newPath.startsWith(parentPath + "/")) {
        file.put("path", newPath.substring(parentPath.length() + 1));
        file.put("sourceTree", PBXReference.SOURCE_TREE_GROUP);
      }
      else if (newPath != null) {
        file.put("name", new File(newPath).getName());
        file.put("path", newPath);
        file.put("sourceTree", PBXReference.SOURCE_TREE_ABSOLUTE);
      }
      else {
        if (source.getName() != null) file.put("name", source.getName());
        if (source.getPath() != null) file.put("path", source.getPath());
        file.put("sourceTree", String.valueOf(source.getSourceTree()));
      }
      parent.appendChild(file);
      copy = file;
    }
    // a file or a variant group (built as one file) joins the targets in the phases the source was in
    if (!(copy instanceof PBXGroup) || copy instanceof PBXVariantGroup) {
      for (PBXTarget target : info.getTargetProvider().getTargets(source, myFile)) {
        Set<PBXBuildPhase.PhaseType> types = new LinkedHashSet<>();
        for (PBXBuildFile buildFile : source.findBuildFiles()) {
          PBXBuildPhase.PhaseType type = buildFile.getPhaseType();
          if (type != null) types.add(type);
        }
        if (types.isEmpty()) {
          PBXBuildPhase.Type type = phaseFor(copy.getFileType(), new File(String.valueOf(newPath)).getName());
          if (type != null) types.add(type);
        }
        for (PBXBuildPhase.PhaseType type : types) addToTarget(target, copy, type);
      }
    }
    result.add(new CopyResult(source, copy));
  }
}
