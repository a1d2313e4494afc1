// Stand-in for the Ruby plug-in: the gems installed in an SDK, read from its gem folders (gems/NAME-VERSION).
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.messages.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GemManager {
  /** Told when the gems of an SDK changed. */
  public interface GemSetListener {
    void gemSetChanged(Sdk sdk);
  }

  public static final Topic<GemSetListener> GEMSET_CHANGED_TOPIC = Topic.create("gem set changed", GemSetListener.class);

  private static final GemManager INSTANCE = new GemManager();

  public static GemManager getInstance() {
    return INSTANCE;
  }

  /** The installed versions of the gem in the SDK (folders gems/NAME-VERSION under its lib/ruby/gems/*). */
  public Collection<GemInfo> getAllGems(Sdk sdk, String name) {
    List<GemInfo> result = new ArrayList<>();
    String home = sdk == null ? null : sdk.getHomePath();
    if (home == null) return result;
    File bin = new File(home).getParentFile();
    File[] rubyVersions = bin == null || bin.getParentFile() == null ? null : new File(bin.getParentFile(), "lib/ruby/gems").listFiles(File::isDirectory);
    if (rubyVersions == null) return result;
    for (File each : rubyVersions) {
      File[] gems = new File(each, "gems").listFiles((dir, n) -> n.startsWith(name + "-"));
      if (gems == null) continue;
      for (File gem : gems) result.add(new GemInfo(name, gem.getName().substring(name.length() + 1)));
    }
    return result;
  }

  /** The gems are read anew on each request: refreshing only tells the listeners. */
  public void refresh(Sdk sdk) {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(GEMSET_CHANGED_TOPIC).gemSetChanged(sdk);
  }
}
