// Stand-in for the Ruby plug-in: finds gems among installed ones.
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.util.Function;
import com.intellij.util.text.VersionComparatorUtil;
import org.jetbrains.plugins.ruby.gem.GemInfo;

import java.util.Collection;

public final class GemSearchUtil {
  private GemSearchUtil() {
  }

  /** The latest version among the gems the condition accepts; null when it accepts none. */
  public static GemInfo findGem(Collection<GemInfo> gems, Function<GemInfo, Boolean> condition) {
    GemInfo best = null;
    for (GemInfo each : gems) {
      if (!Boolean.TRUE.equals(condition.fun(each))) continue;
      if (best == null || VersionComparatorUtil.compare(each.getVersion(), best.getVersion()) > 0) best = each;
    }
    return best;
  }
}
