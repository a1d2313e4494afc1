// Stand-in for the remote-development host: the starter of an unattended host (the host starts none).
package com.jetbrains.rdserver.unattendedHost

class UnattendedHostStarter
