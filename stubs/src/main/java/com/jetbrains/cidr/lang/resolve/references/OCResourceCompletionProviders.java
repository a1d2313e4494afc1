// Stand-in for the C-family engine: a set of Objective-C resource completion providers (cidr.lang.resourceCompletionProviders).
package com.jetbrains.cidr.lang.resolve.references;

import java.util.List;

public interface OCResourceCompletionProviders {
  List<OCResourceCompletionProvider> getProviders();
  com.intellij.openapi.extensions.ExtensionPointName<OCResourceCompletionProviders> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("cidr.lang.resourceCompletionProviders");
}
