/*
 * Finds the project's extensions registered for the sourceKit data generator point and skips any
 * whose isAvailable returns false for that project. createInfos asks each remaining generator to
 * build an info from a resolve configuration and SDK info. collectData then gives each info to
 * every available generator that accepts it, so infos from createInfos can be passed straight to
 * collectData.
 */
package com.jetbrains.swift.sourcekitd.prebuild

import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import org.jetbrains.annotations.TestOnly
import java.util.function.Predicate

interface SourceKitDataGenerator<T : SourceKitDataGeneratorInfo> {
  companion object {
    private val EP_NAME =
      ProjectExtensionPointName<SourceKitDataGenerator<SourceKitDataGeneratorInfo>>("swift.lang.sourceKit.dataGenerator")

    /**
     * Inline so that a return inside the handler lambda can leave the calling function, which
     * firstOrNull relies on.
     */
    private inline fun Project.forEachGenerator(handler: (SourceKitDataGenerator<SourceKitDataGeneratorInfo>) -> Unit) {
      EP_NAME.getExtensions(this).forEach {
        if (!it.isAvailable(this)) return@forEach
        handler(it)
      }
    }

    @TestOnly
    fun firstOrNull(project: Project, predicate: Predicate<SourceKitDataGenerator<*>>): SourceKitDataGenerator<SourceKitDataGeneratorInfo>? {
      var answer: SourceKitDataGenerator<SourceKitDataGeneratorInfo>? = null
      // The non-local return stops at the first available generator that passes the predicate; the
      // result is null if none passes.
      project.forEachGenerator { if (predicate.test(it)) {
        answer = it
        return answer
      } }
      return answer
    }

    fun createInfos(configuration: OCResolveConfiguration, sdkInfo: SdkInfo): List<SourceKitDataGeneratorInfo> {
      val result = mutableListOf<SourceKitDataGeneratorInfo>()
      configuration.project.forEachGenerator {
        val info = it.createInfo(configuration, sdkInfo)
        if (info != null) {
          result.add(info)
        }
      }
      return result
    }

    /**
     * Every available generator is checked against every info, so one info can reach several
     * generators; an empty infos list does nothing.
     */
    fun collectData(project: Project, infos: Iterable<SourceKitDataGeneratorInfo>, waitForGeneratedData: Boolean) {
      project.forEachGenerator {
        for (info in infos) {
          // Because the extensions are typed with the base info interface, accepts is the only
          // runtime check that the info suits this generator's T.
          if (it.accepts(info)) {
            it.collectData(info, waitForGeneratedData)
          }
        }
      }
    }
  }

  /**
   * The method that is called for EVERY abstract generator and is intended to check, whether the provided project can be really used for
   * data generation. For example, it can check, that any of the generated data is really available in the project.
   */
  fun isAvailable(project: Project): Boolean

  /**
   * Returning null means this generator has nothing for the configuration, and createInfos leaves
   * it out of the list.
   */
  fun createInfo(configuration: OCResolveConfiguration, sdkInfo: SdkInfo): SourceKitDataGeneratorInfo?

  fun accepts(info: SourceKitDataGeneratorInfo): Boolean

  fun collectData(info: T, waitForGeneratedData: Boolean)
}
