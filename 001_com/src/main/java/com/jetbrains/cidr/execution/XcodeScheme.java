package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.PathUtil;
import com.intellij.util.StringBuilderSpinAllocator;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.testing.AppCodeOCUnitRunConfiguration;
import com.jetbrains.cidr.execution.testing.AppCodeTestRunConfiguration;
import com.jetbrains.cidr.execution.testing.CidrTestScope;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement;
import com.jetbrains.cidr.execution.testing.OCTestUtil;
import com.jetbrains.cidr.execution.testing.OCUnitTestScopeElement;
import com.jetbrains.cidr.xcode.model.AppCodeBuildTarget;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XCContainer;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * In-memory model of an Xcode scheme file whose root element is "Scheme". It maps the build,
 * launch and test actions to and from AppCode run configurations, and writes the result in its own
 * XML layout through MyWriter.
 */
public class XcodeScheme {
  public static final String ELEMENT_SCHEME = "Scheme";
  private static final String YES_VALUE = "YES";
  private static final String NO_VALUE = "NO";
  @NotNull private final Document document;
  @NotNull private final String name;
  @NotNull private final File file;

  @NotNull
  public static XcodeScheme create(@NotNull File file) {
    return new XcodeScheme(file, createDocument());
  }

  @NotNull
  public static XcodeScheme load(@NotNull File file) throws IOException {
    return new XcodeScheme(file, loadDocument(file));
  }

  @NotNull
  public static XcodeScheme create(@NotNull File file, @NotNull Document document) {
    return new XcodeScheme(file, document);
  }

  private XcodeScheme(@NotNull File file, @NotNull Document document) {
    this.file = file;
    // The scheme name is the file name without its extension, so renaming the file renames the
    // scheme.
    this.name = FileUtil.getNameWithoutExtension(file);
    this.document = document;
  }

  @NotNull
  private static Document createDocument() {
    Element element = new Element(ELEMENT_SCHEME);
    // Only newly created documents get this version attribute; loaded documents keep whatever they
    // already have.
    element.setAttribute("version", "1.3");

    return new Document(element);
  }

  @NotNull
  private static Document loadDocument(@NotNull File file) throws IOException {
    try {
      Document document = JDOMUtil.loadDocument(file);
      Element root = document.getRootElement();
      // Any other root element is rejected, so every XcodeScheme holds a document rooted at
      // "Scheme".
      if (root == null || !ELEMENT_SCHEME.equals(root.getName())) {
        throw new IOException("Unknown scheme format");
      }
      return document;
    }
    catch (JDOMException ex) {
      // Parse errors are rethrown as IOException, so callers handle a single exception type.
      throw new IOException(ex);
    }
  }

  @NotNull
  public File getFile() {
    return file;
  }

  /** The scheme file's name ("Name.xcscheme"), as the scheme list keys it. */
  @NotNull
  public String getFileName() {
    return getFile().getName();
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public Document getDocument() {
    return document;
  }

  public void save() throws IOException {
    saveTo(file);
  }

  public void saveTo(@NotNull File file) throws IOException {
    // Missing parent directories are created before writing, and failing to create them aborts the
    // save.
    if (!FileUtil.createParentDirs(file)) {
      throw new IOException("Cannot create directory " + file.getParentFile());
    }
    // FileWriter uses the platform default charset, but escapeText turns every character above
    // 0x7f into a numeric reference. The output is therefore pure ASCII and matches the UTF-8
    // declaration in the header.
    Writer writer = new BufferedWriter(new FileWriter(file));
    try {
      new MyWriter(writer).write(document);
    }
    finally {
      writer.close();
    }
  }

  public boolean isChanged() {
    try {
      // A missing file counts as changed. Leading and trailing whitespace is ignored, so only a
      // difference in content triggers a rewrite.
      return !getFile().exists() || !FileUtil.loadFile(getFile(), "UTF-8").trim().equals(getDocumentText().trim());
    }
    catch (IOException ex) {
      OCLog.LOG.error(ex);
      // If the file cannot be read, the scheme is reported as changed so that a later save
      // overwrites it.
      return true;
    }
  }

  @NotNull
  public String getDocumentText() {
    StringWriter writer = new StringWriter();
    try {
      try {
        new MyWriter(writer).write(document);
        return writer.toString();
      }
      finally {
        writer.close();
      }
    }
    catch (IOException ex) {
      OCLog.LOG.error(ex);
      // An empty string is returned after the error is logged, which isChanged then sees as a
      // difference.
      return "";
    }
  }

  public void deleteFile() {
    FileUtil.delete(file);
  }

  @NotNull
  AppCodeRunConfigurationType getRunConfigurationType(@NotNull Project project, @Nullable ConfigurationType requested) {
    // Passing null asks for targets from every action, so a scheme with only a test action still
    // yields a target.
    Pair<BuildTargetData, ExecutableData> targets = doGetBuildTargetAndExecutableData(null);
    List<PBXTarget> allTargets = XcodeMetaData.getInstance(project).getTargets(null);
    PBXTarget target = AppCodeBuildConfigurationHelper.findTarget(allTargets, targets.first);
    if (target == null) {
      // If no build target resolves, the target of the launch executable is tried next.
      target = AppCodeBuildConfigurationHelper.findTarget(allTargets, targets.second == null ? null : targets.second.target);
    }
    if (target != null) {
      // The requested type is kept whenever it fits the target. Otherwise the first compatible
      // registered type wins, and the app type is the final default.
      if (requested instanceof AppCodeRunConfigurationType && ((AppCodeRunConfigurationType)requested).isCompatibleWith(target)) {
        return (AppCodeRunConfigurationType)requested;
      } else {
        for (AppCodeRunConfigurationType next : AppCodeRunConfigurationType.getConfigurationTypes(project)) {
          if (next.isCompatibleWith(target)) {
            return next;
          }
        }
      }
    }
    return AppCodeAppRunConfigurationType.getInstance();
  }

  @NotNull
  public Pair<BuildTargetData, ExecutableData> getBuildTargetAndExecutableData(boolean testRun) {
    return doGetBuildTargetAndExecutableData(testRun);
  }

  /**
   * testRun null means "either run or test". TRUE takes the target from the build entry or the
   * test action and drops the executable. FALSE takes it from the build entry or the launch
   * runnable.
   */
  @NotNull
  private Pair<BuildTargetData, ExecutableData> doGetBuildTargetAndExecutableData(@Nullable Boolean testRun) {
    BuildTargetData buildTargetData = null;
    ExecutableData executableData = null;

    buildTargetData = buildTargetDataFrom(getChild(getChild(getBuildAction(), "BuildActionEntries"), "BuildActionEntry"));
    BuildTargetData runTargetData = buildTargetDataFrom(getChild(getLaunchAction(), "BuildableProductRunnable"));
    if (runTargetData != null) {
      executableData = new ExecutableData(runTargetData);
    }
    else {
      // A PathRunnable is used only when there is no BuildableProductRunnable.
      String filePath = getAttribute(getChild(getLaunchAction(), "PathRunnable"), "FilePath");
      if (filePath != null) {
        executableData = new ExecutableData(filePath);
      }
    }

    if (buildTargetData == null && (testRun == null || !testRun)) {
      buildTargetData = runTargetData;
    }
    if (buildTargetData == null && (testRun == null || testRun)) {
      buildTargetData = buildTargetDataFrom(getChild(getChild(getTestAction(), "Testables"), "TestableReference"));
    }
    // Test runs never carry an executable, even if the launch action names one.
    if (testRun == Boolean.TRUE) {
      return Pair.create(buildTargetData, null);
    } else {
      return Pair.create(buildTargetData, executableData);
    }
  }

  @Nullable
  private BuildTargetData buildTargetDataFrom(@Nullable Element buildableTargetReference) {
    if (buildableTargetReference == null) return null;
    Element buildableReference = getChild(buildableTargetReference, "BuildableReference");
    String blueprintName = getAttribute(buildableReference, "BlueprintName");
    String referencedContainer = getAttribute(buildableReference, "ReferencedContainer");
    if (blueprintName == null || referencedContainer == null) return null;
    final String containerPrefix = "container:";
    String path = referencedContainer.startsWith(containerPrefix) ? referencedContainer.substring(containerPrefix.length()) : null;
    String projectName = path == null ? null : FileUtil.getNameWithoutExtension(PathUtil.getFileName(path));
    return projectName == null ? null : new BuildTargetData(projectName, blueprintName);
  }

  /**
   * Nothing is written when the schemes manager has no container for this scheme.
   */
  public void setBuildAndRunTargets(@NotNull AppCodeRunConfiguration config) {
    Project project = config.getProject();
    XcodeSchemesManager schemesManager = XcodeSchemesManager.getInstance(project);
    XCContainer container = schemesManager.getContainer(this);
    if (container == null) return;

    BuildTargetAndConfigurationData targetAndConfigurationData = config.getTargetAndConfigurationData();
    BuildTargetData target = targetAndConfigurationData == null ? null : targetAndConfigurationData.target;

    PBXTarget targetToBuild = config.getTarget();
    XCBuildConfiguration configToBuild = config.getConfiguration();
    if (configToBuild == null && targetToBuild != null) {
      // Without an explicit configuration, the target's first build configuration supplies the
      // product name in setTarget.
      configToBuild = ContainerUtil.getFirstItem(targetToBuild.getBuildConfigurations());
    }
    
    boolean testBuild = isOCUnitConfiguration(config);

    Element buildableEntry = getOrCreateChild(getOrCreateChild(getOrCreateBuildAction(), "BuildActionEntries"), "BuildActionEntry");
    // buildForRunning is always set. buildForTesting is only ever set here and is never reset to
    // NO for non-test runs.
    setAttribute(buildableEntry, "buildForRunning", YES_VALUE);
    if (testBuild) {
      setAttribute(buildableEntry, "buildForTesting", YES_VALUE);
    }
    
    ArrayList<Element> buildableEntries = new ArrayList<>(2);
    buildableEntries.add(buildableEntry);
    if (testBuild) {
      // Test builds write the same target into both the build entry and the matching
      // TestableReference.
      buildableEntries.add(getOrCreateTestableReference(targetToBuild));
    }
    
    AppCodeBuildConfigurationHelper helper = config.getHelper();
    for (Element e : buildableEntries) {
      // setTarget detaches an entry whose target is null, so a configuration without a target
      // removes it from the scheme.
      setTarget(e, container, target, targetToBuild, configToBuild);
    }      

    if (!testBuild) {
      Element buildableProductRunnable = getChild(getLaunchAction(), "BuildableProductRunnable");
      Element pathRunnable = getChild(getLaunchAction(), "PathRunnable");
      ExecutableData ed = null;
      if (config instanceof AppCodeAppRunConfiguration) {
        ed = ((AppCodeAppRunConfiguration)config).getExecutableData();
      }
      if (ed == null) {
        // With no executable, both kinds of runnable are removed.
        if (buildableProductRunnable != null) buildableProductRunnable.detach();
        if (pathRunnable != null) pathRunnable.detach();
        return;
      }
      if (ed.path != null) {
        if (buildableProductRunnable != null) buildableProductRunnable.detach();
        // A path executable and a buildable runnable are mutually exclusive, so the other one is
        // always detached. A newly created runnable goes in first position, while an existing one
        // stays where it is.
        Element pr = getOrCreateChildAt(getOrCreateLaunchAction(), "PathRunnable", 0);
        pr.setAttribute("FilePath", ed.path);
        return;
      }
      if (pathRunnable != null) pathRunnable.detach();
      BuildTargetData runTarget = ed.target;
      AppCodeBuildTarget<PBXNativeTarget> runBuildTarget = helper.findRunTarget(runTarget);
      PBXTarget runTargetToBuild = runBuildTarget == null ? null : runBuildTarget.getTarget();
      // The run target's configuration is chosen to resemble the build configuration, so build and
      // run use matching settings.
      XCBuildConfiguration runConfigToBuild = runTargetToBuild == null ? null : runTargetToBuild.findSimilarOfPreferredConfiguration(configToBuild);
      Element buildableProductRunnable1 = getOrCreateChildAt(getOrCreateLaunchAction(), "BuildableProductRunnable", 0);
      setTarget(buildableProductRunnable1, container, runTarget, runTargetToBuild, runConfigToBuild);
    }
  }

  @NotNull
  private Element getOrCreateTestableReference(@Nullable PBXTarget targetToTest) {
    Element result = null;
    Element allTestables = getOrCreateChild(getOrCreateTestAction(), "Testables");
    if (targetToTest != null) {
      for (Element child : (List<Element>)allTestables.getChildren("TestableReference")) {
        Element buildableReference = child.getChild("BuildableReference");
        if (buildableReference == null) continue;
        Attribute blueprintId = buildableReference.getAttribute("BlueprintIdentifier");
        if (blueprintId == null) continue;
        if (targetToTest.getId().asString().equals(blueprintId.getValue())) {
          result = child;
          break;
        }
      }
    }
    if (result == null) {
      result = getOrCreateChild(allTestables, "TestableReference");
    }

    return result;
  }

  private void setTarget(@NotNull Element buildableEntry,
                         @NotNull XCContainer project,
                         @Nullable BuildTargetData target,
                         @Nullable PBXTarget targetToBuild,
                         @Nullable XCBuildConfiguration configToBuild) {
    if (target == null) {
      buildableEntry.detach();
      return;
    }

    // With a resolved PBXTarget, every attribute is overwritten. With only names, existing
    // attributes are left untouched and missing ones are filled in.
    Element buildableRef = getOrCreateChild(buildableEntry, "BuildableReference");
    if (targetToBuild != null) {
      File projectFile = new File(targetToBuild.getFile().getXcodeProjFile().getPath());
      // The container path is relative to the container base directory when possible, and absolute
      // otherwise.
      String path = FileUtil.getRelativePath(project.getContainerBaseDir(), projectFile);
      if (path == null) path = projectFile.getPath();
      String blueprintId = targetToBuild.getId().asString();
      String blueprintName = targetToBuild.getName();
      XCBuildConfiguration configuration = targetToBuild.getBuildConfigurationList().getDefaultConfiguration();
      String exeName = configuration == null ? null : configuration.getProductFileName();
      // Product name fallback order: the default configuration, then the configuration being
      // built, then the target's product name.
      if (StringUtil.isEmptyOrSpaces(exeName) && configToBuild != null) {
        exeName = configToBuild.getProductFileName();
      }
      if (StringUtil.isEmptyOrSpaces(exeName)) exeName = targetToBuild.getProductName();

      setAttribute(buildableRef, "BuildableIdentifier", "primary");
      setAttribute(buildableRef, "BlueprintIdentifier", blueprintId);
      setAttribute(buildableRef, "BuildableName", exeName);
      setAttribute(buildableRef, "BlueprintName", blueprintName);
      setAttributeOrRemove(buildableRef, "ReferencedContainer", "container:" + path, false);
    }
    else {
      setAttributeIfNone(buildableRef, "BuildableIdentifier", "primary");
      setAttributeIfNone(buildableRef, "BuildableName", target.targetName);
      setAttributeIfNone(buildableRef, "BlueprintName", target.targetName);
      // When only the project name is known, the container is guessed as "<projectName>.xcodeproj"
      // relative to the container.
      setAttributeIfAbsent(buildableRef, "ReferencedContainer", "container:" + target.projectName + ".xcodeproj", false);
    }
  }

  public void configureSchemeForBuilding(@NotNull AppCodeRunConfiguration config) {
    setBuildAndRunTargets(config);
  }

  @Nullable
  public String getConfigurationName(boolean testRun) {
    return getAttribute(testRun ? getTestAction() : getLaunchAction(), "buildConfiguration");
  }

  public void setConfigurationName(@NotNull AppCodeRunConfiguration config) {
    boolean testRun = isOCUnitConfiguration(config);
    BuildTargetAndConfigurationData targetAndConfigurationData = config.getTargetAndConfigurationData();
    // Test configurations store the build configuration in TestAction and others in LaunchAction.
    // A null name removes the attribute.
    setAttribute(
      testRun ? getOrCreateTestAction() : getOrCreateLaunchAction(),
      "buildConfiguration",
      targetAndConfigurationData == null ? null : targetAndConfigurationData.configurationName);
  }

  @Nullable
  public String getWorkingDirectory() {
    // A missing useCustomWorkingDirectory counts as enabled, because only an explicit "NO"
    // disables it. A blank directory is returned as null.
    if (isNotNo(getAttribute(getLaunchAction(), "useCustomWorkingDirectory"))) {
      String directory = getAttribute(getLaunchAction(), "customWorkingDirectory");
      if (StringUtil.isEmptyOrSpaces(directory)) directory = null;
      return directory;
    }
    return null;
  }

  public void setWorkingDirectory(@Nullable String value) {
    boolean useCustom = !StringUtil.isEmptyOrSpaces(value);
    // A blank value switches the flag to NO but leaves any old customWorkingDirectory in place.
    // The getter ignores it while the flag is NO.
    setAttribute(getOrCreateLaunchAction(), "useCustomWorkingDirectory", useCustom ? YES_VALUE : NO_VALUE);
    if (useCustom) {
      setAttribute(getOrCreateLaunchAction(), "customWorkingDirectory", value);
    }
  }

  @Nullable
  public String getProgramParameters() {
    StringBuilder sb = StringBuilderSpinAllocator.alloc();
    try {
      Element element = getChild(getLaunchAction(), "CommandLineArguments");
      final String CHILD_CLA = "CommandLineArgument";
      for (Element argument : (List<Element>)JDOMUtil.getChildren(element, CHILD_CLA)) {
        // Arguments without isEnabled count as enabled. Enabled values are joined with single
        // spaces, and the result is null when nothing remains.
        if (isNotNo(getAttribute(argument, "isEnabled"))) {
          String value = getAttribute(argument, "argument");
          if (!StringUtil.isEmptyOrSpaces(value)) {
            sb.append(value).append(" ");
          }
        }
      }

      String result = sb.toString().trim();
      return StringUtil.isEmptyOrSpaces(result) ? null : result;
    }
    finally {
      StringBuilderSpinAllocator.dispose(sb);
    }
  }

  public void setProgramParameters(@Nullable String parameters) {
    if (StringUtil.isEmptyOrSpaces(parameters)) {
      getOrCreateLaunchAction().removeChildren("CommandLineArguments");
      return;
    }

    Element element = getOrCreateChild(getOrCreateLaunchAction(), "CommandLineArguments");
    element.removeContent();
    ParametersList parsedParameters = new ParametersList();
    // Parameters are split the command-line way, so the string `a "b c"` becomes two entries.
    parsedParameters.addParametersString(parameters);
    List<String> parametersList = parsedParameters.getParameters();
    for (String parametersEntry : parametersList) {
      // An entry containing whitespace is re-quoted, and its quotes are escaped, so that joining
      // with spaces in getProgramParameters still reads it back as one argument. For example, b c
      // is stored as "b c".
      if (StringUtil.containsWhitespaces(parametersEntry)) parametersEntry = "\"" + StringUtil.escapeQuotes(parametersEntry) + "\"";
      Element e = new Element("CommandLineArgument");
      setAttribute(e, "argument", parametersEntry);
      setAttribute(e, "isEnabled", YES_VALUE);
      element.addContent(e);
    }
  }

  @NotNull
  public Map<String, String> getEnvironmentVariables() {
    Map<String, String> environmentVariables = new LinkedHashMap<>();

    Element element = getChild(getLaunchAction(), "EnvironmentVariables");
    final String CHILD_EV = "EnvironmentVariable";
    // Document order is kept. A later duplicate key overwrites an earlier one, and a missing value
    // reads as "".
    for (Element builtIn : (List<Element>)JDOMUtil.getChildren(element, CHILD_EV)) {
      if (isNotNo(getAttribute(builtIn, "isEnabled"))) {
        String key = getAttribute(builtIn, "key");
        String value = getAttribute(builtIn, "value");
        if (!StringUtil.isEmptyOrSpaces(key)) {
          environmentVariables.put(key, StringUtil.notNullize(value));
        }
      }
    }
    return environmentVariables;
  }

  public void setEnvironmentVariables(@Nullable Map<String, String> environmentVariables) {
    // An empty or null map removes the whole element rather than leaving an empty list behind.
    if (environmentVariables == null || environmentVariables.isEmpty()) {
      getOrCreateLaunchAction().removeChildren("EnvironmentVariables");
      return;
    }

    Element element = getOrCreateChild(getOrCreateLaunchAction(), "EnvironmentVariables");
    // Existing variables are replaced, not merged.
    element.removeContent();

    for (Map.Entry<String, String> en : environmentVariables.entrySet()) {
      Element e = new Element("EnvironmentVariable");
      setAttribute(e, "key", en.getKey());
      // A null value removes the value attribute, and getEnvironmentVariables reads it back as "".
      setAttribute(e, "value", en.getValue());
      setAttribute(e, "isEnabled", YES_VALUE);
      element.addContent(e);
    }
  }

  private void applyTestScopeTo(@NotNull AppCodeOCUnitRunConfiguration config) {
    OCLog.LOG.assertTrue(FileSymbolTablesCache.areSymbolsLoaded(config.getProject()));
    OCLog.LOG.assertTrue(config.getTarget() != null);

    if (!FileSymbolTablesCache.areSymbolsLoaded(config.getProject()) || config.getTarget() == null) {
      return;
    }

    ContainerUtil.newHashMap();

    Set<String> skippedTestsSet = getSkippedTests();
    // When the hash stored in the configuration equals the hash of the current skipped set, the
    // configuration's test selection is kept as is. This avoids recollecting the test scope.
    if (config.getXcodeSkippedTestsHashCode() != null &&
        config.getXcodeSkippedTestsHashCode() == calcXcodeSkippedTestsHashCode(skippedTestsSet)) {
      // scheme was not changed
    }
    else {
      CidrTestScope testScopeToRun = new CidrTestScope();
      for (String skippedTest : skippedTestsSet) {
        testScopeToRun.add(OCUnitTestScopeElement.fromString(skippedTest));
      }
      CidrTestScope fullTestScope = OCTestUtil.collectTestScope(config.getProject(), config.getTarget(), testScopeToRun);
      Set<CidrTestScopeElement> fullTestScopeElements = fullTestScope.getElements();
      // One element selects a single suite or method. No elements gives the pattern "None".
      // Several elements are joined with commas into a pattern.
      if (fullTestScopeElements.size() == 1) {
        CidrTestScopeElement testScopeElement = fullTestScopeElements.iterator().next();
        config.setTestMode(AppCodeTestRunConfiguration.Mode.SUITE_TEST);
        config.setTestClass(testScopeElement.getSuiteName());
        config.setTestMethod(testScopeElement.getTestName());
        config.setTestPattern(null);
      }
      else if (fullTestScopeElements.isEmpty()) {
        config.setTestMode(AppCodeTestRunConfiguration.Mode.PATTERN);
        config.setTestClass(null);
        config.setTestMethod(null);
        config.setTestPattern("None");
      }
      else {
        config.setTestMode(AppCodeTestRunConfiguration.Mode.PATTERN);
        config.setTestClass(null);
        config.setTestMethod(null);
        config.setTestPattern(StringUtil.join(fullTestScopeElements, ","));
      }
      config.setXcodeSkippedTestsHashCode(calcXcodeSkippedTestsHashCode(skippedTestsSet));
    }
  }

  @NotNull
  public Set<String> getSkippedTests() {
    // Only the first TestableReference is consulted.
    Element skippedTestsElement = getChild(getChild(getChild(getTestAction(), "Testables"), "TestableReference"), "SkippedTests");
    List<Element> children = JDOMUtil.getChildren(skippedTestsElement, "Test");
    Set<String> skippedTestsSet = ContainerUtil.map2Set(children, new Function<Element, String>() {
      @Override
      public String fun(Element test) {
        return test.getAttributeValue("Identifier");
      }
    });

    return skippedTestsSet;
  }

  private void fillTestScopeFrom(@NotNull AppCodeOCUnitRunConfiguration config) {
    OCLog.LOG.assertTrue(FileSymbolTablesCache.areSymbolsLoaded(config.getProject()));
    OCLog.LOG.assertTrue(config.getTarget() != null);

    if (!FileSymbolTablesCache.areSymbolsLoaded(config.getProject()) || config.getTarget() == null) {
      return;
    }
    CidrTestScope testScope = new CidrTestScope();
    if (config.getTestMode() == AppCodeTestRunConfiguration.Mode.SUITE_TEST && config.getTestClass() != null) {
      testScope.add(new OCUnitTestScopeElement(config.getTestClass(), config.getTestMethod()));
    }
    else if (config.getTestMode() == AppCodeTestRunConfiguration.Mode.PATTERN && config.getTestPattern() != null) {
      // The patterns "All" and "Self" leave the scope empty, which removes SkippedTests entirely.
      if (!config.getTestPattern().equals("All") &&
          !config.getTestPattern().equals("Self")) {
        String[] s = config.getTestPattern().split(",");
        for (String element : s) {
          testScope.add(OCUnitTestScopeElement.fromString(element));
        }
      }
    }
    Element testableRef = getOrCreateChild(getOrCreateChild(getOrCreateTestAction(), "Testables"), "TestableReference");
    if (!testScope.getElements().isEmpty()) {
      Element skippedTests = getOrCreateChild(testableRef, "SkippedTests");
      skippedTests.removeChildren("Test");
      // What gets written as SkippedTests is the scope returned by collectTestScope, not the
      // selection itself.
      CidrTestScope skippedTestScope = OCTestUtil.collectTestScope(config.getProject(), config.getTarget(), testScope);
      for (CidrTestScopeElement s : skippedTestScope.getElements()) {
        Element test = new Element("Test");
        test.setAttribute("Identifier", s.toString());
        skippedTests.addContent(test);
      }
      config.setXcodeSkippedTestsHashCode(calcXcodeSkippedTestsHashCode(getSkippedTests()));
    }
    else {
      testableRef.removeChild("SkippedTests");
      config.setXcodeSkippedTestsHashCode(null);
    }
  }

  static int calcXcodeSkippedTestsHashCode(@NotNull Set<?> skippedTestsSet) {
    // Plain Set hash, so equal sets give equal codes whatever their iteration order.
    return skippedTestsSet.hashCode();
  }

  private boolean isNotNo(@Nullable String s) {
    // Null and any value other than "NO" (compared case-insensitively) count as yes.
    return !NO_VALUE.equalsIgnoreCase(s);
  }

  @Nullable
  private Element getLaunchAction() {
    return doGetAction("LaunchAction", false);
  }

  @Nullable
  private Element getTestAction() {
    return doGetAction("TestAction", false);
  }

  @Nullable
  private Element getBuildAction() {
    return doGetAction("BuildAction", false);
  }

  @NotNull
  private Element getOrCreateLaunchAction() {
    return doGetAction("LaunchAction", true);
  }

  @NotNull
  private Element getOrCreateTestAction() {
    return doGetAction("TestAction", true);
  }

  @NotNull
  private Element getOrCreateBuildAction() {
    return doGetAction("BuildAction", true);
  }

  private Element doGetAction(@NotNull String action, boolean create) {
    return create ? getOrCreateChild(document.getRootElement(), action) : getChild(document.getRootElement(), action);
  }

  @Nullable
  private Element getChild(@Nullable Element parent, @NotNull String name) {
    return parent == null ? null : parent.getChild(name);
  }

  @NotNull
  private Element getOrCreateChild(@NotNull Element parent, @NotNull String name) {
    Element result = parent.getChild(name);
    if (result == null) {
      result = new Element(name);
      parent.addContent(result);
    }

    return result;
  }

  @NotNull
  private Element getOrCreateChildAt(@NotNull Element parent, @NotNull String name, int position) {
    Element result = parent.getChild(name);
    if (result == null) {
      result = new Element(name);
      // position applies only to a newly created child; an existing child is not moved.
      parent.addContent(position, result);
    }

    return result;
  }

  @Nullable
  private String getAttribute(@Nullable Element element, @NotNull final String attributeName) {
    if (element == null) return null;
    Attribute attr = element.getAttribute(attributeName);
    return attr == null ? null : attr.getValue();
  }

  private void setAttribute(@NotNull Element element, @NotNull final String attributeName, @Nullable final String value) {
    setAttributeOrRemove(element, attributeName, value, true);
  }

  private void setAttributeOrRemove(@NotNull Element element, @NotNull final String attributeName, @Nullable final String value,
                                    boolean force) {
    // A null value always removes the attribute. With force off, a value equal to the existing
    // one, ignoring case, is left unchanged.
    if (value == null) {
      element.removeAttribute(attributeName);
    }
    else if (force || !Comparing.equal(value, element.getAttributeValue(attributeName), false)) {
      element.setAttribute(attributeName, value);
    }
  }

  private void setAttributeIfNone(@NotNull Element element, @NotNull final String attributeName, @Nullable final String value) {
    setAttributeIfAbsent(element, attributeName, value, true);
  }

  private void setAttributeIfAbsent(@NotNull Element element,
                                    @NotNull final String attributeName, @Nullable final String value,
                                    boolean force) {
    // Only attributes that are absent are written; present ones, even empty, stay untouched.
    if (element.getAttributeValue(attributeName) == null) {
      setAttributeOrRemove(element, attributeName, value, force);
    }
  }

  public void applyTo(@Nullable AppCodeRunConfiguration config) {
    if (config == null) return;

    boolean testRun = isOCUnitConfiguration(config);
    Pair<BuildTargetData, ExecutableData> targets = getBuildTargetAndExecutableData(testRun);
    
    config.setTargetAndConfigurationData(new BuildTargetAndConfigurationData(targets.first, getConfigurationName(testRun)));
    // Only non-test app configurations receive the executable.
    if (!testRun && config instanceof AppCodeAppRunConfiguration) {      
      ((AppCodeAppRunConfiguration)config).setExecutableData(targets.second);
    }    
    config.setWorkingDirectory(getWorkingDirectory());
    
    config.setProgramParameters(getProgramParameters());
    config.setEnvs(getEnvironmentVariables());
    
    if (testRun) {
      applyTestScopeTo((AppCodeOCUnitRunConfiguration)config);
    }
  }

  public void fillFrom(@Nullable AppCodeRunConfiguration config) {
    if (config == null) return;

    setBuildAndRunTargets(config);
    setWorkingDirectory(config.getWorkingDirectory());
    setConfigurationName(config);
    setProgramParameters(config.getProgramParameters());
    setEnvironmentVariables(config.getEnvs());
    if (isOCUnitConfiguration(config)) {
      fillTestScopeFrom((AppCodeOCUnitRunConfiguration)config);
    }
  }
  
  /** Applies the scheme to the configuration; true when it was applied (a temporary configuration is applied alike). */
  public boolean applyTo(@Nullable AppCodeRunConfiguration config, boolean temporary) {
    if (config == null) return false;
    applyTo(config);
    return true;
  }

  /** Fills the scheme from the configuration; true when it was filled. */
  public boolean fillFrom(@Nullable AppCodeRunConfiguration config, boolean temporary) {
    if (config == null) return false;
    fillFrom(config);
    return true;
  }

  private boolean isOCUnitConfiguration(@Nullable AppCodeRunConfiguration config) {
    return config instanceof AppCodeOCUnitRunConfiguration;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Writes each element and each attribute on its own line, with three spaces of indent per level
   * and "name = \"value\"" spacing. Content other than elements and text, such as comments, is not
   * written.
   */
  private static class MyWriter {
    private static final String lineSeparator = SystemProperties.getLineSeparator();
    private final Writer writer;
    private int indentLevel = 0;

    private MyWriter(Writer writer) {
      this.writer = writer;
    }

    public void write(Document doc) throws IOException {
      writeRaw("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writeElement(doc.getRootElement());
      writeNewline();
    }

    private void writeElement(Element element) throws IOException {
      if (element == null) return;

      writeNewline();
      writeRaw("<");
      writeRaw(element.getName());

      // Raising the level before attributes indents them one level deeper than their element, the
      // same as child elements.
      indentLevel++;
      for (Object attribute : element.getAttributes()) {
        writeAttribute((Attribute)attribute);
      }
      writeRaw(">");

      for (Object content : element.getContent()) {
        if (content instanceof Element) {
          writeElement((Element)content);
        }
        else if (content instanceof Text) {
          writeText((Text)content);
        }
      }
      indentLevel--;

      writeNewline();
      writeRaw("</");
      writeRaw(element.getName());
      writeRaw(">");
    }

    private void writeText(Text child) throws IOException {
      if (child == null) return;

      // Text is whitespace-normalized, and whitespace-only text is dropped, so formatting
      // whitespace from a loaded file is never written back.
      String text = child.getTextNormalize();
      if (StringUtil.isEmptyOrSpaces(text)) return;

      writeRaw(escapeText(text));
    }

    private void writeAttribute(Attribute attribute) throws IOException {
      if (attribute == null) return;

      writeNewline();
      writeRaw(attribute.getName());
      writeRaw(" = \"");
      writeRaw(escapeText(attribute.getValue()));
      writeRaw("\"");
    }

    // JDOMUtil.escapeText, plus all non-ASCII characters are written as numeric character references
    private String escapeText(final String s) {
      String escaped = JDOMUtil.escapeText(s, true, false, true);

      StringBuilder sb = null;
      try {
        // The builder is allocated only at the first non-ASCII character, and the prefix before it
        // is copied unchanged. For example, "é" (0xE9) becomes "&#233;".
        for (int i = 0; i < escaped.length(); i++) {
          char c = escaped.charAt(i);
          if (c > 0x7f) {
            if (sb == null) {
              sb = StringBuilderSpinAllocator.alloc();
              sb.append(escaped.substring(0, i)); // not escaped symbols so far
            }

            sb.append("&#").append((int)c).append(";");
          }
          else {
            if (sb != null) sb.append(c);
          }
        }

        return sb != null ? sb.toString() : escaped;
      }
      finally {
        if (sb != null) StringBuilderSpinAllocator.dispose(sb);
      }
    }

    private void writeNewline() throws IOException {
      writeRaw(lineSeparator);
      writeIndent();
    }

    private void writeIndent() throws IOException {
      writeRaw(StringUtil.repeat(" ", indentLevel * 3));
    }

    private void writeRaw(String s) throws IOException {
      if (s == null) return;

      writer.write(s);
    }
  }
}
