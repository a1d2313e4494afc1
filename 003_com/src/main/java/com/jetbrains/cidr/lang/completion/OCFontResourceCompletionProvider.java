/*
 * Completion provider for font-name string arguments. It resolves the file's active configuration
 * to an SDK, asks OCFontManager for that SDK's fonts, and offers either family names or font names
 * according to the family flag. It yields no reference when the manager, configuration, Apple SDK
 * or font list is missing.
 */
package com.jetbrains.cidr.lang.completion;

import com.intellij.psi.PsiElement;
import com.jetbrains.apple.sdk.AppleSdkBase;
import com.jetbrains.cidr.fonts.OCFontManager;
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.resolve.references.OCFontResourceReference;
import com.jetbrains.cidr.lang.resolve.references.OCResourceCompletionProvider;
import com.jetbrains.cidr.lang.resolve.references.OCResourceReference;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFontResourceCompletionProvider extends OCResourceCompletionProvider {
  private final boolean myFamily;

  public OCFontResourceCompletionProvider(@NonNls String className, @NonNls String argMethodSelector, boolean family) {
    super(className, argMethodSelector);
    myFamily = family;
  }

  @Override
  protected synchronized @Nullable OCResourceReference createReference(@NotNull OCExpression expression, @Nullable PsiElement referenceElement) {
    final OCFontManager manager = OCFontManager.getInstance();
    if (manager == null) return null;


    final OCResolveConfiguration configuration = OCFileActiveConfigurationCache.getActiveConfiguration(expression);
    final AppleSdkBase sdk = configuration != null ? OCResolveConfigurationSdkInfoExtractor.getSdk(configuration) : null;

    OCFontManager.Fonts fonts = null;
    // Only an AppleSdk instance is looked up; any other AppleSdkBase, or none, leads to no
    // reference.
    if (sdk instanceof AppleSdk) {
      fonts = manager.getFonts((AppleSdk)sdk);
    }


    if (fonts == null) return null;
    // The list passed on is the cached list from OCFontManager itself, not a copy.
    final List<String> items = myFamily ? fonts.getFamilyNames() : fonts.getNames();

    return new OCFontResourceReference(expression, items);
  }
}
