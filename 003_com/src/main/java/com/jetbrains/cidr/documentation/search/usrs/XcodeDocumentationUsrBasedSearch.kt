/*
 * Turns USRs into documentation: the shared loader maps a USR and language to a uuid, loads that
 * JSON, and wraps it in a SearchResult.
 */
package com.jetbrains.cidr.documentation.search.usrs

import com.jetbrains.cidr.documentation.db.XcodeJsonLoader
import com.jetbrains.cidr.documentation.search.SearchResult

object XcodeDocumentationUsrBasedSearch {

  /**
   * Tries the USRs lazily in list order and returns the first one that resolves, or null if none
   * does.
   */
  @JvmStatic
  fun search(usrList: List<XcodeDocumentationUsrInfo>) = usrList
    .asSequence()
    .mapNotNull { search(it) }
    .firstOrNull()

  private fun search(usrInfo: XcodeDocumentationUsrInfo): SearchResult? {
    val language = usrInfo.language
    val xcodeJsonLoader = XcodeJsonLoader.instance
    // A missing uuid or missing JSON skips this USR.
    val uuid = xcodeJsonLoader.findUuidByUsr(usrInfo.usr, language) ?: return null
    val json = xcodeJsonLoader.loadJson(uuid) ?: return null
    return SearchResult(json, null, language)
  }
}
