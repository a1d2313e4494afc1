/*
 * Builds a header path from the parts of a module name, one path per instance. Parts are joined
 * with "/", and ".h" is added. A lone part is repeated as a directory, so "Foundation" gives
 * "Foundation/Foundation.h", while "A" then "B" gives "A/B.h".
 */
package com.jetbrains.objc.preprocessor;

import com.jetbrains.cidr.lang.OCLog;


public class OCModuleResolverHack {
  private StringBuilder pathBuilder = new StringBuilder();
  private int namePartCount = 0;

  public void learnNamePart(CharSequence part) {
    OCLog.LOG.assertTrue(pathBuilder != null, "OCModuleResolverHack already disposed");
    if (namePartCount > 0) pathBuilder.append("/");
    ++namePartCount;
    pathBuilder.append(part);
  }

  public String getPathAndDispose() {
    OCLog.LOG.assertTrue(pathBuilder != null, "OCModuleResolverHack already disposed");
    if (namePartCount == 1) {
      final String name = pathBuilder.toString();
      pathBuilder.append("/");
      pathBuilder.append(name);
    }
    pathBuilder.append(".h");
    final String path = pathBuilder.toString();
    // Nulling the builder marks the object as used up, so later calls fail the disposal assertion.
    pathBuilder = null;
    return path;
  }
}
