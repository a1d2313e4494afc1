// Stand-in for the C-family engine: where the bundled (prebuilt) serialized module-map data of one root is read from.
package com.jetbrains.cidr.lang.modulemap.serialization

import java.io.InputStream

interface ModuleMapSerializationBundledStorage {
  val inputStream: InputStream
}
