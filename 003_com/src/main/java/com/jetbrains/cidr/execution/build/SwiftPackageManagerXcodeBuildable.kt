/*
 * Picks the Xcode build scheme for a Swift Package Manager build configuration and exposes its
 * architectures, test flag and display name to the Xcode build code. When the workspace model
 * alone can't settle the scheme, it runs an xcodebuild list command as a background task, waits
 * for its output, parses that output as JSON and matches the scheme names against the target's
 * dependency, module and package names. A read of schemeName can start that process and block the
 * caller until the process ends.
 */
package com.jetbrains.cidr.execution.build

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.FutureResult
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.BuildDestination
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildConfiguration
import com.jetbrains.swift.swiftpm.xcode.hasXcodeProjectDirs
import org.codehaus.jettison.json.JSONArray
import org.codehaus.jettison.json.JSONException
import org.codehaus.jettison.json.JSONObject

open class SwiftPackageManagerXcodeBuildable(override val project: Project,
                                             override val buildConfiguration: SwiftPackageManagerBuildConfiguration,
                                             override val resolveConfiguration: OCResolveConfiguration?,
                                             override val destination: BuildDestination) : XcodeBuildable {
    final override var projectFile: PBXProjectFile? = null
        private set

    /**
     * Null entries are dropped and duplicates collapse, since the result is a set.
     */
    override val realBuildArchitecturesForXcodeBuild: Set<ArchitectureValue> get() = destination.buildArchitectures.filterNotNull().toSet()

    /**
     * Resolution order: the module name outside a standalone package; the target name for a
     * non-test target that belongs to no product; the scheme matched from xcodebuild; and finally
     * the package name.
     */
    override val schemeName: String
        get() {
            val workspace = SwiftPackageManagerWorkspace.getInstance(project)
            if (!workspace.isStandaloneSwiftPackageProject()) {
                return buildConfiguration.target.targetId.moduleName
            }

            // If no manifest matches the package, or it has no products, the check below yields
            // null rather than true, so the code goes on to the xcodebuild lookup.
            val packageManifest = workspace.state?.packageMainManifests?.find {
                it.name == buildConfiguration.target.targetId.packageName
            }
            if (!buildConfiguration.target.isTest) {
                // A target that belongs to no product of the package gets the scheme named after the target.
                if (packageManifest?.products?.none {
                            it.targets.contains(buildConfiguration.target.targetId.targetName)
                        } == true) {
                    return buildConfiguration.target.targetId.targetName
                }
            }

            val basePath = this.project.basePath ?: ""
            // This runs an external process on every read and can throw ExecutionException or
            // ProcessCanceledException to the caller.
            val schemeFromXcodeBuild = getXcodeBuildScheme(basePath, this.project, destination)
            if (schemeFromXcodeBuild != null) {
                return schemeFromXcodeBuild
            }

            return this.buildConfiguration.target.targetId.packageName
        }

    override val isForTest: Boolean
        get() = this.buildConfiguration.target.isTest

    override val displayString: String
        get() = this.buildConfiguration.name

    val hasXcodeProjectDirs: Boolean
        get() = hasXcodeProjectDirs(project)

    private fun getXcodeBuildSchemesOutput(swiftPackageProjectPath: String, project: Project): ProcessOutput {
        val cmd = XcodeBuild.createXcodeBuildListCommand(swiftPackageProjectPath)
        val result = FutureResult<ProcessOutput>()
        // The task is cancellable, so its result may never be set by run.
        val task = object : Task.Backgroundable(project, AppCodeBundle.message("build.schemes"), true) {
            override fun run(indicator: ProgressIndicator) {
                try {
                    result.set(ExecUtil.execAndGetOutput(cmd))
                }
                catch (e: Throwable) {
                    result.setException(e)
                }
            }

            // If run never stored a result, for example because the task was cancelled before it
            // started, this completes the future with a cancellation so the blocking get below
            // returns.
            override fun onFinished() {
                if (!result.isDone) {
                    result.setException(ProcessCanceledException())
                }
            }
        }

        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, BackgroundableProcessIndicator(task))

        // blocks until the background task has run the command
        try {
            return result.get()
        }
        catch (e: java.util.concurrent.ExecutionException) {
            // Rethrows the original failure from the task, such as the ProcessCanceledException
            // set in onFinished, instead of its wrapper.
            throw e.cause ?: e
        }
    }

    private fun getXcodeBuildScheme(swiftPackageProjectPath: String, project: Project, destination: BuildDestination): String? {
        val schemes = parseXcodeBuildSchemesJson(swiftPackageProjectPath, project)

        val packageName = buildConfiguration.target.targetId.packageName
        val packageFoundScheme = schemes.find { it == "$packageName-Package" }
        // Example: for package Foo with schemes Foo and Foo-Package, a test target gets
        // Foo-Package here. A package with only the single Foo-Package scheme skips this step and
        // may still reach it further down.
        if (schemes.count() > 1 && buildConfiguration.target.isTest && packageFoundScheme != null) {
            return packageFoundScheme
        }

        // Try to infer the scheme from the target configuration: the first dependency of this configuration's target
        // may have a scheme of its own.
        val targetDependency = buildConfiguration.target.targetInfo.dependencies.firstOrNull()
        if (targetDependency != null) {
            val packageDependencyFoundScheme = schemes.find { it == targetDependency.name }
            if (packageDependencyFoundScheme != null) {
                return packageDependencyFoundScheme
            }
        }

        val sameModuleFoundScheme = schemes.find { it == buildConfiguration.target.targetId.moduleName }
        if (sameModuleFoundScheme != null) {
            return sameModuleFoundScheme
        }

        val samePackageFoundScheme = schemes.find { it == packageName }
        if (samePackageFoundScheme != null) {
            return samePackageFoundScheme
        }

        if (packageFoundScheme != null) {
            return packageFoundScheme
        }

        // Last resort: the first scheme whose name ends with the platform type, ignoring case. It
        // may be null, and then schemeName falls back to the package name.
        return schemes.find { it.endsWith(destination.platform.basePlatform.type.toString(), ignoreCase = true) }
    }

    private fun parseXcodeBuildSchemesJson(swiftPackageProjectPath: String, project: Project): List<String> {
        val out = getXcodeBuildSchemesOutput(swiftPackageProjectPath, project)
        val schemes: JSONArray?
        try {
            // The top-level JSON key depends on whether Xcode project directories exist. A missing
            // key or malformed output becomes a user-facing ExecutionException.
            val key = if (hasXcodeProjectDirs) "project" else "workspace"
            schemes = JSONObject(out.stdout).getJSONObject(key).getJSONArray("schemes")
        } catch (ignored: JSONException) {
            throw ExecutionException(AppCodeBundle.message("build.schemes.invalid"))
        }

        if (schemes == null) {
            return ArrayList()
        }
        // Reads each index from 0 to length minus one and keeps the non-null strings.
        return (0 until schemes.length()).mapNotNull { idx -> schemes.optString(idx) }
    }
}
