// Stand-in for the C-family engine: the download of the bundled zip caches. The host downloads nothing: a cache
// whose zip is not unpacked in the system folder simply has no zip root.
package com.jetbrains.cidr.zipcache

import com.intellij.openapi.project.Project

suspend fun ensureCidrZipCachesDownloaded(project: Project) {
}
