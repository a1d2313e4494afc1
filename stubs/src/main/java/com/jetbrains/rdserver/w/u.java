// Stand-in for the remote-development host: its backend model's access (token and URL); none here.
package com.jetbrains.rdserver.w;

public final class u {
  public static final u o = new u();

  public v o() {
    return new v();
  }
}
