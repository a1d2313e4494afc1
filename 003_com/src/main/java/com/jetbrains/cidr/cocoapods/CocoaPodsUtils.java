/*
 * Helpers for CocoaPods support. They find the project's Podfile, run bundled Ruby scripts through
 * the configured gem SDK, and turn the JSON those scripts print into pod descriptors and
 * inspection status; they also install and refresh the cocoapods gem. The pod list is cached in
 * static state guarded by PODS_LOCK: updateAvailablePods hands back the cached list and starts at
 * most one background fetch, whose outcome is broadcast on PODS_TOPIC. Gem and SDK changes reach
 * listeners through GEM_TOPIC and the GemManager gemset topic. The JSON helpers accept a null
 * object or a missing key and then return null, false or an empty list, so a failed parse degrades
 * to empty results instead of throwing.
 */
package com.jetbrains.cidr.cocoapods;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.Function;
import com.intellij.util.containers.Interner;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;
import com.intellij.util.text.VersionComparatorUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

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
import org.jetbrains.annotations.NonNls;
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

public final class CocoaPodsUtils {
  private static final Logger LOG = Logger.getInstance(CocoaPodsUtils.class);

  /**
   * Published only from updatePodListSync, while PODS_LOCK is held, with either onUpdate or
   * onUpdateError.
   */
  public static final Topic<PodsListener> PODS_TOPIC = Topic.create("pod list events", PodsListener.class);
  /**
   * fireGemsChanged publishes onGemChange here, and subscribeToCocoaPodsSdkUpdate listens on it.
   */
  public static final Topic<GemListener> GEM_TOPIC = new Topic<>("CocoaPods SDK changes", GemListener.class);

  public static void subscribeToCocoaPodsSdkUpdate(@NotNull Disposable parentDisposable, @NotNull final GemListener listener) {
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect(parentDisposable);
    // Listens to GemManager gemset changes and to CocoaPods SDK changes on GEM_TOPIC. The
    // connection is closed when parentDisposable is disposed.
    connection.subscribe(GemManager.GEMSET_CHANGED_TOPIC, (GemManager.GemSetListener)__ -> listener.onGemChange());
    connection.subscribe(GEM_TOPIC, listener);
  }

  /**
   * True only when the file is a Ruby RFile, its virtual file has the CocoaPods file type, and it
   * is the very same PsiFile instance that findPodFile returns; the last check compares
   * references, not paths.
   */
  public static boolean isMainPodFile(@Nullable PsiFile file) {
    if (!(file instanceof RFile)) return false;
    VirtualFile vFile = file.getVirtualFile();
    if (vFile == null || !FileTypeRegistry.getInstance().isFileOfType(vFile, CocoaPodsFileType.FILE_TYPE)) return false;
    boolean isMainPodFile = file == findPodFile(file.getProject());
    if (!isMainPodFile) {
      return false;
    }
    return true;
  }

  @Nullable
  public static PsiFile findPodFile(@NotNull final Project project) {
    // Wrapping the lookup in a read action lets the PSI and filename index calls below run under
    // the read lock from any thread.
    return ReadAction.compute(() -> findPodFileReadAction(project));
  }

  @Nullable
  private static PsiFile findPodFileReadAction(@NotNull final Project project) {
    XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    VirtualFile projectOrWorkspaceFile = metaData.getProjectOrWorkspaceFile();
    if (projectOrWorkspaceFile != null) {
      // The Podfile sitting next to the Xcode project or workspace file is preferred over any
      // other file of that name.
      VirtualFile podFile = projectOrWorkspaceFile.getParent().findChild(POD_FILE_NAME);
      if (podFile != null) {
        return PsiManager.getInstance(project).findFile(podFile);
      }
    }

    // fallback
    PsiFile[] podFiles = FilenameIndex.getFilesByName(project, POD_FILE_NAME, GlobalSearchScope.allScope(project));
    return ArrayUtil.getFirstElement(podFiles);
  }

  @NotNull
  private static final Object PODS_LOCK = new Object();

  @Nullable
  private static Collection<PodDescriptor> ourPods;
  /**
   * True from the moment a fetch is scheduled until updatePodListSync finishes, so that two
   * fetches never overlap.
   */
  private static boolean ourIsLoadingPods;

  /**
   * Returns already known pod list.
   * (and outside unit test mode reloads pod list in background)
   */
  @Nullable
  public static Collection<PodDescriptor> updateAvailablePods() {
    // In unit test mode the list comes only from setTestPods, and no background fetch is started.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return getTestPods(); // background thread producing not supported
    }
    return innerUpdateAvailablePods();
  }

  @Nullable
  private static Collection<PodDescriptor> innerUpdateAvailablePods() {
    Collection<PodDescriptor> currentPods;
    synchronized (PODS_LOCK) {
      currentPods = ourPods;
      if (ourIsLoadingPods) return currentPods;
      ourIsLoadingPods = true;
    }
    // The flag is already set at this point, so calls made while this task is queued or running
    // return early instead of starting a second fetch.
    ApplicationManager.getApplication().executeOnPooledThread(() -> updatePodListSync());
    return currentPods;
  }

  /**
   * Runs on a pooled thread. The Ruby process runs outside the lock so callers are not blocked;
   * clearing the flag, swapping the cache and notifying listeners then happen together under
   * PODS_LOCK, so listeners run while the lock is held.
   */
  private static void updatePodListSync() {
    Ref<String> errorMessageRef = new Ref<>();
    // isFull is false, so each descriptor carries only its name and versions.
    Collection<PodDescriptor> pods = fetchAvailablePods(getCurrentSdk(), errorMessageRef, false);
    synchronized (PODS_LOCK) {
      ourIsLoadingPods = false;
      PodsListener listener = ApplicationManager.getApplication().getMessageBus().syncPublisher(PODS_TOPIC);
      ourPods = pods;
      if (pods != null) {
        listener.onUpdate(pods);
      }
      else {
        String message = errorMessageRef.get();
        // The error text can be null, for instance when the exception had no localized message, so
        // a fixed fallback is used.
        listener.onUpdateError(message != null ? message : "Error occurred while fetching pod list");
      }
    }
  }

  @Nullable
  public static Collection<PodDescriptor> fetchAvailablePods(@Nullable Sdk sdk, @NotNull Ref<@NlsContexts.PopupContent String> errorMessage, boolean isFull) {
    String scriptName = "cocoapods_list.rb";
    ProcessOutput output;
    try {
      output = execRuby(sdk, -1, getCIDRScriptPath(scriptName));
    }
    catch (Exception e) {
      errorMessage.set(e.getLocalizedMessage());
      return null;
    }
    final int exitCode = output.getExitCode();
    if (exitCode != 0) {
      errorMessage.set(AppCodeBundle.message("popup.content.returned.with.exit.code.stderr", scriptName, exitCode, output.getStderr()));
      LOG.warn(scriptName + " returned with exit code " + exitCode + ", stderr:\n" + output.getStderr());
      return null;
    }
    String jsonString = output.getStdout();
    return Collections.unmodifiableCollection(readPodSpecs(jsonString, isFull));
  }

  @NotNull
  private static Collection<PodDescriptor> readPodSpecs(@NotNull String jsonString, boolean isFull) {
    ArrayList<PodDescriptor> res = new ArrayList<>();
    JSONObject root = parseJson(jsonString);
    Iterator keys = root == null ? null : root.keys();
    Interner<String> interner = Interner.createStringInterner(); // Pod descriptor contains a lot of duplicating string data (empty strings, author names, platform names, versions)
    while (keys != null && keys.hasNext()) {
      Object podName = keys.next();
      JSONObject info = root.optJSONObject(podName.toString());
      if (info != null) {
        res.add(isFull ? readFullPodDescriptor(podName.toString(), info, interner) : readPodDescriptor(podName.toString(), info, interner));
      }
    }
    return res;
  }

  @NotNull
  static PodDescriptor readPodDescriptor(@NotNull String podName, @NotNull JSONObject info, @Nullable Interner<String> interner) {
    List<String> allVersions = getListOfStringPropertyValue(info, "versions", interner);
    return new PodDescriptor(podName, allVersions);
  }

  @NotNull
  static PodFullDescriptor readFullPodDescriptor(@NotNull String podName, @NotNull JSONObject info, @Nullable Interner<String> interner) {
    List<String> authors = getListOfStringPropertyValue(info, "authors", interner);
    String homepage = getStringPropertyValue(info, "homepage");
    String summary = getStringPropertyValue(info, "summary");
    String description = getStringPropertyValue(info, "description");
    List<String> platforms = getListOfStringPropertyValue(info, "platforms", interner);
    List<String> allVersions = getListOfStringPropertyValue(info, "versions", interner);
    return new PodFullDescriptor(podName, authors, homepage, summary == null ? "" : summary, description, platforms, allVersions);
  }

  /**
   * Not guarded by PODS_LOCK; it is read only on the unit test path of updateAvailablePods.
   */
  @NotNull private static Collection<PodDescriptor> ourTestPods = Collections.emptyList();

  @NotNull
  static Collection<PodDescriptor> getTestPods() {
    return ourTestPods;
  }

  public static void setTestPods(@NotNull Collection<PodDescriptor> testPods) {
    // Collections.unmodifiableCollection returns a read-only view, so later changes made through
    // the caller's collection are still visible here.
    ourTestPods = Collections.unmodifiableCollection(testPods);
  }

  @Nullable
  public static String getGemVersion() {
    return getGemVersion(getCurrentSdk());
  }

  @NotNull
  private static String getCIDRScriptPath(@NotNull @NonNls String scriptName) {
    File script = OCPathManager.getBinFile(scriptName);
    if (!script.exists()) {
      LOG.warn("can't find bundled script: " + scriptName);
      throw new RuntimeException(new FileNotFoundException("can't find bundled script: " + scriptName));
    }
    return script.getAbsolutePath();
  }

  @Nullable
  private static ProcessOutput execRubySilent(@NotNull @NonNls String exe, int timeoutSec, @NonNls String... args) {
    try {
      return execRuby(getCurrentSdk(), timeoutSec, exe, args);
    }
    catch (ExecutionException e) {
      LOG.warn(exe + " execution error", e);
      return null;
    }
  }

  @NotNull
  public static ProcessOutput execRuby(@Nullable Sdk sdk,
                                       int timeoutSec,
                                       @NotNull @NonNls String scriptPath,
                                       @NonNls String... args) throws ExecutionException {
    ArrayList<@NonNls String> rubyArgs = new ArrayList<>();
    rubyArgs.add("-rrubygems");
    rubyArgs.add(scriptPath);
    Collections.addAll(rubyArgs, args);
    CocoaPodsShellRunner.HandlerFactory factory = new CocoaPodsShellRunner.HandlerFactory() {
      @Override
      public ProcessHandler createProcessHandler(@NotNull GeneralCommandLine commandLine, @Nullable String runnerId, boolean allocatePty)
        throws ExecutionException {
        // A CapturingProcessHandler collects stdout, stderr and the exit code into the
        // ProcessOutput; the runner id and the pty flag are ignored.
        return new CapturingProcessHandler(commandLine);
      }
    };
    return CocoaPodsShellRunner.runRubyInPath(sdk, timeoutSec, factory, null, rubyArgs);
  }

  @Nullable
  public static Sdk getCurrentSdk() {
    CocoaPodsSettings settings = CocoaPodsSettings.getInstance();
    return settings.getGemSdk();
  }

  @Nullable
  public static PsiFile getLockFile(@NotNull PsiFile podFile) {
    PsiDirectory podDir = podFile.getParent();
    return podDir == null ? null : podDir.findFile(POD_FILE_LOCK_NAME);
  }

  @NotNull
  public static String podExecutable() {
    return getCIDRScriptPath("pod");
  }

  public static boolean isPodFile(@Nullable VirtualFile file) {
    return file != null && FileTypeRegistry.getInstance().isFileOfType(file, CocoaPodsFileType.FILE_TYPE);
  }

  /**
   * Accepts every gem, so findGem chooses among all installed versions without filtering.
   */
  public static final Function<GemInfo, Boolean> ANY = __ -> true;

  @Nullable
  public static InspectionResult inspect(@NotNull String podFilePath,
                                         @Nullable String lockFilePath,
                                         @Nullable String manifestPath) {
    if (getGemVersion() == null) return null;
    ArrayList<@NonNls String> options = new ArrayList<>();
    options.add(podFilePath);
    if (lockFilePath != null) {
      Collections.addAll(options, "-l", lockFilePath);
    }
    if (manifestPath != null) {
      Collections.addAll(options, "-m", manifestPath);
    }
    String scriptName = "cocoapods_status.rb";
    ProcessOutput output = execRubySilent(getCIDRScriptPath(scriptName), 60, ArrayUtilRt.toStringArray(options));
    if (output == null || output.getExitCode() != 0) {
      return null;
    }
    String jsonString = output.getStdout();
    // parseJson may return null here; every helper below accepts a null object, so the status then
    // comes out with false flags and empty collections.
    JSONObject root = parseJson(jsonString);
    @NlsSafe String error = getStringPropertyValue(root, "error");
    if (error != null) {
      return new InspectionResult(error,
                                  getStringPropertyValue(root, "error_source_type"),
                                  getStringPropertyValue(root, "error_source_value"));
    }
    JSONObject lockFile = getObjectPropertyValue(root, "lockfile");
    boolean lockFileExists = getBooleanPropertyValue(lockFile, "exists");
    JSONObject manifest = getObjectPropertyValue(root, "manifest");
    ManifestStatus ms = readManifestStatus(manifest);
    JSONObject unavailable = getObjectPropertyValue(root, "unavailable");
    Map<String, PodsStatus.DependencyProperty> unavailables = readUnknownPods(unavailable);
    boolean mlDiffer = getBooleanPropertyValue(root, "differ");
    PodsStatus status = new PodsStatus(lockFileExists, ms, unavailables, mlDiffer);
    return new InspectionResult(status);
  }

  @NotNull
  private static Map<String, PodsStatus.DependencyProperty> readUnknownPods(@Nullable JSONObject unknown) {
    if (unknown == null) return Collections.emptyMap();
    HashMap<String, PodsStatus.DependencyProperty> result = new HashMap<>();
    Iterator iterator = unknown.keys();
    while (iterator.hasNext()) {
      String podName = iterator.next().toString();
      String propertyName = unknown.optString(podName);
      PodsStatus.DependencyProperty enumValue = PodsStatus.DependencyProperty.findByName(propertyName);
      if (enumValue != null) {
        result.put(podName, enumValue);
      }
    }
    return result;
  }

  @NotNull
  private static ManifestStatus readManifestStatus(@Nullable JSONObject manifest) {
    // Despite the variable name, this flag reports the manifest's own "exists" field.
    boolean lockFileExists = getBooleanPropertyValue(manifest, "exists");
    List<String> newManifestPods = getListOfStringPropertyValue(manifest, "added", null);
    List<String> removedManifestPods = getListOfStringPropertyValue(manifest, "removed", null);

    // "outdated" entries become name to (current, new); for example
    // {"Foo":{"current":"1.0","new":"1.2"}} gives Foo to (1.0, 1.2). Entries missing either string
    // are skipped.
    JSONObject outdated = getObjectPropertyValue(manifest, "outdated");
    HashMap<String, Couple<String>> outdatedManifestPods = new HashMap<>();
    Iterator keys = outdated == null ? null : outdated.keys();
    while (keys != null && keys.hasNext()) {
      Object podName = keys.next();
      JSONObject info = outdated.optJSONObject(podName.toString());
      String current = getStringPropertyValue(info, "current");
      String update = getStringPropertyValue(info, "new");
      if (current != null && update != null) {
        outdatedManifestPods.put(podName.toString(), Couple.of(current, update));
      }
    }

    HashMap<String, Couple<String>> incompatibleManifestPods = new HashMap<>();
    JSONObject incompatible = getObjectPropertyValue(manifest, "incompatible");
    keys = incompatible == null ? null : incompatible.keys();
    while (keys != null && keys.hasNext()) {
      Object podName = keys.next();
      JSONObject info = incompatible.optJSONObject(podName.toString());
      String requirement = getStringPropertyValue(info, "requirement");
      String current = getStringPropertyValue(info, "current");
      if (current != null && requirement != null) {
        // The pair is stored as (current, requirement), the reverse of the order in which the two
        // fields are read above.
        incompatibleManifestPods.put(podName.toString(), Couple.of(current, requirement));
      }
    }

    return new ManifestStatus(lockFileExists,
                              newManifestPods,
                              removedManifestPods,
                              outdatedManifestPods,
                              incompatibleManifestPods);
  }

  @NotNull
  private static List<String> getListOfStringPropertyValue(@Nullable JSONObject root,
                                                           @NotNull @NonNls String propertyName,
                                                           @Nullable Interner<String> interner) {
    ArrayList<String> result = new ArrayList<>();
    JSONArray array = getArrayPropertyValue(root, propertyName);
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        String value = array.optString(i);
        if (value != null) {
          result.add(interner == null ? value : interner.intern(value));
        }
      }
    }
    return result;
  }

  private static boolean getBooleanPropertyValue(@Nullable JSONObject root,
                                                 @NotNull @NonNls String propertyName) {
    // A null object or a missing key both yield false.
    return root != null && root.optBoolean(propertyName, false);
  }

  @Nullable
  private static JSONObject getObjectPropertyValue(@Nullable JSONObject root,
                                                   @NotNull @NonNls String propertyName) {
    // An explicit JSON null is treated like a missing key; a value that is not an object also
    // yields null through optJSONObject.
    return root == null || root.isNull(propertyName) ? null : root.optJSONObject(propertyName);
  }

  @Nullable
  private static String getStringPropertyValue(@Nullable JSONObject root,
                                               @NotNull @NonNls String propertyName) {
    // Passing null as the optString default makes a missing key return null rather than an empty
    // string.
    return root == null || root.isNull(propertyName) ? null : root.optString(propertyName, null);
  }

  @Nullable
  private static JSONArray getArrayPropertyValue(@Nullable JSONObject root,
                                                 @NotNull @NonNls String propertyName) {
    try {
      // getJSONArray throws when the value is not an array; the catch below turns that into null,
      // the same as a missing property.
      return root == null || root.isNull(propertyName) ? null : root.getJSONArray(propertyName);
    }
    catch (JSONException e) {
      return null;
    }
  }

  @Nullable
  private static JSONObject parseJson(@NotNull String text) {
    try {
      return new JSONObject(text);
    }
    catch (JSONException e) {
      LOG.error("Can't parse pods information (original length = " + text.length() + "): " +
                StringUtil.shortenTextWithEllipsis(text, 512, 256, true));
      return null;
    }
  }

  @Contract("null -> null")
  @Nullable
  public static String getGemVersion(@Nullable Sdk sdk) {
    GemInfo currentGem = getLatestLocalGem(sdk);
    return currentGem == null ? null : currentGem.getVersion();
  }

  @Contract("null -> null")
  @Nullable
  private static GemInfo getLatestLocalGem(@Nullable Sdk sdk) {
    return getLatestLocalGem("cocoapods", sdk);
  }

  @Contract("_, null -> null")
  @Nullable
  private static GemInfo getLatestLocalGem(@NotNull @NonNls String gem, @Nullable Sdk sdk) {
    if (sdk == null) return null;
    return GemSearchUtil.findGem(GemManager.getInstance().getAllGems(sdk, gem), ANY);
  }

  @Nullable
  public static @NlsContexts.PopupContent String installOrUpdateGem(@NotNull Sdk sdk) {
    CocoaPodsUsageTrigger.INSTALL_GEM.log();
    GemInfo currentGem = getLatestLocalGem(sdk);
    boolean update = currentGem != null;
    Runnable callback = update ? null : () -> execRubySilent(podExecutable(), 180, "setup");
    HashMap<GemDependency, String> errors = new HashMap<>();
    GemInstallUtil.installGemsRequirements(sdk, null, Collections.singletonList(GemDependency.any("cocoapods")),
                                           true, true, false, false,
                                           false, false, callback, errors);
    // A null callback selects the branch of configureRootsAndRefresh that calls
    // prepareGemRootsAndRefresh instead of the pooled-thread variant.
    configureRootsAndRefresh(sdk, null);
    return GemUiUtil.buildInstallErrorsText(errors);
  }

  /**
   * afterRefresh always refreshes GemManager before running the callback. For a Ruby SDK, gem
   * roots are prepared first, on a pooled thread when a callback is given; for anything else,
   * including null, the refresh runs at once on the calling thread.
   */
  public static void configureRootsAndRefresh(@Nullable Sdk sdk, @Nullable Runnable callback) {
    Runnable afterRefresh = () -> {
      GemManager.getInstance().refresh(sdk);
      if (callback != null) callback.run();
    };
    if (RubySdkUtil.isRubySDK(sdk)) {
      if (callback == null) {
        RubySdkPatcher.prepareGemRootsAndRefresh(sdk, afterRefresh);
      }
      else {
        RubySdkPatcher.prepareGemRootsAndRefreshOnPooledThread(sdk, afterRefresh);
      }
    }
    else {
      afterRefresh.run();
    }
  }

  public static void fireSDKChanged() {
    fireGemsChanged();
  }

  public static void fireGemsChanged() {
    // syncPublisher delivers onGemChange synchronously, so every GEM_TOPIC subscriber runs on the
    // calling thread before this returns.
    ApplicationManager.getApplication().getMessageBus().<GemListener>syncPublisher(GEM_TOPIC).onGemChange();
  }

  @NonNls
  @NotNull
  public static String noColorOption(@Nullable Sdk sdk) {
    GemInfo claide = getLatestLocalGem("claide", sdk);
    if (claide != null) {
      String version = claide.getVersion();
      // check claide >= 0.5.0
      if (0 <= VersionComparatorUtil.compare(version, "0.5.0")) {
        return "--no-ansi";
      }
    }
    return "--no-color";
  }

  /**
   * Called from the pooled fetch thread while PODS_LOCK is held; onUpdate always receives a
   * non-null list.
   */
  public interface PodsListener {
    void onUpdate(@NotNull Collection<PodDescriptor> pods);

    void onUpdateError(@NotNull @NonNls String errorMessage);
  }

  public interface GemListener {
    void onGemChange();
  }

  /**
   * Used both for the lookup next to the Xcode project file and for the filename index fallback.
   */
  @NonNls public static final String POD_FILE_NAME = "Podfile";
  @NonNls public static final String POD_FILE_LOCK_NAME = "Podfile.lock";
  @NonNls public static final String MANIFEST_LOCK_NAME = "Manifest.lock";
}
