/*
 * Exposes an availability argument's platform name and version as the text of its child elements,
 * and recognises the wildcard argument.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftAvailabilityArgument;
import com.jetbrains.swift.psi.SwiftPlatformName;
import com.jetbrains.swift.psi.SwiftPlatformVersion;
import com.jetbrains.swift.psi.impl.SwiftPsiElementImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftAvailabilityArgumentImpl extends SwiftPsiElementImpl implements SwiftAvailabilityArgument {

  public SwiftAvailabilityArgumentImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Nullable
  @Override
  public String getName() {
    // Each getter returns null when its child element is absent, rather than an empty string.
    SwiftPlatformName platformName = getPlatformName();
    return (platformName != null) ? platformName.getText() : null;
  }

  @Nullable
  @Override
  public String getVersion() {
    SwiftPlatformVersion platformVersion = getPlatformVersion();
    return (platformVersion != null) ? platformVersion.getText() : null;
  }

  @Override
  public boolean isAny() {
    // True only when the element's whole text is exactly "*".
    return "*".equals(getText());
  }
}
