#!/usr/bin/env bash
# Developer aid: compiles every source of src/main/java and stubs/sdk (no excludes) into a private folder and prints
# javac's errors, so that the gaps still open can be listed. Needs one `mvn generate-sources` first (the AARs).
# Usage: scripts/check.sh [outdir]   (default /tmp/te-check-$USER-$$)
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=${1:-/tmp/te-check-$$}; rm -rf "$OUT"; mkdir -p "$OUT/r" "$OUT/classes"
ALL=$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar | head -1)
[ -f target/cp.txt ] || mvn -q -o -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile >/dev/null
CP="$ALL:$(tr ':' '\n' < target/cp.txt | grep '\.jar$' | paste -sd:)"; for j in target/aar/*/classes.jar target/aar/*/libs/*.jar ~/.m2/repository/com/android/support/support-annotations/28.0.0/*.jar; do [ -f "$j" ] && CP="$CP:$j"; done
res_args=(); pkgs=(com.zalvotec.ImageSearchActivity com.zalvotec.ads com.zalvotec.components.bebrowser com.solvelin.appsupport)
for d in target/aar/*/; do [ -d "$d/res" ] && res_args+=(-S "$d/res"); p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$OUT/r" || { echo "aapt failed"; exit 1; }
find src/main/java stubs/sdk "$OUT/r" -name '*.java' 2>/dev/null > "$OUT/sources.txt"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -source 8 -target 8 -Xlint:-options -proc:none -cp "$CP" -d "$OUT/classes" @"$OUT/sources.txt" 2>&1
