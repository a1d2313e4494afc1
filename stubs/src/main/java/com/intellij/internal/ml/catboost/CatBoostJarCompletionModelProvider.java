// Stand-in for the IDE platform's ML completion ranking: a ranking model shipped in a jar (the host ranks nothing).
package com.intellij.internal.ml.catboost;

import com.intellij.lang.Language;

public abstract class CatBoostJarCompletionModelProvider {
  private final String myDisplayName;
  private final String myResourceDirectory;
  private final String myModelDirectory;

  protected CatBoostJarCompletionModelProvider(String displayName, String resourceDirectory, String modelDirectory) {
    myDisplayName = displayName;
    myResourceDirectory = resourceDirectory;
    myModelDirectory = modelDirectory;
  }

  public String getResourceDirectory() {
    return myResourceDirectory;
  }

  public String getModelDirectory() {
    return myModelDirectory;
  }

  public abstract boolean isLanguageSupported(Language language);

  public boolean isEnabledByDefault() {
    return false;
  }
}
