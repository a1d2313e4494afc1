// Stand-in for the C-family engine: a cache stored in a zip (folder) that the code also writes to.
package com.jetbrains.cidr.zipcache

interface CidrWritableZipCache
