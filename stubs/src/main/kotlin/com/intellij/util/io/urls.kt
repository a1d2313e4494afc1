// Stand-in for the IDE platform: encoding a URL query parameter (UTF-8, spaces as %20).
package com.intellij.util.io

fun String.encodeUrlQueryParameter(): String =
  java.net.URLEncoder.encode(this, Charsets.UTF_8).replace("+", "%20")
