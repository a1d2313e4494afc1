// Stand-in for the IDE platform: the welcome-screen action that opens the video channel of a product.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class JetBrainsTvAction extends AnAction {
  private final String channel;

  public JetBrainsTvAction(String channel) {
    super("Video Tutorials");
    this.channel = channel;
  }

  public String getChannel() { return channel; }

  @Override
  public void actionPerformed(AnActionEvent e) {
    BrowserUtil.browse("tv:" + channel);
  }
}
