/*
 * Wraps an Objective-C app info object and reads all of its properties once, in the constructor,
 * through Foundation calls. The values end up in read-only fields. The constructor is private, and
 * create returns null for a NIL handle.
 */
package com.jetbrains.cidr.execution.deviceSupport

import com.intellij.ui.mac.foundation.Foundation
import com.intellij.ui.mac.foundation.ID
import org.jetbrains.annotations.NonNls

class JBAppInfo private constructor(appInfoId: ID) {

  enum class ApplicationType(@NonNls private val myValue: String?) {

    SYSTEM("system"),
    USER("user"),
    INTERNAL("internal"),

    UNKNOWN(null);

    companion object {
      fun create(@NonNls string: String?): ApplicationType {
        if (string == null) {
          return UNKNOWN
        }
        val value = string.lowercase()
        // Matching ignores case because the input is lowercased first. UNKNOWN's null value never
        // equals a non-null string, so any unrecognised string maps to UNKNOWN.
        return values().firstOrNull { it.myValue == value } ?: UNKNOWN
      }
    }
  }

  private val myApplicationType: ApplicationType

  val bundlePath: String

  val bundleId: String

  val bundleDisplayName: String

  val isHidden: Boolean

  val isUserApplication: Boolean


  val environmentVariables: Map<String, String>

  init {
    this.myApplicationType = ApplicationType.create(getStringPropertyValue(appInfoId, "applicationType"))
    // Path, bundle id and display name must be non-null. Otherwise `!!` throws and construction
    // fails.
    this.bundlePath = getStringPropertyValue(appInfoId, "bundlePath")!!
    this.bundleId = getStringPropertyValue(appInfoId, "bundleID")!!
    this.bundleDisplayName = getStringPropertyValue(appInfoId, "bundleDisplayName")!!
    this.isHidden = Foundation.invoke(appInfoId, "isHidden").booleanValue()
    this.isUserApplication = myApplicationType == ApplicationType.USER
    this.environmentVariables = Foundation.NSDictionary.toStringMap(Foundation.invoke(appInfoId, "environmentVariables"))
  }

  private fun getStringPropertyValue(appInfoId: ID, @NonNls objcPropertyName: String): String? {
    // Sends the property name as an Objective-C message and converts the returned object to a
    // Kotlin string.
    return Foundation.toStringViaUTF8(Foundation.invoke(appInfoId, objcPropertyName))
  }

  companion object {

    @JvmStatic
    fun create(appInfoId: ID): JBAppInfo? {
      return if (appInfoId != ID.NIL) {
        JBAppInfo(appInfoId)
      }
      else {
        null
      }
    }
  }
}
