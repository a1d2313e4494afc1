/*
 * Runs bundled Ruby scripts through the configured gem SDK to list the pods that can be installed
 * and to check a Podfile's state, turning each script's JSON stdout into descriptor and status
 * objects. A pod list request returns the cached list at once and starts a fetch on a pooled
 * thread. That fetch stores its result in the shared cache under a lock and announces it on
 * PODS_TOPIC. Gem set changes reported by GemManager are passed on to GEM_TOPIC through a
 * subscription made when the class loads. The rest finds the project's Podfile, installs or
 * updates the cocoapods gem, and picks a command-line option based on the installed claide
 * version.
 */
package com.jetbrains.cidr.cocoapods;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.internal.statistic.UsageTrigger;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;
import com.intellij.util.text.VersionComparatorUtil;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.navigation.OCGotoFileContributor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkPatcher;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class CocoaPodsUtils {
  private static final Logger log = Logger.getInstance("com.jetbrains.cidr.cocoapods.CocoaPodsUtils");
  /**
   * fetchAndNotifyPods publishes on this topic, calling onUpdate with the new list or
   * onUpdateError with a message.
   */
  public static final Topic<PodsListener> PODS_TOPIC = Topic.create("pod list events", PodsListener.class);
  /**
   * fireGemsChanged publishes on this topic, both when GemManager reports a gem set change and
   * when fireSDKChanged is called.
   */
  public static final Topic<GemListener> GEM_TOPIC = Topic.create("CocoaPods SDK changes", GemListener.class);
  public static final String POD_FILE_NAME = "Podfile";
  public static final String POD_FILE_LOCK_NAME = "Podfile.lock";
  public static final String MANIFEST_LOCK_NAME = "Manifest.lock";

  /**
   * Guards availablePods and fetchInProgress, so a cache read and the flag check happen as one
   * step.
   */
  @NotNull
  private static final Object lock = new Object();

  /**
   * In unit test mode updateAvailablePods returns this instead of running any script.
   */
  @NotNull
  private static Collection<PodDescriptor> testPods = Collections.emptyList();

  /**
   * Holds the result of the last finished fetch. It is null before any fetch completes and after a
   * failed one, because fetchAndNotifyPods stores the null result too.
   */
  @Nullable
  private static Collection<PodDescriptor> availablePods;
  /**
   * Set by requestPodsUpdate and cleared by fetchAndNotifyPods; while it is true,
   * requestPodsUpdate schedules no second fetch.
   */
  private static boolean fetchInProgress;

  static {
    // Subscribes once, when the class loads. Nothing here disconnects the connection, so the
    // subscription lasts for the application's lifetime.
    ApplicationManager.getApplication().getMessageBus().connect().subscribe(GemManager.GEMSET_CHANGED_TOPIC, new GemManager.GemSetListener() {
      @Override
      public void gemSetChanged() {
        fireGemsChanged();
      }
    });
  }

  /**
   * Returns the cached list, which may be stale or null, rather than waiting for new data. Callers
   * receive the refreshed list through PODS_TOPIC.
   */
  @Nullable
  public static Collection<PodDescriptor> updateAvailablePods() {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return getTestPods();
    }
    return requestPodsUpdate();
  }

  @Nullable
  private static Collection<PodDescriptor> requestPodsUpdate() {
    Collection<PodDescriptor> pods;
    // Reading the cache and claiming the flag inside one lock keeps two callers from both starting
    // a fetch. A caller that finds a fetch running just gets the current cache.
    synchronized (lock) {
      pods = availablePods;
      if (fetchInProgress) {
        return pods;
      }
      fetchInProgress = true;
    }

    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      @Override
      public void run() {
        fetchAndNotifyPods();
      }
    });

    // This is the value read before the fetch was scheduled, so a new result is never returned
    // from here.
    return pods;
  }

  /**
   * Runs the script outside the lock, then clears the flag, stores the result and publishes while
   * holding the lock. Listeners therefore run synchronously on the fetching thread with the lock
   * held.
   */
  static void fetchAndNotifyPods() {
    Ref<String> errorMessage = new Ref<String>();
    Collection<PodDescriptor> pods = fetchAvailablePods(getCurrentSdk(), errorMessage);

    synchronized (lock) {
      fetchInProgress = false;
      PodsListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(PODS_TOPIC);
      availablePods = pods;
      if (pods != null) {
        publisher.onUpdate(pods);
      }
      else {
        String message = errorMessage.get();
        // fetchAvailablePods always sets a message before returning null, but an exception's
        // localized message can itself be null; this default covers that case.
        if (message == null) {
          message = "Error occurred while fetching pod list";
        }
        publisher.onUpdateError(message);
      }
    }
  }

  /**
   * Runs cocoapods_list.rb with timeout -1 and returns null, filling errorMessage, when the run
   * throws or exits non-zero. Catching Exception also covers the RuntimeException thrown by
   * getCIDRScriptPath when the script is missing. Unparseable stdout yields an empty collection,
   * not null.
   */
  @Nullable
  public static Collection<PodDescriptor> fetchAvailablePods(@Nullable Sdk sdk, @NotNull Ref<String> errorMessage) {
    final String scriptName = "cocoapods_list.rb";

    ProcessOutput output;
    try {
      output = execRuby(sdk, -1, getCIDRScriptPath(scriptName));
    }
    catch (Exception e) {
      errorMessage.set(e.getLocalizedMessage());
      return null;
    }

    int exitCode = output.getExitCode();
    if (exitCode != 0) {
      // For exit code 1 the message reads "cocoapods_list.rb returned with exit code 1, stderr:"
      // followed by the script's stderr.
      String message = scriptName + " returned with exit code " + exitCode + ", stderr:\n" + output.getStderr();
      errorMessage.set(message);
      log.warn(message);
      return null;
    }

    return Collections.unmodifiableCollection(readPodSpecs(output.getStdout()));
  }

  @NotNull
  private static Collection<PodDescriptor> readPodSpecs(@NotNull String jsonString) {
    Collection<PodDescriptor> result = ContainerUtil.newArrayList();

    JSONObject root = parseJson(jsonString);
    // If parsing fails, root is null, the loop never runs and the result is empty.
    Iterator it = root == null ? null : root.keys();
    while (it != null && it.hasNext()) {
      String name = it.next().toString();
      JSONObject info = root.optJSONObject(name);
      if (info != null) {
        final PodDescriptor podDescriptor = readPodDescriptor(name, info);
        result.add(podDescriptor);
      }
    }

    return result;
  }

  @NotNull
  protected static PodDescriptor readPodDescriptor(@NotNull String podName, @NotNull JSONObject info) {
    List<String> authors = getListOfStringPropertyValue(info, "authors");
    String homepage = getStringPropertyValue(info, "homepage");
    String summary = StringUtil.notNullize(getStringPropertyValue(info, "summary"));
    String description = getStringPropertyValue(info, "description");
    List<String> platforms = getListOfStringPropertyValue(info, "platforms");
    List<String> versions = getListOfStringPropertyValue(info, "versions");
    return new PodDescriptor(podName, authors, homepage, summary, description, platforms, versions);
  }

  @NotNull
  protected static Collection<PodDescriptor> getTestPods() {
    return testPods;
  }

  public static void setTestPods(@NotNull Collection<PodDescriptor> testPods) {
    // unmodifiableCollection is a read-only view, so later changes to the caller's collection
    // still show through.
    CocoaPodsUtils.testPods = Collections.unmodifiableCollection(testPods);
  }

  @Nullable
  public static String getGemVersion() {
    return getGemVersion(getCurrentSdk());
  }

  @NotNull
  private static String getCIDRScriptPath(@NotNull String scriptName) {
    File scriptFile = OCPathManager.getBinFile(scriptName);
    if (!scriptFile.exists()) {
      log.warn("can't find bundled script: " + scriptName);
      throw new RuntimeException(new FileNotFoundException("can't find bundled script: " + scriptName));
    }

    return scriptFile.getAbsolutePath();
  }

  @Nullable
  private static ProcessOutput execRubySilent(@NotNull String scriptPath, int timeoutInSeconds, String... args) {
    try {
      return execRuby(getCurrentSdk(), timeoutInSeconds, scriptPath, args);
    }
    catch (ExecutionException e) {
      log.warn(scriptPath + " execution error", e);
    }

    return null;
  }

  @NotNull
  public static ProcessOutput execRuby(@Nullable Sdk sdk,
                                       int timeoutInSeconds,
                                       @NotNull final String scriptPath,
                                       String... args) throws ExecutionException {
    // Builds the interpreter arguments as "-rubygems", then the script, then the script's own
    // arguments. For example, script s with args "P", "-l", "L" gives ["-rubygems", s, "P", "-l",
    // "L"].
    List<String> fullArgs = new ArrayList<String>();
    fullArgs.add("-rubygems");
    fullArgs.add(scriptPath);
    Collections.addAll(fullArgs, args);

    // The factory ignores workDir and writeToStdin and always builds a CapturingProcessHandler, so
    // the process output is collected into the returned ProcessOutput.
    return CocoaPodsShellRunner.runRubyInPath(sdk, timeoutInSeconds, new CocoaPodsShellRunner.HandlerFactory() {
      @Override
      public ProcessHandler createProcessHandler(@NotNull GeneralCommandLine commandLine,
                                                 @Nullable String workDir, boolean writeToStdin)
        throws ExecutionException {
        return new CapturingProcessHandler(commandLine);
      }
    }, null, ArrayUtil.toStringArray(fullArgs));
  }

  @Nullable
  public static ProjectJdkImpl getCurrentSdk() {
    CocoaPodsSettings settings = CocoaPodsSettings.getInstance();
    ProjectJdkImpl sdk = settings.getGemSdk();

    return sdk;
  }

  @Nullable
  public static PsiFile getLockFile(@NotNull PsiFile podFile) {
    final PsiDirectory parentDir = podFile.getParent();
    if (parentDir == null) {
      return null;
    }

    return parentDir.findFile(POD_FILE_LOCK_NAME);
  }

  @NotNull
  public static String podExecutable() {
    return getCIDRScriptPath("pod");
  }

  public static boolean isPodFile(@Nullable VirtualFile file) {
    return file != null && file.getFileType() == CocoaPodsFileTypeFactory.FILE_TYPE;
  }

  @Nullable
  public static PsiFile findPodFile(@NotNull final Project project) {
    return new ReadAction<PsiFile>() {
      protected void run(@NotNull final Result<PsiFile> result) throws Throwable {
        result.setResult(findPodFileReadAction(project));
      }
    }.execute().getResultObject();
  }

  @Nullable
  private static PsiFile findPodFileReadAction(@NotNull Project project) {
    // A Podfile in the same directory as the Xcode project or workspace file takes precedence over
    // the index search below.
    XcodeMetaData xcodeData = XcodeMetaData.getInstance(project);
    final VirtualFile rootFile = xcodeData.getProjectOrWorkspaceFile();
    if (rootFile != null) {
      final VirtualFile file = rootFile.getParent().findChild(POD_FILE_NAME);
      if (file != null) {
        return PsiManager.getInstance(project).findFile(file);
      }
    }

    // As a fallback, the first Podfile the name index returns within that scope is used; if there
    // are several, the choice follows the index's order.
    final PsiFile[] elements = FilenameIndex.getFilesByName(project, POD_FILE_NAME,
                                                            OCGotoFileContributor.allScope(project, true));
    return elements != null && elements.length > 0 ? elements[0] : null;
  }

  @Nullable
  public static InspectionResult inspect(@NotNull String podFilePath,
                                         @Nullable String lockFilePath,
                                         @Nullable String manifestPath) {
    // The gem check comes first, so no script is started without a cocoapods gem.
    if (getGemVersion() == null) {
      return null;
    }

    List<String> args = new ArrayList<String>();
    args.add(podFilePath);

    // Optional paths are passed as flags after the Podfile path, e.g. ["/p/Podfile", "-l",
    // "/p/Podfile.lock", "-m", "/p/Manifest.lock"] when both are given.
    if (lockFilePath != null) {
      Collections.addAll(args, "-l", lockFilePath);
    }

    if (manifestPath != null) {
      Collections.addAll(args, "-m", manifestPath);
    }

    // the bundled status script checks Podfile, Podfile.lock and Manifest.lock (timeout 60 sec)
    // and writes the status in JSON format to stdout
    ProcessOutput output = execRubySilent(getCIDRScriptPath("cocoapods_status.rb"), 60, ArrayUtil.toStringArray(args));

    if (output == null || output.getExitCode() != 0) {
      return null;
    }

    // If parsing fails, data is null and every getter below returns its default, giving a
    // PodsStatus with no lockfile, an empty manifest status, no unknown pods and differ false.
    JSONObject data = parseJson(output.getStdout());
    String error = getStringPropertyValue(data, "error");
    // An error field takes precedence, and the rest of the output is then ignored.
    if (error != null) {
      return new InspectionResult(
        error,
        getStringPropertyValue(data, "error_source_type"),
        getStringPropertyValue(data, "error_source_value")
      );
    }

    JSONObject lockFile = getObjectPropertyValue(data, "lockfile");
    boolean lockfileExists = getBooleanPropertyValue(lockFile, "exists", false);

    ManifestStatus manifest = readManifestStatus(getObjectPropertyValue(data, "manifest"));
    Map<String, PodsStatus.DependencyProperty> unknownPods = readUnknownPods(getObjectPropertyValue(data, "unavailable"));
    boolean differ = getBooleanPropertyValue(data, "differ", false);

    PodsStatus status = new PodsStatus(lockfileExists, manifest, unknownPods, differ);
    return new InspectionResult(status);
  }

  @NotNull
  private static Map<String, PodsStatus.DependencyProperty> readUnknownPods(@Nullable JSONObject pods) {
    if (pods == null) {
      return Collections.emptyMap();
    }

    Map<String, PodsStatus.DependencyProperty> result = new HashMap<String, PodsStatus.DependencyProperty>();
    for (Iterator it = pods.keys(); it.hasNext(); ) {
      String pod = it.next().toString();
      String requirementType = pods.optString(pod);
      PodsStatus.DependencyProperty requirement = PodsStatus.DependencyProperty.findByName(requirementType);
      if (requirement != null) {
        result.put(pod, requirement);
      }
    }

    return result;
  }

  @NotNull
  private static ManifestStatus readManifestStatus(@Nullable JSONObject manifest) {
    boolean exists = getBooleanPropertyValue(manifest, "exists", false);
    List<String> added = getListOfStringPropertyValue(manifest, "added");
    List<String> removed = getListOfStringPropertyValue(manifest, "removed");

    JSONObject outdated = getObjectPropertyValue(manifest, "outdated");
    Map<String, Couple<String>> outdatedMap = new HashMap<String, Couple<String>>();
    for (Iterator it = outdated == null ? null : outdated.keys(); it != null && it.hasNext(); ) {
      String pod = it.next().toString();
      JSONObject podInfo = outdated.optJSONObject(pod);
      String current = getStringPropertyValue(podInfo, "current");
      String requiredVersion = getStringPropertyValue(podInfo, "new");

      if (current != null && requiredVersion != null) {
        outdatedMap.put(pod, Couple.of(current, requiredVersion));
      }
    }

    Map<String, Couple<String>> incompatibleMap = new HashMap<String, Couple<String>>();
    JSONObject incompatible = getObjectPropertyValue(manifest, "incompatible");
    for (Iterator it = incompatible == null ? null : incompatible.keys(); it != null && it.hasNext(); ) {
      String pod = it.next().toString();
      JSONObject podInfo = incompatible.optJSONObject(pod);
      String requirement = getStringPropertyValue(podInfo, "requirement");
      String current = getStringPropertyValue(podInfo, "current");

      if (current != null && requirement != null) {
        incompatibleMap.put(pod, Couple.of(current, requirement));
      }
    }

    return new ManifestStatus(exists, added, removed, outdatedMap, incompatibleMap);
  }

  @NotNull
  private static List<String> getListOfStringPropertyValue(@Nullable JSONObject json,
                                                           @NotNull String propertyName) {
    List<String> collection = ContainerUtil.newArrayList();
    JSONArray value = getArrayPropertyValue(json, propertyName);
    if (value != null) {
      for (int i = 0; i < value.length(); i++) {
        String str = value.optString(i);
        if (str != null) {
          collection.add(str);
        }
      }
    }

    return collection;
  }

  private static boolean getBooleanPropertyValue(@Nullable JSONObject json,
                                                 @NotNull String propertyName, boolean def) {
    return json == null ? def : json.optBoolean(propertyName, def);
  }

  @Nullable
  private static JSONObject getObjectPropertyValue(@Nullable JSONObject json,
                                                   @NotNull String propertyName) {
    // isNull is true both for an absent key and for a JSON null; optJSONObject then gives null for
    // any value that is not an object.
    return json == null || json.isNull(propertyName) ? null : json.optJSONObject(propertyName);
  }

  @Nullable
  private static String getStringPropertyValue(@Nullable JSONObject json,
                                               @NotNull String propertyName) {
    return json == null || json.isNull(propertyName) ? null : json.optString(propertyName, null);
  }

  @Nullable
  private static JSONArray getArrayPropertyValue(@Nullable JSONObject json,
                                                 @NotNull String propertyName) {
    try {
      // getJSONArray throws when the value is not an array, and that case is turned into null.
      return json == null || json.isNull(propertyName) ? null : json.getJSONArray(propertyName);
    }
    catch (JSONException e) {
      return null;
    }
  }

  @Nullable
  private static JSONObject parseJson(@NotNull String json) {
    try {
      return new JSONObject(json);
    }
    catch (JSONException e) {
      log.error("Can't parse pods information (original length = " + json.length() + "): " +
                StringUtil.shortenTextWithEllipsis(json, 512, 256, true));
      return null;
    }
  }

  @Nullable
  @Contract("null -> null")
  public static String getGemVersion(@Nullable Sdk sdk) {
    GemInfo gemInfo = getCocoaPodsGem(sdk);
    return gemInfo == null ? null : gemInfo.getVersion();
  }

  @Nullable
  @Contract("null -> null")
  private static GemInfo getCocoaPodsGem(@Nullable Sdk sdk) {
    return getLatestLocalGem("cocoapods", sdk);
  }

  @Nullable
  @Contract("_, null -> null")
  private static GemInfo getLatestLocalGem(@NotNull String name, @Nullable Sdk sdk) {
    if (sdk == null) {
      return null;
    }

    @SuppressWarnings("unchecked")
    final Collection<GemInfo> gems = GemManager.getInstance().getAllGems(sdk, name);
    return GemSearchUtil.findGem(gems, ANY);
  }

  public static final Function<GemInfo, Boolean> ANY = new Function<GemInfo, Boolean>() {
    @Override
    public Boolean fun(GemInfo gem) {
      return true;
    }
  };

  @Nullable
  public static String installOrUpdateGem(@NotNull Sdk sdk) {
    UsageTrigger.trigger("appcode.cocoapods.installGem");

    // A setup step that runs "pod setup" with a 180-second timeout is passed to the installer only
    // when no cocoapods gem was found before installing.
    Runnable setupRunnable = getCocoaPodsGem(sdk) != null ? null : new Runnable() {
      @Override
      public void run() {
        execRubySilent(podExecutable(), 180, "setup");
      }
    };

    final Map failedDeps = ContainerUtil.newHashMap();
    GemInstallUtil.installGemsRequirements(sdk, null, Collections.singletonList(GemDependency.any("cocoapods")), true, true, false, false,
                                           false, setupRunnable, failedDeps);

    // Passing a null callback makes configureRootsAndRefresh do its work on the current thread
    // instead of a pooled one.
    configureRootsAndRefresh(sdk, ModalityState.current(), null);

    return GemUiUtil.buildInstallErrorsText(failedDeps);
  }

  public static void configureRootsAndRefresh(@Nullable final Sdk sdk,
                                              @NotNull final ModalityState modalityState,
                                              @Nullable final Runnable callback) {
    final Runnable afterRefresh = new Runnable() {
      @Override
      public void run() {
        GemManager.getInstance().refresh(sdk);
        if (callback != null) {
          callback.run();
        }
      }
    };

    if (RubySdkUtil.isRubySDK(sdk)) {
      Runnable r = new Runnable() {
        @Override
        public void run() {
          RubySdkPatcher.prepareGemRootsAndRefresh(Collections.singleton(sdk), afterRefresh, modalityState);
        }
      };

      if (callback != null) {
        ApplicationManager.getApplication().executeOnPooledThread(r);
      }
      else {
        r.run();
      }

      return;
    }

    afterRefresh.run();
  }

  /**
   * Compares by identity: only the very PSI file that findPodFile returns for the project counts,
   * so a second Podfile elsewhere in the project gives false.
   */
  public static boolean isMainPodFile(@Nullable PsiFile file) {
    if (!(file instanceof RFile)) {
      return false;
    }

    final VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null || !CocoaPodsFileTypeFactory.FILE_TYPE.equals(virtualFile.getFileType())) {
      return false;
    }

    final PsiFile podFile = findPodFile(file.getProject());
    if (podFile != file) {
      return false;
    }

    return true;
  }

  public static void fireSDKChanged() {
    fireGemsChanged();
  }

  /**
   * Each completed fetch calls exactly one of these two methods.
   */
  public interface PodsListener {
    void onUpdate(@NotNull Collection<PodDescriptor> pods);
    void onUpdateError(@NotNull String message);
  }

  public interface GemListener {
    void onGemChange();
  }

  public static void fireGemsChanged() {
    // The publisher is synchronous, so every subscriber runs on the calling thread before this
    // method returns.
    final GemListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(GEM_TOPIC);
    publisher.onGemChange();
  }

  @NotNull
  public static String noColorOption(@Nullable Sdk sdk) {
    final GemInfo gemInfo = getLatestLocalGem("claide", sdk);
    if (gemInfo != null && VersionComparatorUtil.compare(gemInfo.getVersion(), "0.5.0") >= 0) {
      return "--no-ansi";
    }

    return "--no-color";
  }
}
