package com.jetbrains.cidr.xcode.frameworks

import com.jetbrains.apple.sdk.ArchitectureValue

/**
 * Where a configuration is resolved for: an SDK and an architecture. [EMPTY] (neither) stands for a configuration
 * that has no destination, so its files still get one resolve configuration.
 */
data class DestinationPair(val sdk: AppleSdk?, val architecture: ArchitectureValue?) {
  val isEmpty: Boolean
    get() = sdk == null && architecture == null

  override fun toString(): String = if (isEmpty) "<no destination>" else "${sdk?.name ?: "?"}/${architecture?.id ?: "?"}"

  companion object {
    @JvmField
    val EMPTY: DestinationPair = DestinationPair(null, null)
  }
}
