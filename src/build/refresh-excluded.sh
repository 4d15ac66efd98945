#!/usr/bin/env bash
# Recomputes src/build/excluded.txt: builds, leaves out every file the compilers report an error in, and
# repeats until the build is green. Start from an empty list (`: > src/build/excluded.txt`) to find every file
# that compiles together with the others (files in an import cycle come in only together).
# Usage (from the project root): bash src/build/refresh-excluded.sh
set -u
for i in $(seq 1 60); do
  mvn -B -o -q compile > target/refresh.log 2>&1 && { echo "round $i: build green"; exit 0; }
  files=$(grep -oE '(file://)?/[^ :]*target/app-src/[^ :]+\.(kt|java)' target/refresh.log | sed -E 's#^(file://)?.*/target/app-src/##' | sort -u)
  n=$(printf '%s' "$files" | grep -c .)
  echo "round $i: $n files left out"
  [ "$n" = 0 ] && { echo "errors without a file: see target/refresh.log"; exit 1; }
  { cat src/build/excluded.txt; echo "$files"; } | grep . | sort -u > target/excluded.new && mv target/excluded.new src/build/excluded.txt
done
