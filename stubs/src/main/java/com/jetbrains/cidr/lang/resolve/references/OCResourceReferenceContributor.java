// Stand-in for the C-family engine: hands the registered resource completion providers
// (cidr.lang.resourceCompletionProviders) to a processor.
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.util.Processor;

public final class OCResourceReferenceContributor {
  private OCResourceReferenceContributor() {
  }

  /** Each provider of every registered set, until the processor returns false. */
  public static boolean processReferenceProviders(Processor<? super OCResourceCompletionProvider> processor) {
    for (OCResourceCompletionProviders providers : OCResourceCompletionProviders.EP_NAME.getExtensionList()) {
      for (OCResourceCompletionProvider provider : providers.getProviders()) {
        if (!processor.process(provider)) return false;
      }
    }
    return true;
  }
}
