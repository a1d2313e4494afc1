/*
 * Builds a snapshot of the running IDE host as an UnattendedHostStatus: process id, build, JRE
 * build, unattended mode, UI responsiveness, direct IDE link, backend model token and URL pair,
 * and home path. When unattended mode is on and a non-default project is open, it also adds one
 * entry per project with controller activity, progress and connected user names. getStatusJson
 * serialises the same snapshot. Log messages and a fallback project path come from a string table
 * that unpackStrings fills at object initialisation and decodeString decodes on demand into a
 * cache.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.remoteDev.hostStatus.UnattendedHostPerProjectStatus
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.rdserver.followMe.FollowMeManager
import com.jetbrains.rdserver.unattendedHost.status.UnattendedHostActivityTracker
import com.jetbrains.rdserver.w.u

object UnattendedStatusUtil {
  // XOR mask applied while unpacking the string table
  private val unpackMask = intArrayOf(112, 103, 64, 49, 103, 3, 18)

  // Key offset for each string, chosen by the low byte of its first packed character
  private val keyOffsets = intArrayOf(
    37, 143, 43, 245, 119, 50, 170, 187, 218, 19,
    117, 150, 161, 153, 142, 30, 240, 250, 10, 98,
    146, 91, 29, 44, 239, 171, 237, 21, 78, 122,
    185, 189, 96, 249, 68, 128, 193, 86, 212, 18,
    82, 130, 230, 232, 9, 247, 66, 137, 215, 58,
    87, 227, 67, 63, 42, 255, 242, 3, 178, 246,
    94, 25, 144, 92, 169, 157, 64, 51, 175, 95,
    38, 176, 174, 85, 49, 0, 22, 206, 254, 188,
    5, 253, 118, 73, 251, 219, 234, 135, 133, 217,
    134, 120, 108, 103, 115, 84, 61, 123, 182, 127,
    198, 132, 225, 89, 164, 121, 231, 177, 200, 220,
    31, 57, 47, 45, 168, 179, 156, 184, 12, 138,
    181, 203, 4, 62, 34, 183, 243, 81, 209, 195,
    205, 99, 165, 7, 180, 11, 210, 147, 194, 54,
    159, 52, 55, 233, 90, 71, 102, 28, 145, 186,
    56, 109, 191, 223, 162, 104, 236, 149, 151, 72,
    111, 16, 114, 126, 2, 113, 15, 211, 8, 238,
    139, 229, 213, 172, 252, 216, 154, 166, 208, 197,
    196, 129, 224, 26, 53, 112, 226, 204, 80, 100,
    155, 199, 222, 248, 33, 24, 79, 105, 190, 173,
    97, 59, 214, 93, 48, 13, 74, 125, 40, 124,
    23, 88, 106, 241, 110, 70, 65, 167, 141, 17,
    60, 83, 202, 32, 192, 76, 163, 207, 140, 136,
    152, 244, 75, 131, 35, 41, 116, 107, 77, 36,
    228, 14, 201, 46, 101, 20, 69, 27, 221, 160,
    1, 148, 158, 6, 235, 39,
  )

  /**
   * Property initialisers run in textual order, so unpackMask is already set when this call runs.
   */
  private val packedStrings: Array<String?> = unpackStrings()
  /**
   * One cache slot per table entry, null until decodeString first decodes that entry.
   */
  private val decodedStrings = arrayOfNulls<String>(9)

  val logger = Logger.getInstance(UnattendedStatusUtil::class.java)

  /**
   * A null openProjects means the currently open projects are used. linkToPath is copied unchanged
   * into every per-project entry as linkToProject.
   */
  fun getStatus(openProjects: Array<Project>? = null,
                linkToPath: String? = null): UnattendedHostStatus {
    val openProjects = openProjects ?: ProjectManager.getInstance().openProjects

    val pid = ProcessHandle.current().pid()
    val buildString = ApplicationInfo.getInstance().build.toString()
    val jreBuild = getJreBuild()
    val unattendedHostManager = UnattendedHostManager.getInstance()
    val unattendedMode = unattendedHostManager.isUnattendedMode()

    val hasNonDefaultProject = openProjects.any { project ->
      !project.isDefault
    }

    val uiDiagnostics = UnattendedHostUiDiagnosticsService.getInstance()
    val (isMainThreadRunnable, isMainThreadBlocked) = uiDiagnostics.checkMainThreadStatus()
    val linkToIDE = unattendedHostManager.remoteDevDirectLink()
    // A missing link is only logged, and the top-level status is still built with a null
    // linkToIDE.
    if (linkToIDE == null) {
      logger.warn(decodeString(-1291881578, 1291893301, -1291887125))
    }

    val backendUrls = u.o.o().o()
    val homePath = PathManager.getHomePath()

    // The UI counts as unresponsive if either check reports a problem. Whether the main thread is
    // runnable is reported as a separate field.
    val isUiUnresponsive =
      uiDiagnostics.isBackendUnresponsive()
      || isMainThreadBlocked

    val status = UnattendedHostStatus(
      pid, buildString, jreBuild,
      unattendedMode,
      isUiUnresponsive,
      isMainThreadRunnable,
      basePath = homePath,
      linkToIDE = linkToIDE,
      backendModelToken = backendUrls?.first,
      backendModelUrl = backendUrls?.second,
    )

    // An empty array or one with only default projects makes any false, so the status returns
    // without a per-project list.
    if (!hasNonDefaultProject) return status

    if (unattendedMode) {
      val perProjectStatuses = openProjects.mapNotNull { project ->
        val projectPath = project.getUserData(UnattendedHostManager.UNATTENDED_HOST_PROJECT_PATH_KEY)
                          ?: decodeString(-1291881584, 1291910957, -1291887125)

        val connectedUsers = FollowMeManager.getInstance(project).getUsers().values.map { rdUserModel ->
          rdUserModel.name
        }
        // Projects are only reported when the IDE link is known
        if (linkToIDE == null) return@mapNotNull null
        val unattendedHostActivityTracker = UnattendedHostActivityTracker.getInstance(project)
        // This lookup takes no project argument, so every entry gets the same
        // hasControllerAttached value.
        val controllerSession = getControllerSessionOrNull()
        val hasControllerAttached = controllerSession != null
        val controllerActivitySeconds = unattendedHostActivityTracker.getSecondsSinceLastControllerActivity()
        val anyProgressRunning = unattendedHostActivityTracker.getAnyProgressRunning()
        UnattendedHostPerProjectStatus(
          project.name,
          projectPath,
          linkToProject = linkToPath,
          linkToIDE = linkToIDE,
          perProjectBackendModelToken = backendUrls?.first,
          perProjectBackendModelUrl = backendUrls?.second,
          hasControllerAttached = hasControllerAttached,
          secondsSinceLastControllerActivity = controllerActivitySeconds,
          hasAnyProgressRunning = anyProgressRunning,
          attachedClientNames = connectedUsers,
          )
      }
      // Because of the all-or-nothing drop above, a size mismatch means the list is empty, which
      // happens when the IDE link was null.
      if (perProjectStatuses.size != openProjects.size) {
        logger.warn(decodeString(-1291881581, 1291890909, -1291887125))
      }
      // copy keeps every top-level field and only replaces perProjectStatuses.
      return status.copy(
        perProjectStatuses = perProjectStatuses
      )
    }
    else return status
  }

  /**
   * Uses the default arguments, so it reports the currently open projects with no project link.
   */
  fun getStatusJson(): String {
    return getStatus().toJson()

  }

  // Both blocks hold chunks where every chunk after the first is prefixed by its length
  private fun unpackStrings(): Array<String?> {
    val table = arrayOfNulls<String>(9)
    val blocks = arrayOf("", "")
    val firstLengths = intArrayOf(26, 44)
    val seeds = intArrayOf(63, 83)
    var count = 0
    for (block in blocks.indices) {
      val data = blocks[block]
      var chunkLength = firstLengths[block]
      var pos = 0
      while (true) {
        // Each chunk is XORed per character with its block's seed combined with unpackMask at
        // index k mod 7. For example, the character at index 9 uses unpackMask[2].
        val chars = data.substring(pos, pos + chunkLength).toCharArray()
        for (k in chars.indices) {
          chars[k] = (chars[k].code xor (seeds[block] xor unpackMask[k % 7])).toChar()
        }
        // Entries fill the table in order across both blocks, so the first block's chunks take the
        // lowest slots.
        table[count++] = String(chars).intern()
        pos += chunkLength
        if (pos >= data.length) break
        // After each chunk, the next character gives the length of the following chunk and is
        // skipped before reading it.
        chunkLength = data[pos].code
        pos++
      }
    }
    return table
  }

  // Decodes a string from the table once and caches the result
  private fun decodeString(id: Int, seed: Int, key: Int): String {
    // The slot is the low 16 bits of the three mixed values and must fall within the nine table
    // slots.
    val slot = (id xor key xor 0x2e7f) and 0xffff
    decodedStrings[slot]?.let { return it }
    val chars = packedStrings[slot]!!.toCharArray()
    // The low byte of the first stored character selects the offset subtracted from both starting
    // keys.
    val offset = keyOffsets[chars[0].code and 0xff]
    val mixed = seed xor key
    // Even and odd positions start from the low and high bytes of seed xor key, wrapped back into
    // 0..255. For example, a byte of 10 with offset 37 gives -27, which becomes 229.
    var evenKey = (mixed and 0xff) - offset
    if (evenKey < 0) evenKey += 256
    var oddKey = ((mixed and 0xffff) ushr 8) - offset
    if (oddKey < 0) oddKey += 256
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        // The key rotates right by 3 bits within a byte and is XORed with the character just
        // decoded, so each character depends on the earlier characters of the same parity.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    val decoded = String(chars).intern()
    // Later calls with the same slot return this cached value without decoding again.
    decodedStrings[slot] = decoded
    return decoded
  }

}
