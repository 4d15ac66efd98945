#!/usr/bin/env bash
# Links src/main/java into target/app-src, less the files listed in src/build/excluded.txt
# (one path a line, relative to src/main/java; '#' starts a comment): files that do not compile yet.
# Usage: sources.sh <basedir> <build-dir>
set -euo pipefail
BASE="$1"; OUT="$2"
# classes of files that are now left out must not linger on the classpath: start from an empty
# target/classes (android-res.sh puts the AAR classes back)
rm -rf "$OUT/app-src" "$OUT/classes" && mkdir -p "$OUT"
cp -al "$BASE/src/main/java" "$OUT/app-src"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/src/build/excluded.txt" | { grep -v '^$' || true; } | sed "s#^#$OUT/app-src/#" \
  | tr '\n' '\0' | xargs -0 -r rm -f
echo "sources: $(find "$OUT/app-src" -name '*.kt' -o -name '*.java' | wc -l) files in the build"
