/*
 * Reports which well-known remote Swift package dependencies a project uses. getMetrics reads the
 * workspace's package dependency data and drops local entries. It then normalises each remote URL
 * to a host/owner/repo string by removing a trailing ".git" and an SSH, http or https prefix. Only
 * entries found in knownRepositories are kept. The same set also fixes which values the event's
 * repository field accepts, so an entry must match it exactly to be reported.
 */
package com.jetbrains.swift.swiftpm.statistics

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import org.jetbrains.annotations.NonNls

class SwiftPackageManagerDependenciesUsageCollector : ProjectUsagesCollector() {

  companion object {
    private val log = Logger.getInstance(SwiftPackageManagerDependenciesUsageCollector::class.java)

    @NonNls
    private const val SSH_PREFIX = "git@"
    @NonNls
    private const val HTTP_PREFIX = "http://"
    @NonNls
    private const val HTTPS_PREFIX = "https://"

    @NonNls
    private const val GIT_SUFFIX = ".git"

    /**
     * Entries must match the normalised URL exactly, including letter case, because contains is
     * case-sensitive. For example, "github.com/alamofire/alamofire" or a URL with a trailing slash
     * is not reported.
     */
    @NonNls
    private val knownRepositories = setOf(
      "github.com/AFNetworking/AFNetworking",
      "github.com/airbnb/lottie-ios",
      "github.com/Alamofire/Alamofire",
      "github.com/apple/swift-log",
      "github.com/apple/swift-nio",
      "github.com/apple/swift-package-manager",
      "github.com/apple/swift-syntax",
      "github.com/jdg/MBProgressHUD",
      "github.com/Juanpe/SkeletonView",
      "github.com/mongodb/mongo-swift-driver",
      "github.com/Moya/Moya",
      "github.com/mxcl/PromiseKit",
      "github.com/onevcat/Kingfisher",
      "github.com/PerfectlySoft/Perfect-HTTPServer",
      "github.com/Quick/Nimble",
      "github.com/Quick/Quick",
      "github.com/ReactiveCocoa/ReactiveSwift",
      "github.com/ReactiveX/RxSwift",
      "github.com/robbiehanson/CocoaAsyncSocket",
      "github.com/SDWebImage/SDWebImage",
      "github.com/SnapKit/SnapKit",
      "github.com/swift-server/async-http-client",
      "github.com/swift-server/swift-aws-lambda-runtime",
      "github.com/SwiftWebUI/SwiftWebUI",
      "github.com/SwiftyJSON/SwiftyJSON",
      "github.com/vapor-community/HTMLKit",
      "github.com/vapor/fluent",
      "github.com/vapor/fluent-kit",
      "github.com/vapor/leaf",
      "github.com/vapor/leaf-kit",
      "github.com/vapor/vapor",
      "github.com/xmartlabs/Eureka"
    )

    private val GROUP = EventLogGroup("oc.swiftpm.dependencies", 4)

    /**
     * The repository field accepts only the values in knownRepositories, so adding a repository
     * here also widens what the event can carry.
     */
    private val PROJECT_DEPENDENCY = GROUP.registerEvent("project.dependency",
                                                         EventFields.String("repository", knownRepositories.toList()))
  }

  override fun getGroup(): EventLogGroup = GROUP

  override fun getMetrics(project: Project): Set<MetricEvent> {
    val spmWorkspace = SwiftPackageManagerWorkspace.getInstance(project)
    // If the workspace is not yet initialised or holds no Swift package project, no metrics are
    // produced.
    if (spmWorkspace.isInitialized() && spmWorkspace.hasSwiftPackageProject()) {
      val remoteDependencies = spmWorkspace.packageDependenciesData.filter { !it.isLocal }.mapNotNull {
        var url = it.url

        if (url.endsWith(GIT_SUFFIX)) {
          url = url.removeSuffix(GIT_SUFFIX)
        }

        when {
          url.startsWith(SSH_PREFIX) -> url.removePrefix(SSH_PREFIX).replaceFirst(':', '/')
          url.startsWith(HTTP_PREFIX) -> url.removePrefix(HTTP_PREFIX)
          url.startsWith(HTTPS_PREFIX) -> url.removePrefix(HTTPS_PREFIX)
          else -> {
            log.warn("Unknown dependency URL type: $url")
            null
          }
        }
      }
      .filter { knownRepositories.contains(it) }

      // The result is a set, so a repository listed twice produces one metric. The 0 and 1
      // branches give the same content as the general branch.
      return when (remoteDependencies.size) {
        0 -> emptySet()
        1 -> setOf(PROJECT_DEPENDENCY.metric(remoteDependencies.first()))
        else -> remoteDependencies.mapTo(HashSet(remoteDependencies.size)) {
          PROJECT_DEPENDENCY.metric(it)
        }
      }
    }
    return emptySet()
  }
}
