/*
 * Supplies the Xcode documentation candidate search with a type comparator and a platform-name
 * lookup for a PSI element. The comparator parses the documentation type text into a Swift type
 * element or an OC reference type, then compares text forms or resolved results depending on
 * resolveTypes. The platform name is derived from the element's active configuration, through its
 * Xcode build settings and base SDK, and mapped to a lowercase documentation name.
 */
package com.jetbrains.cidr.documentation.search.candidates

import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.cidr.lang.types.OCReferenceType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.documentation.search.SourceLanguage
import com.jetbrains.cidr.xcode.frameworks.AppleSdk
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.types.SwiftType

/**
 * The [typesComparator] compares the type of the given element with the type text from the Xcode documentation:
 * by text when types are not resolved, otherwise by the resolved elements or types.
 */
class AppCodeXcodeDocumentationCandidateBasedSearchHelper : XcodeDocumentationCandidateBasedSearchHelper {
  override val typesComparator: XcodeDocumentationTypesComparator = object : XcodeDocumentationTypesComparator() {
    override fun isTypesEqual(appCodePsiElement: PsiElement, xcodeDocumentationTypeText: String,
                              xcodeDocumentationLanguage: SourceLanguage, resolveTypes: Boolean): Boolean {
      // Parses the documentation text as a Swift type in the element's context, so names resolve
      // in the same scope; only the Swift branches call it.
      fun getXcodeSwiftTypeElement(): SwiftTypeElement =
        SwiftPsiElementFactory.getInstance(appCodePsiElement)
          .createTypeElement(xcodeDocumentationTypeText, appCodePsiElement.context)

      when (appCodePsiElement) {
        is SwiftTypeElement -> {
          val xcodeTypeElement: SwiftTypeElement = getXcodeSwiftTypeElement()
          // Without resolution, only identical source text matches, so [String] and Array<String>
          // differ.
          if (!resolveTypes) return appCodePsiElement.text == xcodeTypeElement.text
          // If neither reference resolves, null equals null and the result is true.
          return appCodePsiElement.reference?.resolve() == xcodeTypeElement.reference?.resolve()
        }
        is SwiftSymbolDeclarator<*> -> {
          val appCodeSwiftType: SwiftType? = appCodePsiElement.swiftSymbol?.swiftType
          val xcodeType: SwiftTypeElement = getXcodeSwiftTypeElement()
          // A missing symbol or type gives null, which never equals the parsed text, so the result
          // is false.
          if (!resolveTypes) return appCodeSwiftType?.presentableText == xcodeType.text
          return appCodeSwiftType == xcodeType.type
        }
        is OCSymbolDeclarator<*> -> {
          val appCodeOCType: OCType? = appCodePsiElement.symbol?.type
          // OC declarators parse the text into an OC reference type instead of going through the
          // Swift factory.
          val xcodeOCType: OCReferenceType = OCReferenceType.fromText(xcodeDocumentationTypeText)
          // Both sides are printed with their best name in the element's context, so spellings
          // that name the same type there compare equal.
          if (!resolveTypes) return appCodeOCType?.getBestNameInContext(appCodePsiElement) ==
                                     xcodeOCType.getBestNameInContext(appCodePsiElement)
          return appCodeOCType == xcodeOCType
        }
      }
      // Any element kind not handled above is never a match.
      return false
    }
  }

  /**
   * Returns null when the element has no active configuration, no build settings or base SDK, or
   * an SDK that maps to no known platform.
   */
  override fun getPlatformName(psiElement: PsiElement): String? {
    // The lookup reads PSI and project model data, so it runs inside a read action.
    return runReadAction {
      OCFileActiveConfigurationCache.getActiveConfiguration(psiElement)?.let { configuration ->
        XcodeMetaData.getInstance(configuration).getBuildSettings(configuration)?.baseSdk?.getXcodeDocumentationName()
      }
    }
  }

  /**
   * Mac Catalyst is checked before the platform flags, so a Catalyst SDK always yields mac
   * catalyst whatever platform it also reports.
   */
  internal fun AppleSdk.getXcodeDocumentationName(): String? =
    when {
      this.isMacCatalyst -> "mac catalyst"
      platform.isWatch -> "watchos"
      platform.isMacOS-> "macos"
      platform.isIOS -> "ios"
      platform.isTv -> "tvos"
      else -> null
    }
}
