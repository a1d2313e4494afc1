/*
 * Hands the plist text type and the binary plist type to the shared Apple binary detector.
 */
package com.jetbrains.cidr.xcode.plist

import com.jetbrains.cidr.strings.OCBinaryAppleFileTypeDetector

class OCBinaryPlistFileTypeDetector : OCBinaryAppleFileTypeDetector(PlistFileType, PlistBinaryFileType)
