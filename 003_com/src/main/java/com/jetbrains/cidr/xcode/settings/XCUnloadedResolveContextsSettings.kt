/*
 * Keeps the per-project workspace setting that decides which SDKs and which device and host
 * architectures get resolve contexts loaded. The four choices live in a Holder, which the
 * platform's state component persists by turning each choice into its option string through a
 * converter. An unknown string is logged and read as null, and loadState puts the default back in
 * its place. getState hands out a copy of the test override when one is registered, and of the
 * stored state otherwise. updateState swaps in new state and, only when the value really changed
 * and no override is active, triggers the project-wide reload chain.
 */
package com.jetbrains.cidr.xcode.settings

import com.google.common.collect.ImmutableSet
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.xmlb.Converter
import com.intellij.util.xmlb.annotations.OptionTag
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.AppCodeBuildConfigurationHelper
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.symtable.building.OCSymbolTablesBuildingActivity
import com.jetbrains.cidr.xcode.model.XcodeProjectEvent
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.TestOnly

@State(name="XCUnloadedResolveContextsSettings", storages=[Storage(value="\$WORKSPACE_FILE\$")])
class XCUnloadedResolveContextsSettings(val project: Project) : PersistentStateComponent<XCUnloadedResolveContextsSettings.Holder> {
    /**
     * Held in an AtomicReference so updateState can swap in a new value and get the old one back
     * in one step; Holders are copied in and out because their fields are mutable.
     */
    private var state: AtomicReference<Holder> = AtomicReference(Holder())

    companion object {
        @JvmStatic
        fun getInstance(project: Project): XCUnloadedResolveContextsSettings {
            return project.getService(XCUnloadedResolveContextsSettings::class.java)
        }

        // Test hook: the given Holder stays active until the disposable is disposed, and the
        // disposer then resets the override to null.
        @JvmStatic
        @ApiStatus.Internal
        fun overrideSettings(state: Holder, disposable: Disposable) {
            Disposer.register(disposable) {
                overrideSettings = null
            }
            overrideSettings = state
        }

        // When non-null, getState returns this instead of the stored state and updateState skips
        // its reload side effects, though it still stores the new value.
        private var overrideSettings: Holder? = null

        // Set of the non-null values; `second` is only evaluated when `first` is present.
        private inline fun <T> archSetOf(first: T?, second: () -> T? = { null }): Set<T> {
            if (first == null) {
                return emptySet()
            }
            // The elvis `return` yields a one-element set when `second` is null. ImmutableSet.of
            // drops duplicates, so if min and max are the same arch, e.g. a list with a single
            // arch, the result still has size one.
            return ImmutableSet.of(first, second() ?: return java.util.Set.of(first))
        }
    }

    /**
     * optionName is the persisted string; toString is the localized label shown in the UI, so
     * changing a label does not break stored settings.
     */
    enum class Sdk(internal val optionName: String) {
        DEVICE("Device") {
            override fun toString() = AppCodeBundle.message("resolve.contexts.device")
            // Loads every SDK that is not a simulator, macOS included.
            override fun shouldLoad(sdk: AppleSdkBase) = !sdk.isSimulator

            override fun inverse() = SIMULATOR
        },
        SIMULATOR("Simulator") {
            override fun toString() = AppCodeBundle.message("resolve.contexts.simulator")
            // Also loads macOS SDKs, so macOS is loaded under both the Device and Simulator
            // choices.
            override fun shouldLoad(sdk: AppleSdkBase) = sdk.isSimulator || sdk.isMacOS

            override fun inverse() = DEVICE
        },
        SIMULATOR_DEVICE("Simulator + Device") {
            override fun toString() = AppCodeBundle.message("resolve.contexts.simulator.device")
            override fun shouldLoad(sdk: AppleSdkBase) = true

            // Loading both has no opposite choice.
            override fun inverse() = null
        };

        @Nls
        override abstract fun toString(): String

        abstract fun shouldLoad(sdk: AppleSdkBase): Boolean

        abstract fun inverse(): Sdk?

        class StringConverter : Converter<Sdk>() {
            override fun fromString(value: String): Sdk? {
                // Matches on optionName, not on the enum constant name.
                return values().firstOrNull { it.optionName == value }
                    ?: run {
                        OCLog.LOG.warn("Unknown value for `loadedSdks` project setting: $value")
                        null
                    }
            }

            override fun toString(arch: Sdk): String {
                return arch.optionName
            }
        }
    }

    /**
     * Closed set of strategies that narrow a target's architecture list down to the ones whose
     * contexts get loaded; an empty input list gives an empty set for the min/max strategies.
     */
    sealed class DeviceArch(internal val optionName: String) {
        @Nls
        abstract override fun toString(): String

        abstract fun getArchsToLoad(archs: List<ArchitectureValue>): Set<ArchitectureValue>

        object OLDEST : DeviceArch("oldest") {
            override fun toString() = AppCodeBundle.message("resolve.contexts.device.arch.oldest")

            // minOrNull and maxOrNull use ArchitectureValue's own ordering.
            override fun getArchsToLoad(archs: List<ArchitectureValue>) = archSetOf(archs.minOrNull())
        }

        object MODERN : DeviceArch("most modern") {
            override fun toString() = AppCodeBundle.message("resolve.contexts.device.arch.most.modern")

            override fun getArchsToLoad(archs: List<ArchitectureValue>) = archSetOf(archs.maxOrNull())
        }

        object MODERN_OLDEST : DeviceArch("most modern + oldest") {
            override fun toString() = AppCodeBundle.message("resolve.contexts.device.arch.most.modern.oldest")

            /**
             * The max lambda is only evaluated when the list is non-empty.
             */
            override fun getArchsToLoad(archs: List<ArchitectureValue>) = archSetOf(
                archs.minOrNull()
            ) { archs.maxOrNull() }
        }

        @TestOnly
        class Custom(private vararg val archsToLoad: ArchitectureValue) : DeviceArch(archsToLoad.joinToString(", ")) {
            @NlsSafe 
            override fun toString() = optionName

            /**
             * Keeps only the archs that are in both the input and the configured list.
             */
            override fun getArchsToLoad(archs: List<ArchitectureValue>): Set<ArchitectureValue> = ImmutableSet.copyOf(ContainerUtil.intersection(archs, archsToLoad.asList()))
        }

        class StringConverter : Converter<DeviceArch>() {
            override fun fromString(value: String): DeviceArch? {
                // Looks only at `values`, which leaves out Custom, so a stored Custom name is
                // logged and read back as null, then replaced by the default in loadState.
                return values.firstOrNull { it.optionName == value }
                    ?: run {
                        OCLog.LOG.warn("Unknown value for `loadedArchs` project setting: $value")
                        null
                    }
            }

            override fun toString(arch: DeviceArch): String {
                return arch.optionName
            }
        }

        companion object {
            @JvmStatic
            val values: List<DeviceArch>
                get() = listOf(OLDEST, MODERN, MODERN_OLDEST)
        }
    }

    sealed class HostArch(internal val optionName: String) {
        @Nls
        abstract override fun toString(): String

        abstract fun getArchsToLoad(archs: List<ArchitectureValue>): Set<ArchitectureValue>

        object NATIVE : HostArch("native") {
            override fun toString() = AppCodeBundle.message("resolve.contexts.host.arch.native.only")

            override fun getArchsToLoad(archs: List<ArchitectureValue>): Set<ArchitectureValue> {
                // Picks HOST_ARCH only if hostRunArchs reports it among the given archs. Otherwise
                // it falls back to the same single highest arch that DeviceArch.MODERN would pick.
                val hostRun = AppCodeBuildConfigurationHelper.hostRunArchs(archs).firstOrNull { it == ArchitectureValue.HOST_ARCH }
                if (hostRun != null) {
                    return archSetOf(hostRun)
                }
                return DeviceArch.MODERN.getArchsToLoad(archs)
            }
        }

        object ALL : HostArch("all") {
            override fun toString() = AppCodeBundle.message("resolve.contexts.host.arch.all")

            /**
             * Loads every given arch; a duplicate arch collapses into one entry.
             */
            override fun getArchsToLoad(archs: List<ArchitectureValue>): Set<ArchitectureValue> = ImmutableSet.copyOf(archs)
        }

        @TestOnly
        class Custom(private vararg val archsToLoad: ArchitectureValue) : HostArch(archsToLoad.joinToString(", ")) {
            @NlsSafe 
            override fun toString() = optionName

            override fun getArchsToLoad(archs: List<ArchitectureValue>): Set<ArchitectureValue> = ImmutableSet.copyOf(ContainerUtil.intersection(archs, archsToLoad.asList()))
        }

        class StringConverter : Converter<HostArch>() {
            override fun fromString(value: String): HostArch? {
                return values.firstOrNull { it.optionName == value }
                    ?: run {
                        OCLog.LOG.warn("Unknown value for `loadedHostArchs` project setting: $value")
                        null
                    }
            }

            override fun toString(arch: HostArch): String {
                return arch.optionName
            }
        }

        companion object {
            @JvmStatic
            val values: List<HostArch>
                get() = listOf(NATIVE, ALL)
        }
    }

    /**
     * Defaults are simulator SDKs, restricted archs, the most modern device arch and the native
     * host arch. JvmOverloads gives Java callers constructors that omit trailing arguments.
     */
    data class Holder @JvmOverloads constructor(
        @JvmField
        @OptionTag(converter = Sdk.StringConverter::class)
        var loadedSdks: Sdk = Sdk.SIMULATOR,

        @JvmField
        var restrictArchs: Boolean = true,

        @JvmField
        @OptionTag(converter = DeviceArch.StringConverter::class)
        var loadedArchs: DeviceArch = DeviceArch.MODERN,

        @JvmField
        @OptionTag(converter = HostArch.StringConverter::class)
        var loadedHostArchs: HostArch = HostArch.NATIVE,
    )

    /**
     * Returns a copy so callers that edit the result cannot change the stored Holder or the
     * override.
     */
    override fun getState() = (overrideSettings ?: state.get()).copy()

    override fun loadState(newState: Holder) {
        state.set(
            Holder(
            loadedSdks = newState.loadedSdks ?: Sdk.SIMULATOR,
            restrictArchs = newState.restrictArchs,
            loadedArchs = newState.loadedArchs ?: DeviceArch.MODERN,
            loadedHostArchs = newState.loadedHostArchs ?: HostArch.NATIVE
        )
        )
    }

    fun updateState(newState: Holder) {
        // Stores a copy first, then compares. Data-class equality checks all four fields, so
        // setting an identical Holder causes no reload.
        val old = state.getAndSet(newState.copy())
        // With an override registered, the reload below would not reflect what getState reports,
        // so it is skipped.
        if (old == newState || overrideSettings != null) {
            return
        }
        // Runs in order: the targets-changed notification, a symbol rebuild, then the Swift
        // package workspace caches the loaded SDKs and archs and refreshes.
        XcodeProjectTrackers.getInstance(project).workspaceChanged(XcodeProjectEvent.TARGETS_CHANGED)
        OCSymbolTablesBuildingActivity.getInstance(project).rebuildSymbols()

        SwiftPackageManagerWorkspace.getInstance(project).cacheLoadedSdkAndArchs()
        SwiftPackageManagerWorkspace.getInstance(project).refreshProject()
    }
}
