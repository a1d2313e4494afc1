/*
 * Rebuilds the Objective-C/Swift workspace model from Xcode project metadata in a background task
 * and commits it to the shared OCWorkspace under the `XcodeMetaData` client key. The update task
 * first builds a modifiable model with one configuration per Xcode resolve configuration. While
 * doing so it collects header maps in a SwitchBuilderSession, which then writes them to disk and
 * refreshes the virtual file system. Compiler information is then gathered for every
 * configuration, and the model is pre-committed off the write lock and committed inside a write
 * action. A volatile indicator field lets callers cancel a running update, and a modification
 * tracker is bumped whenever a commit changes the model. Companion switches let tests turn off
 * synchronization steps or force language kinds.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.containers.BidirectionalMap
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.CidrWorkspaceBundle
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.hmap.OCHeaderMap
import com.jetbrains.cidr.lang.hmap.OCHeaderMaps
import com.jetbrains.cidr.lang.util.OCNamesValidator
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspaceDeserializingVetoCondition
import com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculator
import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfoCache
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSpecificSwitchBuilder
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot
import com.jetbrains.cidr.util.events.CidrEventSpan
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.XcodeClang
import com.jetbrains.cidr.xcode.frameworks.XCFramework
import com.jetbrains.swift.languageKind.SwiftLanguageKind

import java.io.File
import java.io.IOException
import java.nio.file.Paths

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.TestOnly

/**
 * Keeps one Xcode metadata source in step with one workspace, and maps between Xcode and workspace
 * configurations, including mock configurations added by tests.
 */
class XcodeMetaDataOCWorkspaceSynchronizer(
    private val xcodeMetaData: XcodeMetaData,
    private val workspace: OCWorkspace
) {
    private val myProject: Project = xcodeMetaData.project

    /**
     * Compiler info is cached by a serializing manager when a clang path is known; otherwise it is
     * cached only in memory.
     */
    private val myCompilerInfoCacheManager: XcodeCompilerInfoCacheManager = XcodeClang.clangPath
        ?.let { SerializingXcodeCompilerInfoCacheManager(myProject, File(it)) }
        ?: InMemoryXcodeCompilerInfoCacheManager()

    /**
     * Incremented after `clear()` and after any update commit that reported a change, so readers
     * can compare modification counts to detect a reload.
     */
    val ocWorkspaceReloadTracker: SimpleModificationTracker = SimpleModificationTracker()

    /**
     * Written by the background update and read or cancelled from other threads, hence volatile;
     * each reader copies it into a local once before using it.
     */
    @Volatile
    private var myCurrentReloadIndicator: ProgressIndicator? = null

    /**
     * Counter that makes ids from `addMockConfiguration` distinct; it is only incremented, never
     * reset.
     */
    private var fakeConfigurationId = 0
    /**
     * Maps each mock Xcode configuration to its made-up workspace id; both conversion methods
     * check it before falling back to the configuration's own unique id.
     */
    private val fakeConfigurationsMap: BidirectionalMap<XCResolveConfiguration, String> = BidirectionalMap()

    /**
     * Cancelling matters because the update re-checks `isCanceled` inside the write action right
     * before committing, so a cancelled update never commits.
     */
    fun cancelSynchronizationIfRunning() {
        val indicator = myCurrentReloadIndicator
        indicator?.cancel()
        myCurrentReloadIndicator = null
    }

    /**
     * Returns false when no update has registered an indicator.
     */
    fun isSynchronizing(): Boolean {
        val indicator = myCurrentReloadIndicator
        return indicator?.isRunning ?: false
    }

    fun resetCompilerCache() {
        myCompilerInfoCacheManager.reset()
    }

    /**
     * Cancels any running update first, so that its commit cannot land after this one, then
     * commits a fresh model to which nothing has been added.
     */
    fun clear() {
        cancelSynchronizationIfRunning()

        val workspaceModel = workspace.getModifiableModel(CLIENT_KEY, true)
        // The pre-commit work runs on the IO dispatcher outside the write lock; only the final
        // commit needs the write action.
        runBlocking(Dispatchers.IO) {
            workspaceModel.preCommit()
        }
        WriteAction.runAndWait<RuntimeException> { workspaceModel.commit() }
        ocWorkspaceReloadTracker.incModificationCount()
    }

    /**
     * The `false` argument makes the task impossible to cancel from the UI; cancellation goes
     * through `cancelSynchronizationIfRunning` instead.
     */
    fun createOCWorkspaceUpdateTask(): Task.Backgroundable {
        if (OCLog.LOG.isDebugEnabled) {
            OCLog.LOG.debug("Initialize OCWorkspace update task")
        }
        return object : Task.Backgroundable(myProject, AppCodeBundle.message("oc.workspace.synchronizing"), false) {
            override fun run(indicator: ProgressIndicator) {
                doOCWorkspaceUpdate(indicator)
            }
        }
    }

    /**
     * Runs the steps in a fixed order: build the model, write the header maps, collect compiler
     * info, pre-commit, then commit. Header maps must be written before compiler info is
     * collected, and both must finish before the commit.
     */
    private fun doOCWorkspaceUpdate(indicator: ProgressIndicator) {
        if (OCLog.LOG.isTraceEnabled) {
            OCLog.LOG.trace("Start OCWorkspace update task")
        }

        val timeStarted = System.currentTimeMillis()

        CidrEventSpan("workspace", "synchronize", null).use { span ->
            try {
                indicator.isIndeterminate = false
                indicator.fraction = 0.0
                // Registering the indicator is what lets `cancelSynchronizationIfRunning` and
                // `isSynchronizing` reach this run.
                myCurrentReloadIndicator = indicator

                XcodeClang.waitForClangVersion()

                // Each configuration is paired with its frameworks, and this map is later passed
                // into every call that builds compiler switches.
                val configurations = xcodeMetaData.xcResolveConfigurations
                    .associateWith { xcodeMetaData.getXCFrameworks(it) }
                val result = updateOCWorkspace(configurations, indicator)
                val workspaceModel = result.modifiableModel
                // A model that will never be committed must be disposed, so any failure in these
                // three steps disposes it before rethrowing.
                try {
                    generateHeaderMaps(indicator, result.switchBuilderSession)
                    collectCompilerInfo(indicator, workspaceModel)
                    CidrEventSpan("workspace", "precommit", null).use {
                        workspaceModel.preCommit()
                    }
                } catch (t: Throwable) {
                    Disposer.dispose(workspaceModel)
                    throw t
                }

                if (OCLog.LOG.isTraceEnabled) {
                    OCLog.LOG.trace("Starting workspace model commit")
                }

                CidrEventSpan("workspace", "commit", null).use { commitSpan ->
                    WriteAction.runAndWait<RuntimeException> {
                        // Checked again inside the write action because cancellation or project
                        // disposal can happen between pre-commit and this point; the thrown
                        // exception is caught below and logged as an interruption.
                        if (indicator.isCanceled || myProject.isDisposed) {
                            Disposer.dispose(workspaceModel)
                            commitSpan.accept("aborted commit", "indicator.isCanceled = ${indicator.isCanceled}, project.isDisposed = ${myProject.isDisposed}")
                            throw ProcessCanceledException()
                        }

                        // `commit` reports whether anything changed; the tracker and the content
                        // roots are updated only in that case.
                        val changed = workspaceModel.commit()
                        if (changed) {
                            if (OCLog.LOG.isDebugEnabled) {
                                OCLog.LOG.debug("Perform model commit")
                            }
                            ocWorkspaceReloadTracker.incModificationCount()
                            xcodeMetaData.updateContentRoots()
                        }

                        val initializationService = XcodeMetaDataInitializationService.getInstance(myProject)
                        // The first completed commit marks the project as loaded, even when the
                        // commit changed nothing.
                        if (!initializationService.isLoaded) {
                            initializationService.notifyLoaded(changed)
                        }

                        // The indicator is cleared only after a commit; on cancellation or error
                        // the field keeps the old indicator.
                        myCurrentReloadIndicator = null
                    }
                }

                if (!ApplicationManager.getApplication().isUnitTestMode) {
                    val time = System.currentTimeMillis() - timeStarted
                    OCLog.LOG.info("Synchronizing OCWorkspace finished in ${StringUtil.formatDuration(time)}")
                }
            } catch (e: ProcessCanceledException) {
                val time = System.currentTimeMillis() - timeStarted
                OCLog.LOG.info("Synchronizing OCWorkspace interrupted after ${StringUtil.formatDuration(time)}")
                span.accept("aborted synchronize", e)
            } catch (t: Throwable) {
                span.accept("aborted synchronize due to error", t)
                OCLog.LOG.error("Error while synchronizing OCWorkspace", t)
                throw t
            }
        }
    }

    /**
     * Writes every header map collected in the session, then refreshes the written files in the
     * local file system synchronously and without recursion, so that the commit can see them.
     */
    private fun generateHeaderMaps(
        indicator: ProgressIndicator,
        switchBuilderSession: SwitchBuilderSession
    ) {
        CidrEventSpan("workspace", "createHeaderMaps", "total maps count = ${switchBuilderSession.headerMapsAmount}").use { span ->
            switchBuilderSession.generateHeaderMaps(indicator)
            // The sequence is lazy and is consumed only when the refresh iterates it; maps without
            // a file name contribute no file.
            val createdFiles = switchBuilderSession.headerMaps.asSequence()
                .mapNotNull { it.fileName }
                .map { File(it) }
                .asIterable()
            WriteAction.runAndWait<RuntimeException> {
                // A disposed project aborts the whole update through the cancellation exception,
                // which the caller treats as an interruption.
                if (myProject.isDisposed) {
                    span.accept("aborted createHeaderMaps", "myProject.isDisposed = true")
                    throw ProcessCanceledException()
                }

                try {
                    LocalFileSystem.getInstance().refreshIoFiles(createdFiles, false, false, null)
                } catch (ex: ProcessCanceledException) {
                    span.accept("aborted createHeaderMaps", ex)
                    throw ex
                }
            }
        }
    }

    /**
     * Holds the state of a single update. Header maps may be added only until `generateHeaderMaps`
     * runs, and `headerMaps` can be read only after it. Calls made out of this order log an error
     * and are otherwise ignored.
     */
    class SwitchBuilderSession {
        private var wasHeaderMapsGenerated = false

        /**
         * Pairs the target file path, which may be null and then means nothing is written, with
         * the in-memory map.
         */
        class CreatedHeaderMap internal constructor(val fileName: String?, val myHeaderMap: OCHeaderMap)

        /**
         * Keyed by search root, so adding a map for a root that already has one replaces the
         * earlier entry.
         */
        private val createdHeaderMaps = mutableMapOf<HeadersSearchRoot, CreatedHeaderMap>()
        private val recursivePathsCache = mutableMapOf<HeadersSearchPath, List<HeadersSearchPath>>()

        /**
         * A non-recursive path is returned as a one-element list without caching. A recursive path
         * is expanded once through `processRecursiveSearchPath` into every path it reports, and
         * that list is reused for later calls with an equal path.
         */
        fun cacheAndGetRecursivePaths(path: HeadersSearchPath): List<HeadersSearchPath> {
            if (!path.isRecursive) {
                return listOf(path)
            }

            return recursivePathsCache.getOrPut(path) {
                val result = mutableListOf<HeadersSearchPath>()
                CompilerSpecificSwitchBuilder.processRecursiveSearchPath(path) {
                    result.add(it)
                }
                result
            }
        }

        fun getHeaderMapInfo(root: HeadersSearchRoot): CreatedHeaderMap? {
            return createdHeaderMaps[root]
        }

        /**
         * Rejected after generation, because a map added then would never be written.
         */
        fun addHeaderMap(root: HeadersSearchRoot, fileName: String?, headers: OCHeaderMap) {
            if (wasHeaderMapsGenerated) {
                OCLog.LOG.error("Header maps are already generated")
                return
            }

            createdHeaderMaps[root] = CreatedHeaderMap(fileName, headers)
        }

        /**
         * Writes each map that has a non-empty file name. An IO failure only logs a warning and
         * the loop moves on to the next map. A cancellation check before each map can stop the
         * loop midway, and the generated flag then stays false.
         */
        fun generateHeaderMaps(indicator: ProgressIndicator) {
            if (wasHeaderMapsGenerated) {
                OCLog.LOG.error("Header maps are already generated")
                return
            }

            for (headerMap in createdHeaderMaps.values) {
                indicator.checkCanceled()
                val fileName = headerMap.fileName
                if (!fileName.isNullOrEmpty()) {
                    try {
                        val file = Paths.get(fileName)
                        OCHeaderMaps.writeToPath(headerMap.myHeaderMap, file, true)
                    } catch (e: IOException) {
                        OCLog.LOG.warn("Failed to write header map at " + headerMap.fileName)
                    }
                }
            }
            // Set only after the whole loop has finished, so partial runs never count as
            // generated.
            wasHeaderMapsGenerated = true
        }

        internal val headerMapsAmount: Int
            get() = createdHeaderMaps.size

        internal val headerMaps: Collection<CreatedHeaderMap>
            get() {
                if (!wasHeaderMapsGenerated) {
                    OCLog.LOG.error("Header maps are not generated. Invoke `generateHeaderMaps()` first")
                    return emptyList()
                }
                return createdHeaderMaps.values
            }
    }

    /**
     * Carries the uncommitted model and its session out of `updateOCWorkspace`; the caller then
     * owns the model and must commit or dispose it.
     */
    internal class OCWorkspaceModifiableModel (
        val modifiableModel: OCWorkspace.ModifiableModel,
        val switchBuilderSession: SwitchBuilderSession
    )

    /**
     * Adds one workspace configuration per Xcode configuration. It sets the compiler, switches and
     * defines for each supported language, then adds sources, giving a file its own settings only
     * when it needs them.
     */
    private fun updateOCWorkspace(
        xcFrameworks: Map<XCResolveConfiguration, List<XCFramework>>,
        indicator: ProgressIndicator
    ): OCWorkspaceModifiableModel {
        val workspaceModel = workspace.getModifiableModel(CLIENT_KEY, true)
        val switchBuilderSession = SwitchBuilderSession()

        CidrEventSpan("workspace", "update", null).use { span ->
            try {
                // The stored version is what `WorkspaceDeserializingVetoCondition` compares
                // against when deciding whether to discard saved data.
                workspaceModel.setClientVersion(SERIALIZATION_VERSION)

                val xcConfigurations = xcodeMetaData.xcResolveConfigurations
                val dirSeparator = xcodeMetaData.getEnvironment().getSupportedFileSeparators()
                // Progress is reported after each configuration using the count before it is
                // incremented; with 4 configurations the fractions are 0, 0.25, 0.5 and 0.75.
                val configurationsAmount = xcConfigurations.size.toDouble()
                var processedConfigurationsCount = 0.0

                indicator.setText(AppCodeBundle.message("oc.workspace.synchronizing.processingConfigurations"))

                for (xcConfiguration in xcConfigurations) {
                    CidrEventSpan("workspace", "fillConfiguration", xcConfiguration.uniqueId).use {
                        // One read action per configuration, rather than one for all of them, lets
                        // pending write actions run in between.
                        runReadAction<Unit> {
                            indicator.checkCanceled()
                            indicator.setText2(xcConfiguration.name)
                            val configuration = workspaceModel.addConfiguration(
                                xcConfiguration.uniqueId, xcConfiguration.name, xcConfiguration.variant, dirSeparator
                            )
                            val languageCompilerSettings: MutableMap<OCLanguageKind, XcodeCompilerSettings> = HashMap()
                            val buildSettings = xcConfiguration.buildSettings
                            val xcode = Xcode.getInstance()
                            // A C-family language gets a compiler, whose working directory is the
                            // Xcode base file when settings don't depend on the working directory.
                            // Swift gets its compilation conditions as defines. Every language
                            // gets configuration-level switches.
                            for (lang in getSupportedLanguageKinds(xcConfiguration)) {
                                val languageCompilerSettings1 = configuration.getLanguageCompilerSettings(lang)
                                val compilerSettings = xcConfiguration.getCompilerSettings(lang, null)
                                // These configuration-level settings are kept so that the source
                                // loop can tell whether a file's language already has defaults.
                                languageCompilerSettings[lang] = compilerSettings
                                if (lang is CLanguageKind) {
                                    val workingDirInsensitive = buildSettings.isWorkingDirectoryInsensitive(lang, null)
                                    languageCompilerSettings1.setCompiler(
                                        compilerSettings.getCompilerKind(),
                                        compilerSettings.compilerExecutable,
                                        if (workingDirInsensitive) xcode.getBaseFile() else compilerSettings.compilerWorkingDir
                                    )
                                } else if (lang == SwiftLanguageKind) {
                                    languageCompilerSettings1.setPreprocessorDefines(extractSwiftCompilationConditions(buildSettings))
                                }

                                languageCompilerSettings1.setCompilerSwitches(
                                    compilerSettings.getCompilerSwitches(
                                        xcFrameworks,
                                        switchBuilderSession
                                    )
                                )
                            }

                            // Swift bridging headers are indexed as Objective-C sources of the
                            // configuration.
                            for (bridgingHeader in buildSettings.getSwiftBridgingHeaders()) {
                                configuration.addSource(bridgingHeader, CLanguageKind.OBJ_C)
                            }
                            val sources = xcConfiguration.sources
                            for (file in sources) {
                                ProgressManager.checkCanceled()
                                // The file type and extension take priority over the language
                                // declared in the project; files for which neither gives a
                                // language are not added.
                                val lang = OCLanguageKindCalculator.tryFileTypeAndExtension(myProject, file)
                                    ?: xcConfiguration.getDeclaredLanguageKind(file)

                                if (lang != null) {
                                    val cs = configuration.addSource(file, lang)
                                    val langCompilerSettings = languageCompilerSettings[lang]
                                    val options = xcConfiguration.getCompilerSettings(lang, file)
                                    // A file gets its own switches only when its language has no
                                    // configuration-level settings, or when it has file-specific
                                    // settings; otherwise it inherits the configuration's
                                    // settings.
                                    if (langCompilerSettings == null || options.hasFileSpecificSettings) {
                                        val compilerSwitches = options.getCompilerSwitches(
                                            xcFrameworks, switchBuilderSession
                                        )
                                        // The compiler is overridden per file only when
                                        // configuration-level settings exist for the language and
                                        // this file's settings ignore the working directory.
                                        if (langCompilerSettings != null && buildSettings.isWorkingDirectoryInsensitive(
                                                lang, file
                                            )
                                        ) {
                                            cs.setCompiler(
                                                langCompilerSettings.getCompilerKind(),
                                                langCompilerSettings.compilerExecutable,
                                                xcode.getBaseFile()
                                            )
                                        }

                                        cs.setCompilerSwitches(compilerSwitches)
                                    }
                                }
                            }
                        }

                        indicator.setFraction(processedConfigurationsCount++ / configurationsAmount)
                    }
                }
            } catch (error: Error) {
                span.accept("aborted update", error)
                workspaceModel.dispose()
                throw error
            } catch (exception: RuntimeException) {
                span.accept("aborted update", exception)
                workspaceModel.dispose()
                throw exception
            }
        }

        return OCWorkspaceModifiableModel(workspaceModel, switchBuilderSession)
    }

    /**
     * Skipped only when a test has set the flag to false. Otherwise it schedules one job per
     * configuration, waits for all of them, and logs error and warning messages as warnings. It
     * then serializes the cache, and it disposes the session if anything fails.
     */
    private fun collectCompilerInfo(
        indicator: ProgressIndicator,
        workspaceModel: OCWorkspace.ModifiableModel
    ) {
        if (ourShouldCollectCompilerInfo == false) return

        val session = myCompilerInfoCacheManager.getCompilerInfoCache()
            .createSession(indicator, workspaceModel.getInterner())

        CidrEventSpan("workspace", "fetchingCompilerInformation", "total configurations count = ${workspaceModel.configurations.size}").use { span ->
            try {
                indicator.checkCanceled()

                var progressFraction = 0.0
                indicator.setIndeterminate(false)
                indicator.setFraction(progressFraction)
                indicator.setText(AppCodeBundle.message("oc.workspace.synchronizing.gettingCompilerInfo"))
                indicator.setText2("")

                CidrEventSpan("workspace", "scheduling", null).use {
                    // The expected count is set before scheduling, so it matches the single job
                    // queued per configuration below.
                    session.setExpectedJobsCount(workspaceModel.configurations.size)
                    for (configuration in workspaceModel.configurations) {
                        session.schedule(
                            1,
                            configuration, xcodeMetaData.environment, xcodeMetaData.projectPath.toString()
                        )
                    }
                }

                // Messages are grouped by key; each of the two flushes prints only messages of its
                // own type.
                val messages = MultiMap<Any?, CompilerInfoCache.Message>()
                session.waitForAll(messages)
                CompilerInfoCache.flushConsoleMessages(
                    CidrWorkspaceBundle.message("collect.compiler.info.error.message"),
                    CompilerInfoCache.Message.Type.ERROR,
                    messages
                ) { _, message -> OCLog.LOG.warn(message) }
                CompilerInfoCache.flushConsoleMessages(
                    CidrWorkspaceBundle.message("collect.compiler.info.warning.message"),
                    CompilerInfoCache.Message.Type.WARNING,
                    messages
                ) { _, message -> OCLog.LOG.warn(message) }
                myCompilerInfoCacheManager.serializeCache()
            } catch (error: Error) {
                span.accept("aborted fetchingCompilerInformation", error)
                session.dispose()
                throw error
            } catch (exception: RuntimeException) {
                span.accept("aborted fetchingCompilerInformation", exception)
                session.dispose()
                throw exception
            }
        }
    }

    /**
     * Collects condition names from `-D` flags, both as `-D NAME` and as `-DNAME`, keeping only
     * valid identifiers. It then appends the active compilation conditions unchecked and removes
     * duplicates in first-seen order. For example, flags `-D DEBUG -DFOO -O` with active
     * conditions `FOO BAR` give `#define DEBUG`, `#define FOO` and `#define BAR`.
     */
    private fun extractSwiftCompilationConditions(buildSettings: XCBuildSettings): List<String> {
        val conditions: MutableSet<String> = LinkedHashSet()

        val otherFlags = buildSettings.getBuildSetting("OTHER_SWIFT_FLAGS").getStringList().iterator()
        while (otherFlags.hasNext()) {
            val flag = otherFlags.next()
            val value: String
            // A `-D` with a following element consumes that element as the value, so the value is
            // never examined as a flag itself.
            if (flag == "-D" && otherFlags.hasNext()) {
                value = otherFlags.next()
            } else if (flag.startsWith("-D")) {
                value = flag.substring(2)
            } else {
                continue
            }

            if (OCNamesValidator.isIdentifier(value)) {
                conditions.add(value)
            }
        }

        conditions.addAll(buildSettings.getBuildSetting("SWIFT_ACTIVE_COMPILATION_CONDITIONS").getStringList())
        return conditions.map { t -> "#define $t" }
    }

    /**
     * An id that matches a mock entry maps back to the mock configuration; otherwise the
     * configuration is looked up in the metadata by its unique id.
     */
    @Contract("null -> null")
    fun asXCResolveConfiguration(config: OCResolveConfiguration?): XCResolveConfiguration? {
        if (config == null) return null

        val first = fakeConfigurationsMap.getKeysByValue(config.uniqueId)?.firstOrNull()
        if (first != null) return first

        return xcodeMetaData.getConfigurationById(config.uniqueId)
    }

    /**
     * Mock configurations use their made-up id, and all others use their own unique id, when
     * looking up the workspace configuration.
     */
    @Contract("null -> null")
    fun asOCResolveConfiguration(config: XCResolveConfiguration?): OCResolveConfiguration? {
        if (config == null) return null

        val ocId = fakeConfigurationsMap[config] ?: config.uniqueId
        return workspace.getConfigurationById(ocId)
    }

    /**
     * Commits a model holding a single configuration under a counter-prefixed id; for unique id
     * `abc`, the first call uses `0-abc` and the next uses `1-abc`. The model is disposed in
     * `finally` even after a successful commit.
     */
    @TestOnly
    fun addMockConfiguration(configuration: XCResolveConfiguration) {
        val workspace = workspace.getModifiableModel(CLIENT_KEY, false)
        try {
            val fakeOcId = "${fakeConfigurationId++}-${configuration.uniqueId}"
            workspace.addConfiguration(fakeOcId, configuration.name)
            workspace.preCommit()
            workspace.commit()
            fakeConfigurationsMap[configuration] = fakeOcId
        } finally {
            workspace.dispose()
        }
    }

    /**
     * Discards saved workspace data only for this client key, and only when its stored version
     * differs from the current one; data of other clients is never vetoed.
     */
    class WorkspaceDeserializingVetoCondition : OCWorkspaceDeserializingVetoCondition {
        override fun shouldDiscard(key: String, clientVersion: Int): Boolean {
            return CLIENT_KEY == key && SERIALIZATION_VERSION != clientVersion
        }
    }

    companion object {
        /**
         * Depends on the Xcode base path, so data stored under another base path usually carries a
         * different version and is discarded on load.
         */
        private val SERIALIZATION_VERSION = 2 + Xcode.getInstance().basePath.hashCode()
        @NonNls
        const val CLIENT_KEY: String = "XcodeMetaData"

        @JvmStatic
        fun shouldSynchronizeOCWorkspace(): Boolean {
            // The default null counts as enabled; only an explicit false from a test turns
            // synchronization off.
            return ourShouldSynchronizeOCWorkspace != false
        }

        @JvmStatic
        fun shouldGenerateHeaderMaps(): Boolean {
            return ourShouldGenerateHeaderMaps != false
        }

        /**
         * These tri-state flags use null for the default behaviour; each test setter registers a
         * reset to null on the test's disposable.
         */
        private var ourShouldCollectCompilerInfo: Boolean? = null

        private var ourShouldSynchronizeOCWorkspace: Boolean? = null

        @JvmStatic
        @TestOnly
        fun setShouldSynchronizeOCWorkspace(shouldSynchronizeOCWorkspace: Boolean, testRootDisposable: Disposable) {
            ourShouldSynchronizeOCWorkspace = shouldSynchronizeOCWorkspace
            Disposer.register(testRootDisposable) { ourShouldSynchronizeOCWorkspace = null }
        }

        private var ourShouldGenerateHeaderMaps: Boolean? = null

        @JvmStatic
        @TestOnly
        fun setShouldGenerateHeaderMaps(shouldGenerateHeaderMaps: Boolean, testRootDisposable: Disposable) {
            ourShouldGenerateHeaderMaps = shouldGenerateHeaderMaps
            Disposer.register(testRootDisposable) { ourShouldGenerateHeaderMaps = null }
        }

        @JvmStatic
        @TestOnly
        fun setShouldCollectCompilerInfo(shouldCollectCompilerInfo: Boolean, testRootDisposable: Disposable) {
            ourShouldCollectCompilerInfo = shouldCollectCompilerInfo
            Disposer.register(testRootDisposable) { ourShouldCollectCompilerInfo = null }
        }

        /**
         * When set by a test, it replaces each configuration's own supported language kinds in
         * `updateOCWorkspace`.
         */
        private var fakeSupportedLanguageKinds: Collection<OCLanguageKind>? = null

        @JvmStatic
        private fun getSupportedLanguageKinds(configuration: XCResolveConfiguration): Collection<OCLanguageKind> {
            val fake = fakeSupportedLanguageKinds
            return fake ?: configuration.supportedLanguageKinds
        }

        @JvmStatic
        @TestOnly
        fun setSupportedLanguageKinds(languageKinds: Collection<OCLanguageKind>, testRootDisposable: Disposable) {
            fakeSupportedLanguageKinds = languageKinds
            Disposer.register(testRootDisposable) { fakeSupportedLanguageKinds = null }
        }
    }
}
