/*
 * Runs a worker activity that loads Swift module symbol tables and finds further modules through
 * imports. getProvider returns a Provider only when modules are allowed and the given files
 * include a Swift file. The Provider seeds a concurrent queue from collectInitialModules, and the
 * activity pulls items through the supplier and passes them to Worker instances. Each Worker
 * resolves its item to a module, loads cached symbol tables for its files and walks their imports.
 * NewModuleProcessor queues each (module name, configuration) pair not seen before, and the shared
 * counters drive the progress bar as items are polled.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Consumer;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.modulemap.AllowedModules;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.lang.symbols.symtable.OCSymbolTablesBuildingActivity;
import com.jetbrains.cidr.lang.symbols.symtable.OCWorkerActivity;
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializationSession;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.cidr.util.events.CidrEventSpan;
import com.jetbrains.swift.SwiftLanguageBundle;
import com.jetbrains.swift.codeinsight.resolve.SwiftLibraryModule;
import com.jetbrains.swift.codeinsight.resolve.SwiftModule;
import com.jetbrains.swift.codeinsight.resolve.SwiftModuleManager;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.symbols.swiftoc.SwiftApinotesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class SwiftCacheBuilder {
  /**
   * The progress fraction is written only from the 12th polled item on, and the indicator becomes
   * determinate at the 13th.
   */
  public static final int APPROXIMATE_ALL_MODULES_IN_QUEUE_STEP = 12;

  @TestOnly
  public static void reloadModulesIfNecessary(@NotNull Project project) {
    final OCSymbolTablesBuildingActivity instance = OCSymbolTablesBuildingActivity.getInstance(project);
    // Queues the rebuild task defined in SwiftCacheBuilder$1 on the project's symbol activity.
    instance.runSymbolActivity(new SwiftCacheBuilder$1(instance, "rebuildSwiftModules", project));
  }

  @Nullable
  public static OCWorkerActivity.AdditionalTaskProvider<?> getProvider(@NotNull Project project,
                                                                       @NotNull ProgressIndicator indicator,
                                                                       @NotNull Collection<VirtualFile> allFiles) {
    // No provider at all when module support is switched off with NoModules.
    if (AllowedModules.Companion.getAllowedModules() ==  AllowedModules.NoModules.INSTANCE) return null;

    // Only the presence of some Swift-typed file matters; the files themselves are not handed to
    // the Provider.
    VirtualFile file = ContainerUtil.find(allFiles, file1 -> FileTypeRegistry.getInstance().isFileOfType(file1, SwiftFileType.INSTANCE));
    if (file == null) return null;

    return new Provider(indicator, project);
  }

  /**
   * Builds the seed list in three steps: a named item for each module the manager lists for each
   * configuration; then, in unit-test mode with nothing found, "Swift" and "ObjectiveC.NSObject"
   * for each workspace configuration; then one unnamed source-module item per configuration.
   */
  @NotNull
  private static List<WorkItem> collectInitialModules(@NotNull final Project project) {
    final List<WorkItem> modules = new ArrayList<>();

    SwiftModuleManager moduleManager = SwiftModuleManager.getInstance(project);

    List<Pair<OCResolveConfiguration, List<String>>> list = moduleManager.getModulesToBuildSymbols();
    for (Pair<OCResolveConfiguration, List<String>> each : list) {
      for (String eachModuleName : each.second) {
        modules.add(new WorkItem(eachModuleName, each.first));
      }
    }

    if (modules.isEmpty() && ApplicationManager.getApplication().isUnitTestMode()) {
      List<OCResolveConfiguration> configurations = OCWorkspace.getInstance(project).getConfigurations();
      for (OCResolveConfiguration each : configurations) {
        modules.add(new WorkItem("Swift", each));
        modules.add(new WorkItem("ObjectiveC.NSObject", each));
      }
    }

    // Configurations are read under a read action, and a disposed project adds no source-module
    // items.
    ApplicationManager.getApplication().runReadAction(() -> {
      if (project.isDisposed()) return;
      for (OCResolveConfiguration config : OCWorkspace.getInstance(project).getConfigurations()) {
        modules.add(new WorkItem(config));
      }
    });

    return modules;
  }

  /**
   * Unit of work: a module name paired with a configuration, where a null name means that
   * configuration's source module. equals and hashCode cover both fields, so the processed set
   * deduplicates by pair.
   */
  private static class WorkItem {
    final String moduleName;
    final OCResolveConfiguration configuration;

    WorkItem(@NotNull String moduleName, @NotNull OCResolveConfiguration configuration) {
      this.moduleName = moduleName;
      this.configuration = configuration;
    }

    WorkItem(@NotNull OCResolveConfiguration configuration) {
      this.moduleName = null;
      this.configuration = configuration;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      WorkItem item = (WorkItem)o;

      if (!configuration.equals(item.configuration)) return false;
      if (!Objects.equals(moduleName, item.moduleName)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // A null name hashes as 0, which fits the null-aware Objects.equals in equals.
      int result = moduleName != null ? moduleName.hashCode() : 0;
      result = 31 * result + configuration.hashCode();
      return result;
    }

    /**
     * Looked up when the item is processed; a null result makes the worker skip the item.
     */
    @Nullable
    public SwiftModule getModule() {
      SwiftModuleManager moduleManager = SwiftModuleManager.getInstance(configuration.getProject());
      if (moduleName != null) {
        return moduleManager.getModule(configuration, moduleName, true);
      }
      return moduleManager.getSourceModule(configuration);
    }
  }

  /**
   * Holds the state shared by one run. myModules is the work queue and myProcessed holds every
   * item ever queued; both are concurrent so the supplier and workers can use them from several
   * threads. myAllModuleCount grows as imports reveal new modules, so the progress total is a
   * moving estimate.
   */
  private static class Provider implements OCWorkerActivity.AdditionalTaskProvider<WorkItem> {
    private final ProgressIndicator myIndicator;

    private final String myProjectLocationHash;

    private final AtomicInteger myAllModuleCount = new AtomicInteger();
    private final AtomicInteger myProcessedModuleCount = new AtomicInteger();
    
    private final Deque<WorkItem> myModules = new ConcurrentLinkedDeque<>();
    private final Set<WorkItem> myProcessed = ConcurrentHashMap.newKeySet();

    private final SwiftResolveService myResolveService;
    private final PsiManager myPsiManager;
    private final SwiftApinotesManager myApinotesManager;
    private final FileSymbolTablesCache mySymbolTablesCache;

    /**
     * Seeding happens here, so collectInitialModules runs once per provider, inside getProvider.
     */
    Provider(@NotNull ProgressIndicator indicator, @NotNull Project project) {
      myIndicator = indicator;
      myIndicator.setIndeterminate(true);

      myResolveService = SwiftResolveService.getInstance(project);
      myPsiManager = PsiManager.getInstance(project);
      myApinotesManager = SwiftApinotesManager.getInstance(project);

      mySymbolTablesCache = FileSymbolTablesCache.getInstance(project);
      myProjectLocationHash = project.getLocationHash();

      final List<WorkItem> initialModules = collectInitialModules(project);
      
      // Seed items are marked as processed first, so a later import of a seeded module is not
      // queued again.
      myProcessed.addAll(initialModules);
      myModules.addAll(initialModules);
      myAllModuleCount.set(initialModules.size());
      myProcessedModuleCount.set(0);
    }

    @NotNull
    @Override
    public Supplier<WorkItem> getItemProvider() {
      final Supplier<WorkItem> supplier = this::nextItem;
      return supplier;
    }

    @NotNull
    @Override
    public Consumer<WorkItem> getWorker() {
      // Each call yields a fresh Worker with its own SerializationSession.
      return new Worker();
    }

    @NotNull
    @Override
    public String getIndicatorText() {
      final String s = SwiftLanguageBundle.message("processing.swift.modules");
      return s;
    }

    @NotNull
    @Override
    public String getTraceTitle() {
      return "processSwiftModules";
    }

    @NotNull
    @Override
    public String getTraceCategory() {
      return "swiftModule";
    }

    @Nullable
    private WorkItem nextItem() {
      // poll does not block; null means the queue was empty at that moment. Each item returned
      // bumps the progress count.
      WorkItem next = myModules.poll();
      if (next != null) {
        incIndicator();
        return next;
      }
      return null;
    }

    /**
     * Trace argument for a module span. Library modules give their module info directly; other
     * modules are wrapped so the info is built in a read action only when toString is called.
     */
    private static final class ModuleTracingHelper {
      @NotNull
      private final SwiftModule myModule;

      private ModuleTracingHelper(@NotNull SwiftModule module) {
        myModule = module;
      }

      @Override
      public String toString() {
        return ReadAction.compute(() -> {
          final OCResolveConfiguration configuration = myModule.getConfiguration();
          final SwiftModuleManager moduleManager = SwiftModuleManager.getInstance(configuration.getProject());
          return moduleManager.createModuleInfo(configuration, myModule.getName()).toString();
        });
      }

      @NotNull
      public static Object trace(@NotNull SwiftModule module) {
        if (module instanceof SwiftLibraryModule) {
          final SwiftLibraryModule libraryModule = (SwiftLibraryModule)module;
          return libraryModule.getModuleInfo();
        }

        return new ModuleTracingHelper(module);
      }
    }

    private class Worker implements Consumer<WorkItem> {
      @NotNull
      private final SerializationSession session = new SerializationSession(myProjectLocationHash);

      @Override
      public void consume(@NotNull WorkItem item) {
        // For source-module items the name is null.
        myIndicator.setText2(item.moduleName);

        SwiftModule module = item.getModule();
        // Items naming a module the manager does not know are dropped without notice.
        if (module == null) return;

        OCResolveConfiguration configuration = module.getConfiguration();

        // Stops before touching any cache if the project was disposed meanwhile.
        if (configuration.getProject().isDisposed()) {
          return;
        }

        // try-with-resources closes the span on the early returns inside as well.
        try (final CidrEventSpan ignored = new CidrEventSpan("swiftModule", "processModule", ModuleTracingHelper.trace(module))) {
          myApinotesManager.forceCacheApinotes(module.getName(), configuration);

          final List<VirtualFile> files = module.getFiles();
          // Apinotes are cached even for modules that have no files.
          if (files.isEmpty()) return;

          final Processor<String> processor = new NewModuleProcessor(configuration);

          for (VirtualFile file : files) {
            final PsiFile psiFile = myPsiManager.findFile(file);
            if (psiFile == null) continue;

            // SwiftModuleFile entries skip table deserialization but still have their imports
            // processed.
            if (!(file instanceof SwiftModuleFile)) {
              mySymbolTablesCache.deserializeTables(session, file);
            }

            // Each imported module name goes to the processor, which may queue a new item for this
            // same configuration.
            myResolveService.processFileImports(psiFile, configuration, processor);
          }
        }
      }
    }

    /**
     * Import callback that turns a module name into an item bound to the importing module's
     * configuration.
     */
    private class NewModuleProcessor implements Processor<String> {
      private final OCResolveConfiguration myConfiguration;

      NewModuleProcessor(@NotNull OCResolveConfiguration configuration) {
        myConfiguration = configuration;
      }

      @Override
      public boolean process(String s) {
        final WorkItem item = new WorkItem(s, myConfiguration);
        // The set's add is atomic, so when two workers report the same import only one queues it
        // and raises the total.
        if (myProcessed.add(item)) {
          myModules.add(item);
          myAllModuleCount.incrementAndGet();
        }
        // Returning true keeps import processing going.
        return true;
      }
    }

    /**
     * Example: with 40 items known, the 12th poll sets 12/40 = 0.3 and the 13th switches to
     * determinate at 0.325. If imports then push the total to 80, poll 20 gives 0.25, which is
     * lower, so 0.325 is kept.
     */
    private void incIndicator() {
      final int processed = myProcessedModuleCount.incrementAndGet();

      // Equality rather than a range makes only the single thread reaching 13 flip the mode.
      if (processed == APPROXIMATE_ALL_MODULES_IN_QUEUE_STEP + 1) {
        myIndicator.setIndeterminate(false);
      }

      if (processed >= APPROXIMATE_ALL_MODULES_IN_QUEUE_STEP) {
        final double fraction = ((double)processed) / ((double)myAllModuleCount.get());
        // The fraction only ever rises, because a growing total would otherwise move the bar
        // backwards.
        if (myIndicator.getFraction() < fraction) {
          myIndicator.setFraction(fraction);
        }
      }
    }
  }
}
