// Stand-in for the Ruby plug-in: the kind of the Ruby SDKs.
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.projectRoots.SdkTypeId;

public final class RubySdkType implements SdkTypeId {
  private static final RubySdkType INSTANCE = new RubySdkType();

  public static RubySdkType getInstance() {
    return INSTANCE;
  }

  @Override
  public String getName() {
    return "RUBY_SDK";
  }

  /** Kinds are the same when their names are (a kind read back from settings is a plain one of that name). */
  @Override
  public boolean equals(Object o) {
    return o instanceof SdkTypeId && getName().equals(((SdkTypeId)o).getName());
  }

  @Override
  public int hashCode() {
    return getName().hashCode();
  }
}
