/*
 * Extends the basic pod descriptor with authors, summary, platforms and other metadata; homepage
 * and description may be null.
 */
package com.jetbrains.cidr.cocoapods

import com.intellij.openapi.util.NlsSafe

class PodFullDescriptor(
  name: String,
  val authors: List<String>,
  @NlsSafe val homepage: String?,
  val summary: String,
  @NlsSafe val description: String?,
  val platforms: List<String>,
  versions: List<String>
) : PodDescriptor(name, versions)
