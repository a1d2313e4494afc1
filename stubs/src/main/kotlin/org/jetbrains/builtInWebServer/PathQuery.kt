// Stand-in for the IDE platform: how a web server path is looked for (index files, directories).
package org.jetbrains.builtInWebServer

class PathQuery(val searchInLibs: Boolean = true, val searchInArtifacts: Boolean = true, val useHtaccess: Boolean = true,
                val useVfs: Boolean = false)
