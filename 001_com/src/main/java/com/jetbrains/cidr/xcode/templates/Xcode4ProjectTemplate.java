/*
 * Turns an Xcode 4 style template into files on disk and a project.pbxproj model; the template is
 * a props map linked to ancestor and extension templates through lookupMap and extensionMap.
 * populate first walks the template hierarchy to collect pattern definitions, macros, node paths
 * and additional components, then writes each node's file through populateInner and applyContent.
 * Each component is then populated as its own template in a sibling folder. populateXcodeProject
 * creates or reuses the project file and runs generateProjectData for the main template and each
 * component. It wires target dependencies by index across all of them only after that, then saves.
 * The vars map is shared and mutated along the way, since option Variables chosen in forEveryUnit
 * are merged into it.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FactoryMap;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.model.PBXBuildPhase;
import com.jetbrains.cidr.xcode.model.PBXFileReference;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Xcode4ProjectTemplate extends XcodeProjectTemplate {
    /**
     * Maps a template identifier to its folder and props; ancestors, extensions and components are
     * all resolved through it, and an identifier missing here makes the hierarchy walk log a
     * warning and skip that branch.
     */
    private Map<String, Pair<File, Map<String, Object>>> lookupMap;
    /**
     * Maps a template identifier to the identifiers of templates that extend it;
     * processTemplateHierarchy visits those right after the template itself.
     */
    private Map<String, List<String>> extensionMap;


    /**
     * Both maps are kept by reference and handed to every template instance created during
     * hierarchy walks and component population, so all of them resolve identifiers against the
     * same data.
     */
    Xcode4ProjectTemplate(@NotNull String path,
                          @NotNull Map<String, Object> props,
                          @NotNull Map<String, Pair<File, Map<String, Object>>> lookupMap,
                          @NotNull Map<String, List<String>> extensionMap) {
        super(getTemplateName(path, props), path, props);
        this.lookupMap = lookupMap;
        this.extensionMap = extensionMap;
    }

    /**
     * Delegates to the inherited static lookup with this template's props and lookupMap; the
     * assertion records that a result is expected.
     */
    @Override
    @NotNull
    public Set<ApplePlatform> getSupportedPlatforms() {
        Set<ApplePlatform> set = getSupportedPlatforms(getProps(), lookupMap);
        assert set != null;
        return set;
    }

    /**
     * The display name is the Name prop when present, otherwise the template folder's name without
     * its extension, so Cocoa Application.xctemplate gives Cocoa Application.
     */
    private static String getTemplateName(String path, Map<String, Object> props) {
        if (props != null) {
            String name = (String) props.get("Name");
            if (name != null) return name;
        }
        return FileUtil.getNameWithoutExtension(new File(path).getName());
    }

    @Override
    public String toString() {
        return getIdentifier();
    }

    @Override
    @NotNull
    protected File getBaseFile() {
        // Every template in the hierarchy is checked. A later template's icon replaces an earlier
        // one, and within one template .icns replaces .tiff. The icon's folder is the base file; with
        // no icon at all, it is this template's own folder.
        final File[] path = {null};
        processTemplateSubtree(getIdentifier(), new Processor<Xcode4ProjectTemplate>() {
            public boolean process(Xcode4ProjectTemplate template) {
                File icon = new File(template.getPath(), "TemplateIcon.tiff");
                if (icon.exists()) path[0] = icon;
                icon = new File(template.getPath(), "TemplateIcon.icns");
                if (icon.exists()) path[0] = icon;
                return false;
            }
        });
        return path[0] == null ? new File(getPath()) : path[0].getParentFile();
    }

    /**
     * Returns the raw Description prop, null when it is absent; no macros are substituted.
     */
    @Override
    public String buildDescription() {
        return (String) getProps().get("Description");
    }

    /**
     * Walks the hierarchy with the extension flag, so Ancestors lists reached this way are visited
     * last-to-first, and records one defs entry per visited template with its folder path and a
     * fresh patterns map. Position in defs matters: applyContent merges patterns in this order, so
     * a later template's value under the same key wins, and it looks for source files starting
     * from the last entry.
     */
    private void gatherEverything(@Nullable final Project project,
                                  @NotNull final File dst,
                                  final Map<String, Object> vars,
                                  final Map<String, String> macros,
                                  final List<Map<String, Object>> defs,
                                  final Map<File, Node> nodes,
                                  final List<AdditionalComponent> components) {
        processTemplateHierarchy(getIdentifier(), new Processor<Xcode4ProjectTemplate>() {
            public boolean process(Xcode4ProjectTemplate template) {
                HashMap<String, Object> patterns = new HashMap<String, Object>();
                defs.add(new HashMap<String, Object>());
                defs.get(defs.size() - 1).put("path", template.getPath());
                defs.get(defs.size() - 1).put("patterns", patterns);
                final Map<String, Object> props = template.getProps();
                gatherEverythingFromProps(project, props, patterns, vars, macros, components, nodes, dst);
                return false;
            }
        }, true);
    }

    /**
     * Collects one template's contributions in three passes over the same units: definitions and
     * macros, then additional components, then file nodes. Macros from the first pass are used
     * when substituting component names and node paths in the later passes, so this order must be
     * kept.
     */
    private static void gatherEverythingFromProps(@NotNull final Project project,
                                                  final Map<String, Object> props,
                                                  final HashMap<String, Object> patterns,
                                                  final Map<String, Object> vars,
                                                  final Map<String, String> macros,
                                                  final List<AdditionalComponent> components,
                                                  final Map<File, Node> nodes, final File dst) {
        // Top-level Definitions and Macros apply regardless of RequiredOptions; forEveryUnit below
        // passes the top level again when its requirements hold, which only puts the same values
        // once more before the units override them.
        collectDefinitions(props, patterns, macros);
        forEveryUnit(props, vars, new Processor<Map<String, Object>>() {
            public boolean process(Map<String, Object> props) {
                collectDefinitions(props, patterns, macros);
                return false;
            }
        });
        forEveryUnit(props, vars, new Processor<Map<String, Object>>() {
            public boolean process(Map<String, Object> props) {
                Object list = props.get("Components");
                if (list instanceof Plist && !((Plist) list).isEmpty()) {
                    LOG.error("Unexpected plist for in 'components':\n" + props);
                }
                if (list instanceof List) {
                    //noinspection unchecked
                    for (Map<String, Object> item : (List<Map<String, Object>>) list) {
                        AdditionalComponent component = new AdditionalComponent();
                        // The substituted name is also the name of the component's folder under
                        // productPath.
                        component.name = XcodeTemplateUtil.substituteMacros(project, (String) item.get("Name"), macros, null);
                        component.identifier = (String) item.get("Identifier");
                        //noinspection unchecked
                        component.dependents = (List<String>) item.get("Dependents");
                        //noinspection unchecked
                        component.productDependents = (List<String>) item.get("ProductDependents");
                        // Components are deduplicated by Identifier across all units and
                        // templates; the first one gathered keeps its name and dependency lists,
                        // and later duplicates are dropped.
                        boolean found = false;
                        for (AdditionalComponent existing : components) {
                            if (existing.identifier.equals(component.identifier)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) components.add(component);
                    }
                }
                return false;
            }
        });
        // Each Nodes entry is keyed by the file its prefix names, so nodes for the same file from
        // different templates or units join one tree whose root stands for the file.
        withEveryNode(project, props, vars, dst, macros, new PairProcessor<String, File>() {
            public boolean process(String nodePath, File file) {
                // The raw, unsubstituted node string is split into path parts and an optional
                // definition; createNodeIfNeeded consumes the parts list.
                Pair<List<String>, String> path = XcodeTemplateUtil.nodePathAndDefinition(nodePath);
                Node node = nodes.get(file);
                if (node == null) {
                    node = new Node(null);
                    nodes.put(file, node);
                }
                node = createNodeIfNeeded(node, path.first);
                // The deepest node of the path receives the definition, replacing any earlier one
                // set for the same path.
                node.definition = path.second;
                return false;
            }
        });
    }

    /**
     * Definitions merge into the current template's patterns map, with later units replacing
     * earlier keys. Each Macros key is wrapped in triple underscores, so FOO mapped to bar becomes
     * ___FOO___ mapped to bar, the same form as the ___*___ key used in applyContent.
     */
    private static void collectDefinitions(Map<String, Object> props,
                                           HashMap<String, Object> patterns,
                                           Map<String, String> macros) {
        Map<String, Object> pt = (Map<String, Object>) props.get("Definitions");
        if (pt != null) patterns.putAll(pt);
        Map<String, String> mt = (Map<String, String>) props.get("Macros");
        if (mt != null) {
            for (String key: mt.keySet()) {
                macros.put(String.format("___%s___", key), mt.get(key));
            }
        }
    }

    /**
     * Writes one node and, recursively, its children into file, and reports the group path, source
     * tree, path and target indices its pattern sets. The node's colon-joined path, such as
     * main.m:imports:cocoa, is matched against the patterns of every template. The chosen value is
     * either a plain string appended to the file or a map that can create the file from a template
     * source, wrap the children in Beginning and End text and change their indent.
     */
    @NotNull
    private static FileInfo applyContent(@NotNull Project project,
                                       File file,
                                       Node node,
                                       List<Map<String, Object>> defs,
                                       int indent,
                                       Map<String, String> macros,
                                       final Map<String, Object> props) throws IOException {
        final String f = node.getPathString();

        // ___*___ carries the node's definition, or, for nodes at least three levels deep without
        // one, the last path part: main.m:imports:cocoa with no definition gives cocoa, while
        // main.m:imports leaves it null.
        String d = null;
        if (node.definition != null) {
            d = node.definition;
        } else {
            List<String> parts = node.getParts();
            if (parts.size() > 2) d = parts.get(parts.size() - 1);
        }
        macros.put("___*___", d != null ? XcodeTemplateUtil.substituteMacros(project, d, macros, props) : null);

        FileInfo info = new FileInfo();
        Object p = null;
        String bottom = null;
        int currentIndent = indent;

        // Matching keys from all templates are merged, a later template replacing an earlier value
        // under the identical key, and only the key that PATTERNS_COMPARATOR orders first is used.
        // With no match the node writes nothing itself but still processes its children.
        Map<String, Object> allPatterns = new HashMap<String, Object>();
        for (Map<String, Object> def : defs) {
            //noinspection unchecked
            Map<String, Object> patterns = (Map<String, Object>) def.get("patterns");
            for (Map.Entry<String, Object> entry : patterns.entrySet()) {
                if (XcodeTemplateUtil.patternMatches(entry.getKey(), f)) allPatterns.put(entry.getKey(), entry.getValue());
            }
        }
        String k = allPatterns.isEmpty() ? null : Collections.min(allPatterns.keySet(), XcodeTemplateUtil.PATTERNS_COMPARATOR);

        if (k != null) {
            p = allPatterns.get(k);
        }

        // Measured before anything is written for this node; File.length is 0 for a missing file,
        // so the first text written into a fresh file gets no leading line break.
        boolean empty = file.length() == 0;
        if (p instanceof Map) {
            //noinspection unchecked
            Map<String, Object> pattern = (Map<String, Object>) p;
            if (!file.exists()) {
                String path = (String) pattern.get("Path");
                if (path != null) {
                    // Source lookup runs from the last defs entry back to the first; an
                    // IOException moves on to the previous template's folder, and the first
                    // successful write stops the search.
                    for (int i = defs.size() - 1; i >= 0; i--) {
                        Map<String, Object> def = defs.get(i);
                        File src = new File((String) def.get("path"), path);

                        try {
                            // Text sources are read and written as UTF-8 with macros substituted;
                            // other sources go through copyRecursively, which also receives the
                            // macros.
                            if (XcodeTemplateUtil.isTextFile(src.getName())) {
                                FileUtil
                                    .writeToFile(file,
                                                 XcodeTemplateUtil.substituteMacros(project, FileUtil.loadFile(src, "UTF-8"),
                                                                  macros,
                                                                  props).getBytes("UTF-8"));
                            } else {
                                XcodeTemplateUtil.copyRecursively(project, src, file, macros, props);
                            }
                            break;
                        } catch (IOException e) {
                            continue;
                        }
                    }
                }
                else {
                    XcodeTemplateUtil.createFile(file);
                }
            }
            String b = (String) pattern.get("Beginning");
            if (b != null) {
                b = XcodeTemplateUtil.substituteMacros(project, b, macros, props);
                // Beginning is written at the caller's indent; an Indent value only changes
                // currentIndent, which applies to the children.
                XcodeTemplateUtil.appendToFile(file, (empty ? "" : "\n") + b, indent);
            }
            Object group = pattern.get("Group");
            // Group may be a single name or a list of names; generateProjectData nests one group
            // per entry under the file's top-level group.
            if (group instanceof String) {
                info.groupPath = Collections.singletonList((String) group);
            } else if (group instanceof List) {
                //noinspection unchecked
                info.groupPath = Collections.unmodifiableList((List<String>) group);
            }
            String pathType = (String) pattern.get("PathType");
            if (pathType != null) {
                info.sourceTree = pathType;
            }

            // Path is recorded even when the file already existed; generateProjectData uses it as
            // the project path only for the DeveloperDir source tree.
            String path = (String) pattern.get("Path");
            if (path != null) {
                info.path = path;
            }
            //noinspection unchecked
            List<Number> indices = (List<Number>) pattern.get("TargetIndices");
            if (indices != null) {
                info.targetIndices = indices;
            }
            bottom = (String) pattern.get("End");
            Object i = pattern.get("Indent");
            // Indent must be stored as a Long for this cast.
            if (i != null) currentIndent = ((Long) i).intValue();
        } else if (p instanceof String) {
            if (!file.exists()) XcodeTemplateUtil.createFile(file);
            String b = XcodeTemplateUtil.substituteMacros(project, (String) p, macros, props);
            XcodeTemplateUtil.appendToFile(file, (empty ? "" : "\n") + b, indent);
        }
        // A child's group path, source tree or path replaces this node's when set, so the last
        // child that sets one wins; target indices are never taken from children.
        for (Node child : node.children) {
            FileInfo childInfo = applyContent(project, file, child, defs, currentIndent, macros, props);
            if (childInfo.groupPath != null) info.groupPath = childInfo.groupPath;
            if (childInfo.sourceTree != null) info.sourceTree = childInfo.sourceTree;
            if (childInfo.path != null) info.path = childInfo.path;
        }
        // End follows all children, always on a new line, at the same indent as Beginning.
        if (bottom != null) {
            bottom = XcodeTemplateUtil.substituteMacros(project, bottom, macros, props);
            XcodeTemplateUtil.appendToFile(file, "\n" + bottom, indent);
        }

        info.file = file;
        return info;
    }


    /**
     * Walks or extends the node tree along path, removing the head of the list at each step, and
     * returns the deepest node. A node with no value yet, the root of a new file, takes the first
     * name, and a part equal to the current node's value reuses that node, so consecutive equal
     * parts collapse. For example, main.m:imports:cocoa then main.m:imports:foundation gives root
     * main.m, one child imports and two grandchildren. An empty path returns null.
     */
    private static Node createNodeIfNeeded(@NotNull Node node, List<String> path) {
        if (path.size() > 0) {
            String name = path.remove(0);
            Node child;
            if (node.value == null || node.value.equals(name)) {
                child = node;
            }
            else {
                child = null;
                for (Node n : node.children) {
                    if (n.value.equals(name)) {
                        child = n;
                        break;
                    }
                }
                if (child == null) {
                    child = new Node(node);
                }
            }
            child.value = name;
            Node n = createNodeIfNeeded(child, path);
            return n != null ? n : child;
        }
        return null;
    }

    /**
     * Returns the path of the .xcodeproj. With an existing project passed as __PROJECT__, its
     * organization name and base folder replace the caller's values, so files are written into
     * that project's folder. Files are generated before the project model is touched, first for
     * the main template under productPath/productName, then for each component gathered on the
     * way.
     */
    @Override
    @Nullable
    public String populate(@NotNull Map<String, Object> vars,
                           @NotNull Project project) throws IOException {
        // This single platform is used for every target, including those of components.
        final ApplePlatform platform = ContainerUtil.getFirstItem(getSupportedPlatforms());
        PBXProjectFile existingProject = (PBXProjectFile) vars.get("__PROJECT__");
        if (existingProject != null)  {
            vars.put("organizationName", existingProject.getProjectObject().getOrganizationName());
            vars.put("productPath", existingProject.getBaseDir().getPath());
        }

        final String productPath = (String) vars.get("productPath");
        final String productName = (String) vars.get("productName");

        File dst = new File(productPath);
        if (!dst.exists()) {
            boolean mkdirs = dst.mkdirs();
            if (!mkdirs) {
                throw new IOException("Unable to create directory: " + productPath);
            }
        }

        List<AdditionalComponent> components = new ArrayList<AdditionalComponent>();
        Map<String, String> macros = XcodeTemplateUtil.fillProjectMacros(
                (String) vars.get("productName"),
                (String) vars.get("organizationName"),
                (String) vars.get("productName"));
        addPlatformVersionInfo(platform, macros);

        // components is filled as a side effect of this call, and the loop below depends on it.
        Collection<FileInfo> generatedFiles = populateInner(project, new File(productPath, productName), vars, macros,
                                                            components);
        for (AdditionalComponent component : components) {
            component.populateComponent(project, platform, productPath, vars, lookupMap, extensionMap, productName,
                                        (String) vars.get("organizationName"));
        }

        File result = populateXcodeProject(project, platform, productPath, productName, generatedFiles, components, vars,
                                           macros);

        return result == null ? null : result.getPath();
    }

    /**
     * Creates productName.xcodeproj with an empty project.pbxproj when no project was passed in,
     * otherwise edits the passed one. The main template's data goes in first with doProject set,
     * then each component's; all of them append to allTargets and share sharedGroups. Dependencies
     * are resolved only after every target exists, because they refer to positions in allTargets.
     */
    @Nullable
    private File populateXcodeProject(@NotNull final Project project,
                                      @NotNull final ApplePlatform platform,
                                      @NotNull final String path,
                                      @NotNull final String productName,
                                      Collection<FileInfo> files,
                                      List<AdditionalComponent> components,
                                      Map<String, Object> vals,
                                      Map<String, String> macros) throws IOException {
        boolean isNew = false;
        PBXProjectFile pf = (PBXProjectFile) vals.get("__PROJECT__");
        if (pf == null) {
            isNew = true;
            File root = new File(path);
            // populate has already created productPath, so a missing folder here is treated as an
            // error rather than created.
            if (!root.exists()) throw new IOException("Cannot creation directory " + root);

            File dir = new File(root, productName + ".xcodeproj");
            // mkdir returns false when the .xcodeproj folder already exists, so generating a new
            // project twice into one folder raises an IOException.
            if (!dir.mkdir()) throw new IOException("Cannot creation directory " + dir);
            File probableProjectFile = new File(dir, "project.pbxproj");
            if (!probableProjectFile.createNewFile()) {
                throw new IOException("Cannot creation file " + probableProjectFile);
            }
            probableProjectFile.setLastModified(probableProjectFile.lastModified() - 5000L);

            LocalFileSystem lfs = LocalFileSystem.getInstance();
            // The VFS is refreshed so that the new file and the root folder are available as
            // VirtualFiles before the project model is created over them.
            final VirtualFile file = lfs.refreshAndFindFileByIoFile(probableProjectFile);
            LOG.assertTrue(file != null);
            VirtualFile rootDir = lfs.refreshAndFindFileByIoFile(root);
            LOG.assertTrue(rootDir != null);

            // In unit-test mode the root object gets a fixed id; otherwise null is passed.
            PbxId rootUuid =
                    ApplicationManager.getApplication().isUnitTestMode() ? PbxId.fromString("111111111111111111111110") : null;

            pf = PBXProjectFileManipulator.createNewProject(project, rootDir, file, rootUuid, null);
            pf.getProjectObject().setOrganizationName((String) vals.get("organizationName"));
        }

        PBXProjectFileManipulator manipulator = pf.getManipulator(false);

        final List<Target> allTargets = new ArrayList<Target>();
        final Map<String, PBXGroup> sharedGroups = new HashMap<String, PBXGroup>();

        generateProjectData(project, platform, manipulator, files, vals, macros, pf.getBaseDir(), null, null,
                            isNew, true, allTargets, sharedGroups);

        for (AdditionalComponent component : components) {
            component.generateProjectData(project, platform, pf.getBaseDir(), vals, manipulator, isNew,
                                          allTargets, sharedGroups);
        }

        // Must follow every generateProjectData call, since an index may name a target generated
        // after the one that lists it.
        updateTargetDependencies(manipulator, allTargets);

        pf.save();
        manipulator.firePendingNotifications();

        return new File(pf.getXcodeProjFile().getPath());
    }

    /**
     * Dependency numbers are positions in allTargets, which holds the main template's targets
     * followed by each component's, in the order they were generated. For example, with two main
     * targets, a component's first target is 2. Each list is deduplicated first, so no dependency
     * is added twice.
     */
    private static void updateTargetDependencies(@NotNull PBXProjectFileManipulator manipulator, @NotNull List<Target> allTargets) {
        for (Target currentTarget : allTargets) {
            ContainerUtil.removeDuplicates(currentTarget.targetDependencies);
            for (Long dependentTargetId : currentTarget.targetDependencies) {
                manipulator.addTargetDependency(currentTarget.pbxTarget, allTargets.get(dependentTargetId.intValue()).pbxTarget);
            }

            // A target naming TargetIdentifierToBeTested depends on the tested target, and how it
            // is linked then depends on whether that target is an executable.
            Target testedTarget = findTargetByIdentifier(allTargets, currentTarget.targetIdentifierToBeTested);
            if (testedTarget != null) {
                manipulator.addTargetDependency(currentTarget.pbxTarget, testedTarget.pbxTarget);
                if (testedTarget.pbxTarget instanceof PBXNativeTarget) {
                    PBXNativeTarget pbxNativeTarget = (PBXNativeTarget)testedTarget.pbxTarget;
                    if (pbxNativeTarget.isExecutable()) {
                        // Set BUNDLE_LOADER and TEST_HOST settings for test bundles hosted inside the executable
                        for (XCBuildConfiguration conf : currentTarget.pbxTarget.getBuildConfigurations()) {
                            // When the executable has no configuration matching this test
                            // configuration, that configuration's settings are left unchanged.
                            XCBuildConfiguration executableConfiguration = pbxNativeTarget.findSimilarOfPreferredConfiguration(conf);
                            if (executableConfiguration != null) {
                                // With EXECUTABLE_PATH App.app/App, BUNDLE_LOADER becomes
                                // $(BUILT_PRODUCTS_DIR)/App.app/App and TEST_HOST refers to
                                // BUNDLE_LOADER; a null path leaves both unset.
                                String program = executableConfiguration.getBuildSetting("EXECUTABLE_PATH").getString();
                                if (program != null) {
                                    BuildSetting buildSetting = conf.getBuildSetting("BUNDLE_LOADER");
                                    buildSetting.setUnresolvedString("$(BUILT_PRODUCTS_DIR)/" + program);
                                    conf.setBuildSetting(buildSetting);
                                    buildSetting = conf.getBuildSetting("TEST_HOST");
                                    buildSetting.setUnresolvedString("$(BUNDLE_LOADER)");
                                    conf.setBuildSetting(buildSetting);
                                }
                            }
                        }
                    } else {
                        // Add the tested product to the frameworks build phase
                        PBXFileReference pbxFileReference = pbxNativeTarget.getProductReference();
                        if (pbxFileReference != null) manipulator.addToTarget(currentTarget.pbxTarget, pbxFileReference, PBXBuildPhase.Type.FRAMEWORKS);
                    }
                }
            }

            // dependents reverse the direction: each listed target comes to depend on this one.
            ContainerUtil.removeDuplicates(currentTarget.dependents);
            for (Long itemId : currentTarget.dependents) {
                manipulator.addTargetDependency(allTargets.get(itemId.intValue()).pbxTarget, currentTarget.pbxTarget);
            }

            // addProductDependency takes this target first for productDependencies and second for
            // productDependents; both lists are deduplicated first.
            ContainerUtil.removeDuplicates(currentTarget.productDependencies);
            for (Long itemId : currentTarget.productDependencies) {
                PBXTarget target = allTargets.get(itemId.intValue()).pbxTarget;
                manipulator.addProductDependency(currentTarget.pbxTarget, target);
            }
            ContainerUtil.removeDuplicates(currentTarget.productDependents);
            for (Long itemId : currentTarget.productDependents) {
                PBXTarget target = allTargets.get(itemId.intValue()).pbxTarget;
                manipulator.addProductDependency(target, currentTarget.pbxTarget);
            }
        }
    }

    /**
     * Returns the first target whose TargetIdentifier equals the given one, or null for a null
     * identifier or no match.
     */
    @Nullable
    private static Target findTargetByIdentifier(List<Target> targetList, @Nullable String targetIdentifier) {
        if (targetIdentifier == null) return null;
        Target result = null;
        for (Target item : targetList) {
            if (Comparing.equal(item.targetIdentifier, targetIdentifier)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * A sub-template listed under Components, generated into its own folder named after it.
     * populateComponent must run before generateProjectData, because it sets the template, macros
     * and generated files that generateProjectData reads.
     */
    static class AdditionalComponent {
        public String name;
        public String identifier;
        /**
         * Entries are numeric strings giving positions in allTargets and are attached to the
         * component's first target; a non-numeric entry makes Long.parseLong throw.
         */
        public List<String> dependents;
        public List<String> productDependents;

        private Collection<FileInfo> generatedFiles;
        private Map<String, String> macros;
        private Xcode4ProjectTemplate template;

        /**
         * Creates basePath/name, resolves the component's template through lookupMap, builds
         * macros with the component name as the first argument and the product name as the third,
         * and writes the component's files into that folder.
         */
        public void populateComponent(@Nullable Project project,
                                      @NotNull ApplePlatform platform,
                                      @NotNull String basePath,
                                      @NotNull Map<String, Object> values,
                                      @NotNull Map<String, Pair<File, Map<String, Object>>> lookupMap,
                                      @NotNull Map<String, List<String>> extensionMap,
                                      @NotNull String productName,
                                      @Nullable String organizationName) throws IOException {

            File componentDir = new File(basePath, name);
            if (!componentDir.exists()) {
                if (!componentDir.mkdirs()) {
                    throw new XcodeTemplateUtil.TemplateIOException("Unable to create directory: " + componentDir.getPath());
                }
            }

            Pair<File, Map<String, Object>> p = lookupMap.get(identifier);
            LOG.assertTrue(p != null, String.format("Unable to find template data for identifier: %s!", identifier));

            macros = XcodeTemplateUtil.fillProjectMacros(name, organizationName, productName);
            addPlatformVersionInfo(platform, macros);

            // A fresh instance sharing both maps is used, so the component's own ancestors and
            // extensions take part in generation.
            template = new Xcode4ProjectTemplate(p.first.getPath(), p.second, lookupMap, extensionMap);
            generatedFiles = template.populateInner(project, componentDir, values, macros, new ArrayList<AdditionalComponent>());
        }

        /**
         * Passes doProject as false, so a component never adds project-level configurations, and
         * hands its dependents and productDependents to the first target it creates.
         */
        public void generateProjectData(@NotNull Project project,
                                        @NotNull ApplePlatform platform,
                                        VirtualFile rootDir,
                                        Map<String, Object> vals,
                                        PBXProjectFileManipulator manipulator,
                                        boolean isNew,
                                        @NotNull List<Target> allTargets,
                                        @NotNull Map<String, PBXGroup> sharedGroups) {

            template.generateProjectData(project, platform, manipulator, generatedFiles, vals, macros, rootDir, dependents, productDependents,
                                         isNew, false, allTargets, sharedGroups);
        }

        @Override
        public String toString() {
            return identifier + ": " + name;
        }

    }

    /**
     * One level of a file's node tree: the root carries the first part of the node path, deeper
     * nodes the later colon-separated parts, and definition holds the definition given for that
     * exact path.
     */
    public static class Node {
        public Node parent;
        public List<Node> children = new ArrayList<Node>();
        public String value;
        public String definition;

        /**
         * Registering with the parent here is what makes the new node reachable from
         * applyContent's child loop.
         */
        public Node(Node parent) {
            this.parent = parent;
            if (parent != null) {
                parent.children.add(this);
            }
        }

        @Override
        public String toString() {
            return value;
        }

        @NotNull
        public String getPathString() {
            String s = StringUtil.join(getParts(), ":");
            assert s != null;
            return s;
        }

        /**
         * Collects values from this node up to the root and reverses them, so the root's value
         * comes first, as in [main.m, imports, cocoa].
         */
        public List<String> getParts() {
            List<String> path = new ArrayList<String>();
            Node n = this;
            while(n != null) {
                path.add(n.value);
                n = n.parent;
            }
            Collections.reverse(path);
            return path;
        }
    }

    /**
     * Accumulates what all templates say about one target, merged by name across templates and
     * units, until populateTargets turns it into pbxTarget. The four dependency collections hold
     * positions in allTargets.
     */
    static class Target {
        public PBXTarget pbxTarget;
        public String name;
        public String targetType;
        public String targetIdentifier;
        public String productType;
        public String buildToolPath;
        public String buildToolArgsString;
        /**
         * Applied to every configuration that exists when they are read, and passed on when a
         * native target is created.
         */
        public Map<String, Object> sharedSettings = new HashMap<String, Object>();
        public Collection<Long> targetDependencies = new ArrayList<Long>();
        public Collection<Long> dependents = new ArrayList<Long>();
        public Collection<Long> productDependencies = new ArrayList<Long>();
        public Collection<Long> productDependents = new ArrayList<Long>();
        public String targetIdentifierToBeTested;
        public Collection<String> frameworks = new ArrayList<String>();
        public Collection<String> otherFrameworks = new ArrayList<String>();
        /**
         * FactoryMap creates an empty settings map on the first get of a name and keeps names in
         * insertion order, which is why callers read configurations and phases without null
         * checks.
         */
        public Map<String, Map<String, Object>> configurations = newMapFactory();
        public Map<String, Map<String, Object>> buildPhases = newMapFactory();

        private static Map<String, Map<String, Object>> newMapFactory() {
            return FactoryMap.createMap(key -> new HashMap<String, Object>(), LinkedHashMap::new);
        }

        public Target(String name) {
            this.name = name;
        }
    }

    /**
     * Collects targets and project settings from every template in the subtree, creates the
     * targets, adds the generated files and appends this template's targets to allTargets. doProject
     * decides whether project configurations are written for a new project.
     */
    protected void generateProjectData(@NotNull final Project project,
                                       @NotNull ApplePlatform platform,
                                       final PBXProjectFileManipulator manipulator,
                                       Collection<FileInfo> generatedFiles,
                                       final Map<String, Object> vals,
                                       final Map<String, String> macros,
                                       VirtualFile rootDir,
                                       List<String> dependents,
                                       List<String> productDependents,
                                       boolean isNew,
                                       boolean doProject,
                                       @NotNull List<Target> allTargets,
                                       @NotNull Map<String, PBXGroup> sharedGroups) {
        // projectTarget is never created in the project; it only collects project-level
        // configurations and shared settings.
        final Target projectTarget = new Target("__project__");
        final List<Target> resultTargets = new ArrayList<Target>();
        final Processor<Map<String, Object>> targetProcessor = new Processor<Map<String, Object>>() {
            public boolean process(Map<String, Object> category) {
                Map<String, Object> projectSettings = (Map<String, Object>) category.get("Project");
                if (projectSettings != null) {
                    Map<String, Map<String, Object>> configurations = (Map<String, Map<String, Object>>) projectSettings.get("Configurations");
                    if (configurations != null) {
                        for (String configName : configurations.keySet()) {
                            projectTarget.configurations.get(configName).putAll(configurations.get(configName));
                        }
                    }
                    applyTargetSettings(projectSettings, projectTarget);
                    // SDK becomes SDKROOT in every project configuration gathered so far;
                    // configurations introduced by a later unit do not get it from here.
                    String sdk = (String) projectSettings.get("SDK");
                    if (sdk != null) {
                        for (Map.Entry<String, Map<String, Object>> entry : projectTarget.configurations.entrySet()) {
                            entry.getValue().put("SDKROOT", sdk);
                        }
                    }
                }
                List<Map<String, Object>> targets = (List<Map<String, Object>>) category.get("Targets");
                if (targets != null) {
                    for (Map<String, Object> item : targets) {
                        String name = (String) item.get("Name");
                        if (name != null) {
                            name = XcodeTemplateUtil.substituteMacros(project, name, macros, null);
                        } else {
                            // An entry without Name is merged into the one target defined so far,
                            // which lets a descendant template extend an ancestor's single target;
                            // the check expects exactly one.
                            LOG.assertTrue(resultTargets.size() == 1);
                            name = resultTargets.get(0).name;
                        }
                        // Targets with the same substituted name are merged, and each scalar below
                        // replaces an earlier value only when set.
                        Target target = getOrCreateTarget(name, resultTargets);
                        String targetType = (String) item.get("TargetType");
                        if (targetType != null) target.targetType = targetType;
                        String targetIdentifier = (String) item.get("TargetIdentifier");
                        if (targetIdentifier != null) target.targetIdentifier = targetIdentifier;
                        String targetIdentifierToBeTested = (String) item.get("TargetIdentifierToBeTested");
                        if (targetIdentifierToBeTested != null) target.targetIdentifierToBeTested = targetIdentifierToBeTested;
                        String productType = (String) item.get("ProductType");
                        if (productType != null) target.productType = productType;
                        String buildToolPath = (String) item.get("BuildToolPath");
                        if (buildToolPath != null) target.buildToolPath = buildToolPath;
                        String buildToolArgsString = (String) item.get("BuildToolArgsString");
                        if (buildToolArgsString != null) target.buildToolArgsString = buildToolArgsString;
                        applyTargetSettings(item, target);
                        List<Map<String, Object>> phases = (List<Map<String, Object>>) item.get("BuildPhases");
                        if (phases != null) {
                            for (Map<String, Object> phase : phases) {
                                // Phases are keyed by Class, so repeated entries for one class
                                // merge. Other keys are decapitalized and YES or NO become 1 or 0,
                                // so RunOnlyForDeploymentPostprocessing YES is stored as
                                // runOnlyForDeploymentPostprocessing 1. Each entry resets files to
                                // an empty list and sets buildActionMask.
                                String phaseName = (String) phase.get("Class");
                                Map<String, Object> p = target.buildPhases.get(phaseName);
                                for (String key: phase.keySet()) {
                                    if ("Class".equals(key)) continue;
                                    Object o = phase.get(key);
                                    if (o instanceof String) {
                                        if ("YES".equals(o)) {
                                            o = "1";
                                        } else if ("NO".equals(o)) {
                                            o = "0";
                                        }
                                    }
                                    p.put(StringUtil.decapitalize(key), o);
                                }
                                p.put("files", new ArrayList<Object>());
                                p.put("buildActionMask", "2147483647");
                            }
                        }
                        //noinspection unchecked
                        List<Long> dependencies = (List<Long>) item.get("Dependencies");
                        if (dependencies != null) target.targetDependencies.addAll(dependencies);
                        //noinspection unchecked
                        List<Long> productDependencies = (List<Long>) item.get("ProductDependencies");
                        if (productDependencies != null) target.productDependencies.addAll(productDependencies);
                        //noinspection unchecked
                        List<String> frameworks = (List<String>) item.get("Frameworks");
                        if (frameworks != null) target.frameworks.addAll(frameworks);
                        //noinspection unchecked
                        List<String> otherFrameworks = (List<String>) item.get("OtherFrameworks");
                        if (otherFrameworks != null) target.otherFrameworks.addAll(otherFrameworks);
                    }
                }
                return false;
            }

            // Configurations are merged before SharedSettings, so a shared key overrides the same
            // key inside a configuration, and shared settings reach only configurations that exist
            // at that point. For example, Debug with A 1 and SharedSettings A 2 ends with A 2,
            // while a Release added by a later unit does not get A from here.
            private void applyTargetSettings(Map<String, Object> src, Target target) {
                Map<String, Map<String, Object>> config = (Map<String, Map<String, Object>>) src.get("Configurations");
                if (config != null) {
                    for (Map.Entry<String, Map<String, Object>> entry: config.entrySet()) {
                        target.configurations.get(entry.getKey()).putAll(entry.getValue());
                    }
                }
                Map<String, Object> shared = (Map<String, Object>) src.get("SharedSettings");
                if (shared != null) {
                    target.sharedSettings.putAll(shared);
                    for (Map.Entry<String, Map<String, Object>> entry: target.configurations.entrySet()) {
                        entry.getValue().putAll(shared);
                    }
                }
            }
        };
        // forEveryUnit already passes the top level when its RequiredOptions hold, and the
        // processor then runs on it once more. Top-level values are therefore applied again after
        // the units and win for keys both set. List entries such as Dependencies or Frameworks can
        // be added twice, and later removeDuplicates calls collapse them.
        processTemplateSubtree(getIdentifier(), new Processor<Xcode4ProjectTemplate>() {
            public boolean process(Xcode4ProjectTemplate template) {
                Map<String, Object> props = template.getProps();
                forEveryUnit(props, vals, targetProcessor);
                targetProcessor.process(props);
                return false;
            }
        });

        // For a new project only the main template writes project configurations. For an existing
        // one nothing is added at project level; the collected project settings are folded into
        // each target's configurations instead, overriding target values with the same key.
        if (isNew) {
            if (doProject) {
                for (Map.Entry<String, Map<String, Object>> entry : projectTarget.configurations.entrySet()) {
                    Map<String, Object> m = entry.getValue();
                    processConfigurationProperties(project, m, vals, macros);
                    manipulator.addConfiguration(entry.getKey(), m, null);
                }
            }
        } else {
            for (Target target : resultTargets) {
                for (Map.Entry<String, Map<String, Object>> entry : target.configurations.entrySet()) {
                    // Reading projectTarget.configurations creates an empty entry for a name it
                    // lacks, so such a target configuration keeps its own values.
                    entry.getValue().putAll(projectTarget.configurations.get(entry.getKey()));
                    entry.getValue().putAll(projectTarget.sharedSettings);
                }
                target.sharedSettings.putAll(projectTarget.sharedSettings);
            }
        }

        // nativeTargets follows resultTargets order, which is what TargetIndices refer to.
        List<PBXTarget> nativeTargets = populateTargets(project, resultTargets, manipulator, vals, macros, platform);

        for (FileInfo info : generatedFiles) {
            // Each file first goes into the group named after its top folder below rootDir, shared
            // across the main template and components through sharedGroups.
            PBXGroup fileGroup = findOrCreateGroup(manipulator, rootDir, info.file, sharedGroups);
            if (info.groupPath != null) {
                for (String g: info.groupPath) {
                    fileGroup = manipulator.addGroup("<group>", g, null, fileGroup);
                }
            }
            String path = info.file.getPath();
            String sourceTreeType = null;
            if (info.sourceTree != null) {
                // DeveloperDir is the only accepted PathType; the file is then added by its
                // pattern Path relative to DEVELOPER_DIR instead of its generated location, and
                // any other value throws.
                if ("DeveloperDir".equals(info.sourceTree)) {
                    sourceTreeType = "DEVELOPER_DIR";
                    path = info.path;
                }
                else {
                    throw new IllegalArgumentException("Unknown sourceTree: " + info.sourceTree);
                }
            }

            List<PBXTarget> targets;
            if (info.targetIndices != null) {
                targets = new SmartList<PBXTarget>();
                // Indices past the last created target are ignored; if none remain, the file joins
                // no target.
                for (Number i : info.targetIndices) {
                    if (i.intValue() < nativeTargets.size()) {
                        targets.add(nativeTargets.get(i.intValue()));
                    }
                }
            }
            else {
                targets = nativeTargets;
            }

            PBXBuildPhase.Type phase = null;
            PBXTarget[] array = targets.toArray(new PBXTarget[targets.size()]);
            // The file type decides the phase only with exactly one target: man pages, and headers
            // when the target has no Headers phase, go to Copy Files; otherwise null is passed to
            // addFile.
            if (array.length == 1) {
                final PBXTarget target = array[0];
                final AppleFileType type = AppleFileTypeManager.getInstance().findFileTypeByFilename(new File(path).getName());
                if (type != null && ("xcode.lang.man".equals(type.getLanguage()) || (type.isHeader() && target.getBuildPhase(PBXBuildPhase.Type.HEADERS) == null))) {
                    phase = PBXBuildPhase.Type.COPY_FILES;
                }
            }

            manipulator.addFile(path, array, fileGroup, false, sourceTreeType, phase, false);
        }

        // Component dependents and productDependents attach to the first target this call created;
        // with no targets they are dropped.
        Target moverTarget = ContainerUtil.getFirstItem(resultTargets);

        if (moverTarget != null) {
            if (dependents != null) {
                for (String s : dependents) {
                    moverTarget.dependents.add(Long.parseLong(s));
                }
            }
            if (productDependents != null) {
                for (String s : productDependents) {
                    moverTarget.productDependents.add(Long.parseLong(s));
                }
            }
        }
        // Appending here gives this template's targets their positions in allTargets, which all
        // dependency indices rely on.
        allTargets.addAll(resultTargets);
    }

    /**
     * Returns the target with exactly this name or appends a new one, so creation order is kept
     * and later matches the order of nativeTargets and allTargets.
     */
    private static Target getOrCreateTarget(@NotNull String name, @NotNull List<Target> targets) {
        for (Target target : targets) {
            if (name.equals(target.name)) return target;
        }
        Target target = new Target(name);
        targets.add(target);
        return target;
    }

    /**
     * Finds the group for the file's top-level entry below root, creating it once per name and
     * caching it in groups. For root /p and file /p/App/Src/main.m the walk ends on App; for
     * /p/main.m it ends on main.m itself.
     */
    private static PBXGroup findOrCreateGroup(PBXProjectFileManipulator manipulator,
                                              VirtualFile root, File child, Map<String, PBXGroup> groups) {
        String top = child.getParentFile().getName();
        // Name of the topmost path element below the root directory
        for (File f = child; !FileUtil.pathsEqual(root.getPath(), f.getPath()); f = f.getParentFile()) top = f.getName();

        PBXGroup group = groups.get(top);
        if (group == null) {
            group = manipulator.addGroup("<group>", null, top, null, true);
            groups.put(top, group);
        }
        return group;
    }

    /**
     * Creates a legacy target from the substituted build tool path and arguments, or a native
     * target from product type and shared settings. It then adds the target's configurations after
     * macro substitution, its build phases and its frameworks. Each created target is appended in
     * resultTargets order, so list positions match TargetIndices.
     */
    private static List<PBXTarget> populateTargets(@NotNull Project project,
                                                   List<Target> resultTargets,
                                                   PBXProjectFileManipulator manipulator,
                                                   Map<String, Object> vals,
                                                   Map<String, String> macros, ApplePlatform platform) {
        List<PBXTarget> nativeTargets = new ArrayList<PBXTarget>();
        for (Target target: resultTargets) {
            if ("Legacy".equals(target.targetType)) {
                target.pbxTarget = manipulator.addLegacyTarget(target.name,
                                                               XcodeTemplateUtil.substituteMacros(project, target.buildToolPath, macros, vals),
                                                               XcodeTemplateUtil.substituteMacros(project, target.buildToolArgsString, macros, vals));
            }
            else {
                target.pbxTarget = manipulator.addNativeTarget(target.name, target.productType, target.sharedSettings, platform);
            }
            nativeTargets.add(target.pbxTarget);

            for (String name: target.configurations.keySet()) {
                Map<String, Object> m = target.configurations.get(name);
                processConfigurationProperties(project, m, vals, macros);
                manipulator.addConfiguration(name, m, target.pbxTarget);
            }

            for (String phase: target.buildPhases.keySet()) {
                Map<String, Object> properties = target.buildPhases.get(phase);
                Map<String, Object> p = new HashMap<String, Object>();
                for (String key: properties.keySet()) {
                    p.put(StringUtil.decapitalize(key), properties.get(key));
                }
                manipulator.addBuildPhase(PBXBuildPhase.Type.fromName(phase), p, target.pbxTarget);
            }

            // The same framework name can be gathered from several templates, or twice from one
            // template's top level.
            ContainerUtil.removeDuplicates(target.frameworks);
            for (String framework: target.frameworks) {
                manipulator.addFramework(framework, target.pbxTarget);
            }
            ContainerUtil.removeDuplicates(target.otherFrameworks);
            // addOtherFramework receives no target, unlike addFramework above.
            for (String framework: target.otherFrameworks) {
                manipulator.addOtherFramework(framework);
            }
        }
        return nativeTargets;
    }

    /**
     * Substitutes macros in every string setting in place; replacing values of existing keys while
     * iterating is allowed because the key set does not change. For OTHER_LDFLAGS,
     * FRAMEWORK_SEARCH_PATHS and GCC_PREPROCESSOR_DEFINITIONS, a result whose first space lies
     * past position 0 is split on spaces into a list, so -ObjC -lz becomes [-ObjC, -lz]. A value
     * starting with a space stays one string.
     */
    private static void processConfigurationProperties(@NotNull Project project,
                                                       Map<String, Object> config,
                                                       Map<String, Object> vals,
                                                       Map<String, String> macros) {
        for (String n : config.keySet()) {
            Object v = config.get(n);
            if (v instanceof String) {
                Object substituted = XcodeTemplateUtil.substituteMacros(project, (String) v, macros, vals);
                if (("OTHER_LDFLAGS".equals(n) ||
                     "FRAMEWORK_SEARCH_PATHS".equals(n) ||
                     "GCC_PREPROCESSOR_DEFINITIONS".equals(n)
                    ) &&
                    ((String)substituted).indexOf(' ') > 0) {
                    substituted = StringUtil.split((String)substituted, " ");
                }
                config.put(n, substituted);
            }
        }
    }

    /**
     * Gathers the hierarchy's nodes for dst, then rebuilds each node file from scratch: the file
     * is deleted and written again from its node tree at indent 0. All files of one call share a
     * single generated UUID macro. FILENAME, FILEBASENAME and FILEBASENAMEASIDENTIFIER are set per
     * file on a copy of macros, so they do not leak between files; the last two both hold the name
     * without extension, so main.m gives main.
     */
    private Collection<FileInfo> populateInner(@NotNull final Project project,
                                               File dst,
                                               Map<String, Object> vars,
                                               Map<String, String> macros,
                                               List<AdditionalComponent> components) throws IOException {
        List<Map<String, Object>> defs = new ArrayList<Map<String, Object>>();
        Map<File, Node> nodes = new LinkedHashMap<File, Node>();

        gatherEverything(project, dst, vars, macros, defs, nodes, components);

        String uuid = XcodeTemplateUtil.generateUuid();
        XcodeTemplateUtil.putMacro("UUID", uuid, macros);
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        for (File file: nodes.keySet()) {
            Map<String, String> myMacros = new HashMap<String, String>(macros);

            XcodeTemplateUtil.putMacro("FILENAME", file.getName(), myMacros);
            XcodeTemplateUtil.putMacro("FILEBASENAMEASIDENTIFIER", FileUtil.getNameWithoutExtension(file), myMacros);
            XcodeTemplateUtil.putMacro("FILEBASENAME", FileUtil.getNameWithoutExtension(file), myMacros);

            // A file that cannot be deleted aborts the whole generation with an IOException.
            if (!FileUtil.delete(file)) {
                throw new IOException("Cannot delete " + file);
            }
            fileInfos.add(applyContent(project, file, nodes.get(file), defs, 0, myMacros, vars));
        }
        return fileInfos;
    }

    /**
     * Feeds the top-level Nodes, then the Nodes of every unit selected by forEveryUnit, to
     * processor. The top level is handled regardless of its RequiredOptions, and again through
     * forEveryUnit when they hold; the repeat lands on the same tree nodes.
     */
    private static void withEveryNode(@Nullable final Project project,
                                      @NotNull Map<String, Object> props,
                                      @NotNull final Map<String, Object> vars,
                                      @NotNull final File dst,
                                      @NotNull final Map<String, String> macros,
                                      @NotNull final PairProcessor<String, File> processor) {
        processNodes(project, dst, macros, vars, processor, (List<String>) props.get("Nodes"));
        forEveryUnit(props, vars, new Processor<Map<String, Object>>() {
            public boolean process(Map<String, Object> props) {
                List<String> list = (List<String>) props.get("Nodes");
                processNodes(project, dst, macros, vars, processor, list);
                return false;
            }
        });
    }

    /**
     * Applies fun to the props themselves when their RequiredOptions hold, and only then goes on
     * to the units chosen by each option with Units. The chosen key is the option's value in vars,
     * else its Default, else an empty string, compared as a string, so a Boolean true selects the
     * unit keyed true. Variables for the chosen value are merged into vars before that option's
     * unit runs, so later options, units and calls see them.
     */
    private static void forEveryUnit(@NotNull Map<String, Object> props,
                                      @NotNull Map<String, Object> vars,
                                      @NotNull Processor<Map<String, Object>> fun) {
        processIfRequiredMet(props, vars, fun);

        Map<String, String> requiredOptions = (Map<String, String>) props.get("RequiredOptions");
        if (requiredOptions != null) {
            for (String o :requiredOptions.keySet()) {
                Object v = vars.get(o);
                if (!requiredOptions.get(o).toString().equals(v.toString())) {
                    return;
                }
            }
        }

        List<Map<String, Object>> options = (List<Map<String, Object>>) props.get("Options");
        if (options != null) {
            for (Map<String, Object> option : options) {
                Map<String, Object> units = (Map<String, Object>) option.get("Units");
                if (units != null) {
                    // For example, Identifier languageChoice with vars holding Swift selects the
                    // Swift unit; with no entry in vars and a Default of Objective-C, that unit is
                    // taken instead.
                    Object v = vars.get((String) option.get("Identifier"));
                    if (v == null) v = option.get("Default");
                    v = v == null ? "" : v.toString();
                    Object variables = option.get("Variables");
                    if (variables != null) {
                        Object val = ((Map<String, Object>) variables).get(v.toString());
                        if (val != null) {
                            //noinspection unchecked
                            vars.putAll((Map<String, Object>) val);
                        }
                    }
                    Object unit = units.get(v.toString());
                    // A unit may be a single map or a list of maps; each map is still checked
                    // against its own RequiredOptions, and list items that are not maps are
                    // skipped.
                    if (unit instanceof Map) {
                        processIfRequiredMet((Map<String, Object>) unit, vars, fun);
                    } else if (unit instanceof List) {
                        for (Object object: ((List<? extends Object>) unit)) {
                            if (object instanceof Map) {
                                processIfRequiredMet((Map<String, Object>) object, vars, fun);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls processor only when every RequiredOptions entry equals the string form of the matching
     * vars value; any mismatch skips it, and a missing option is reported through LOG.assertTrue.
     */
    private static void processIfRequiredMet(Map<String, Object> props, Map<String, Object> vars, Processor<Map<String, Object>> processor) {
        Map<String, String> requiredOptions = (Map<String, String>) props.get("RequiredOptions");
        if (requiredOptions != null) {
            for (String o: requiredOptions.keySet()) {
                Object v = vars.get(o);
                LOG.assertTrue(v != null, "Required option " + o + " not found.\n" +
                               "All required options are: " + requiredOptions.keySet());
                if (!requiredOptions.get(o).equals(v.toString())) {
                    return;
                }
            }
        }
        processor.process(props);
    }

    /**
     * Substitutes macros in each node string and takes the part before the first colon as a file
     * under dst. With ___FOO___ mapped to App, ___FOO___.m:imports names dst/App.m. The processor
     * still receives the unsubstituted string, and a null list does nothing.
     */
    private static void processNodes(@NotNull Project project,
                               File dst,
                               Map<String, String> macros,
                               Map<String, Object> vars,
                               PairProcessor<String, File> processor,
                               List<String> nodes) {
        if (nodes != null) {
            for (String node: nodes) {
                String substituted = XcodeTemplateUtil.substituteMacros(project, node, macros, vars);
                int index = substituted.indexOf(':');
                File file = new File(dst, index == -1 ? substituted : substituted.substring(0, index));
                processor.process(node, file);
            }
        }
    }

    /**
     * Visits ancestors in the order they are listed, then the template, then its extensions.
     */
    private void processTemplateSubtree(@NotNull String identifier, @NotNull Processor<Xcode4ProjectTemplate> processor) {
        processTemplateHierarchy(identifier, processor, false);
    }

    /**
     * Visits a template's ancestors, then the template, then each extension from extensionMap
     * together with its own hierarchy. The processor's result is ignored, so no visit stops the
     * walk.
     */
    private void processTemplateHierarchy(@NotNull String identifier, @NotNull Processor<Xcode4ProjectTemplate> processor, boolean isExtension) {
        Pair<File, Map<String, Object>> p = lookupMap.get(identifier);
        if (p == null) {
            LOG.warn("template " + identifier + " not found");
            return;
        }
        Map<String, Object> props = p.second;
        Object ancestors = props.get("Ancestors");
        if (ancestors instanceof List) {
            // With the flag set, this template's Ancestors list is walked last-to-first, so [A, B]
            // visits B's subtree before A's; each ancestor subtree itself is walked without the
            // flag, while extensions keep it.
            if (isExtension) {
                for (int i = ((List) ancestors).size() - 1; i >= 0; i--) {
                    processTemplateSubtree((String) ((List) ancestors).get(i), processor);
                }
            }
            else {
                //noinspection unchecked
                for (String ancestor : ((List<String>) ancestors)) {
                    processTemplateSubtree(ancestor, processor);
                }
            }
        }
        Xcode4ProjectTemplate template;
        // The template matching this instance's identifier is visited as this; others become fresh
        // instances sharing both maps.
        if (getIdentifier().equals(identifier)) {
            template = this;
        }
        else {
            template = new Xcode4ProjectTemplate(p.first.getPath(), props, lookupMap, extensionMap);
        }
        processor.process(template);

        List<String> list = extensionMap.get(template.getIdentifier());
        if (list != null) {
            for (String i: list) {
                processTemplateHierarchy(i, processor, isExtension);
            }
        }
    }

    /**
     * Adapts the general processor through a method reference, so it sees the same visit order as
     * processTemplateSubtree.
     */
    @Override
    public void processRecursively(@NotNull Processor<XcodeProjectTemplate> processor) {
        processTemplateSubtree(getIdentifier(), processor::process);
    }

    /**
     * Identifier is required in every template's props; lookupMap, extensionMap and the hierarchy
     * walk are all keyed by it.
     */
    @NotNull
    private String getIdentifier() {
        String id = (String) getProps().get("Identifier");
        assert id != null;
        return id;
    }

    /**
     * Gathers every typed option from the whole subtree, keyed by Identifier, and reports each one
     * once to consumer. A later template's option with the same Identifier replaces the earlier
     * data but keeps its first position, because LinkedHashMap keeps insertion order when a key is
     * replaced.
     */
    @Override
    public void iterateOptions(@NotNull OptionConsumer consumer) {
        final Map<String, Object[]> options = new LinkedHashMap<String, Object[]>();
        processTemplateSubtree(getIdentifier(), new Processor<Xcode4ProjectTemplate>() {
            public boolean process(Xcode4ProjectTemplate template) {
                Map<String, Object> props = template.getProps();
                List<Object> optionList = (List<Object>) props.get("Options");
                if (optionList != null) {
                    for (Object object: optionList) {
                        if (object instanceof Map) {
                            Map<String, Object> option = (Map<String, Object>)object;
                            String typeName = (String)option.get("Type");
                            // Options without Type are skipped silently; those whose upper-cased
                            // Type is not an OptionConsumer.Type constant are logged and skipped.
                            if (typeName == null) continue;
                            OptionConsumer.Type type;
                            try {
                                type = OptionConsumer.Type.valueOf(typeName.toUpperCase());
                            }
                            catch(IllegalArgumentException ex) {
                                LOG.info(String.format("Unknown option type: %s", ((String)option.get("Type")).toUpperCase()));
                                continue;
                            }
                            String d = (String) option.get("Default");
                            Object defaultValue = d;
                            if (d != null) {
                                switch(type) {
                                    case CHECKBOX:
                                        // Only checkbox defaults are converted, so the text true
                                        // becomes Boolean.TRUE; other defaults stay strings.
                                        defaultValue = Boolean.valueOf(d);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            List<String> requiredList = null;
                            // Only the names of required options are reported, taken from the
                            // option itself or, failing that, from the template's top-level
                            // RequiredOptions.
                            Map<String, String> requiredOptions = (Map<String, String>) option.get("RequiredOptions");
                            if (requiredOptions != null) {
                                requiredList = ContainerUtil.map(requiredOptions.keySet(), new Function<String, String>() {
                                    public String fun(String o) {
                                        return o;
                                    }
                                });
                            }
                            else {
                                Map<String, String> projectRequiredOptions = (Map<String, String>) props.get("RequiredOptions");
                                if (projectRequiredOptions != null) {
                                    requiredList = ContainerUtil.map(projectRequiredOptions.keySet(), new Function<String, String>() {
                                        public String fun(String o) {
                                            return o;
                                        }
                                    });
                                }
                            }
                            ArrayList<String> choices = null;
                            // Popup choices are the keys of Units, the same keys forEveryUnit
                            // selects by.
                            if (type == OptionConsumer.Type.POPUP) {
                                Map<String, Object> units = (Map<String, Object>) option.get("Units");
                                choices = new ArrayList<String>(units.keySet());
                            }
                            boolean notPersisted = XcodeTemplateUtil.isTrue(option.get("NotPersisted"));
                            boolean required = XcodeTemplateUtil.isTrue(option.get("Required"));
                            // Array positions are type, name, choices, default, required option
                            // names, EmptyReplacement, Required, NotPersisted and Description,
                            // read back in that order below.
                            options.put((String) option.get("Identifier"),
                                        new Object[]{type, (String) option.get("Name"), choices, defaultValue, requiredList,
                                                (String) option.get("EmptyReplacement"), required, notPersisted, (String)option.get("Description")});
                        }
                    }
                }
                return false;
            }
        });
        for (String key: options.keySet()) {
            Object[] info = options.get(key);
            OptionConsumer.Type type = (OptionConsumer.Type) info[0];
            // Each call gets a fresh empty map and null as its last two arguments.
            consumer.consume(type,
                             key,
                             (String)info[1],
                             info[2],
                             info[3],
                             (List<String>)info[4],
                             (String)info[5],
                             (Boolean)info[6],
                             (Boolean)info[7],
                             (String)info[8], new HashMap<String, String>(), null);
        }
    }

    /**
     * Holds what applyContent reports for one generated file: the groups to nest it under, an
     * optional source tree with its Path, and the positions of the targets it belongs to; a null
     * targetIndices means every target the template creates.
     */
    private static class FileInfo {
        public String sourceTree;
        public List<String> groupPath;
        public File file;
        public String path;
        public List<Number> targetIndices;

        @Override
        public String toString() {
            return file + (groupPath == null ? "" : "(" + StringUtil.join(groupPath, ".") + ")");
        }
    }
}
