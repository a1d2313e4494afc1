# Stand-in for the host's bundled script that lists the pods of the spec repositories as JSON (run by the Ruby
# interpreter of the CocoaPods SDK): the stubs' Java class toolchain.CocoaPodsTool reads the spec repositories
# (CP_REPOS_DIR, else ~/.cocoapods/repos).
BIN=$(cd "$(dirname "$0")" && pwd)
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$BIN/../classes" toolchain.CocoaPodsTool list "$@"
