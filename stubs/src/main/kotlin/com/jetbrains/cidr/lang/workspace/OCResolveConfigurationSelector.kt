// Stand-in for the C-family engine: picks resolve configurations by a value each one yields (an SDK, an architecture).
package com.jetbrains.cidr.lang.workspace

open class OCResolveConfigurationSelector<T>(private val extractor: (OCResolveConfiguration) -> T?) {
  fun valueOf(configuration: OCResolveConfiguration): T? = extractor(configuration)

  /** The configurations whose value equals the wanted one. */
  fun select(configurations: Collection<OCResolveConfiguration>, wanted: T): List<OCResolveConfiguration> =
    configurations.filter { extractor(it) == wanted }
}
