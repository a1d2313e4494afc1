package com.jetbrains.cidr.execution.localization

import com.jetbrains.cidr.AppCodeBundle

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

/**
 * <i>Application region</i> describes region used to present the application's localized user-visible surface. 
 *
 * <p> The region can be as granular as a specific language variant, e.g. `en-GB` for <i>English / Great Britain</i> and
 * as wide as just <i>English</i>.
 *
 * <p> In this implementation regions are countries identified by their ISO country code,
 * e.g. `US` for <i>United States</i>, plus the default system region.
 */
sealed class ApplicationRegion(@NonNls val id: String,
                               @Nls val displayName: String) {

  class ApplicationCountry(@NonNls countryISOCode: String, @Nls displayName: String) :
    ApplicationRegion(countryISOCode, displayName)

  /**
   * Default region with an empty identifier.
   */
  object SystemRegion : ApplicationRegion("", AppCodeBundle.message("execution.localization.system.region"))

  /**
   * Equality and hash use only the id, so two countries with the same ISO code are equal whatever
   * their display names, and any region with an empty id equals SystemRegion.
   */
  override fun equals(other: Any?): Boolean = this === other || other is ApplicationRegion && id == other.id

  override fun hashCode(): Int = id.hashCode()

  companion object {

    @JvmStatic
    fun getDefault(): SystemRegion = SystemRegion

    @JvmStatic
    fun isDefault(region: ApplicationRegion): Boolean = region == getDefault()
  }
}
