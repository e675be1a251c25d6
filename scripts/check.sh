#!/usr/bin/env bash
# Developer aid: compiles every source of src/main/java and stubs/sdk (no excludes) into a private folder and prints
# javac's errors. Needs one `mvn generate-sources` first (the AARs and R).
# Usage: scripts/check.sh [outdir]   (default /tmp/te-check-$$)
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=${1:-/tmp/te-check-$$}; rm -rf "$OUT"; mkdir -p "$OUT/classes"
ALL=$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar | head -1)
[ -f target/cp.txt ] || mvn -q -o -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile >/dev/null
CP="$ALL:$(tr ':' '\n' < target/cp.txt | grep '\.jar$' | paste -sd:)"; for j in target/aar/*/classes.jar target/aar/*/libs/*.jar ~/.m2/repository/com/android/support/support-annotations/28.0.0/*.jar; do [ -f "$j" ] && CP="$CP:$j"; done
find src/main/java stubs/sdk target/generated-sources/r -name '*.java' 2>/dev/null > "$OUT/sources.txt"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -source 8 -target 8 -Xlint:-options -proc:none -cp "$CP" -d "$OUT/classes" @"$OUT/sources.txt" 2>&1
