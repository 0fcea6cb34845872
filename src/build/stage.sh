#!/bin/bash
# Run by exec-maven-plugin (generate-sources), before aapt.sh. Copies the sources that the build compiles
# (src/main/java and the stand-ins in stubs/) to target/staged-src, leaving out the files that pom.xml's
# exclusion list names (the <exclude> lines of maven-compiler-plugin), so that kotlinc and javac both skip them.
# usage: stage.sh <basedir> <builddir>
set -euo pipefail
BASE=$1; OUT=$2; DST=$OUT/staged-src
rm -rf "$DST"; mkdir -p "$DST"
cp -r "$BASE/src/main/java/." "$DST/"
[ -d "$BASE/stubs/java" ] && cp -r "$BASE/stubs/java/." "$DST/"
n=0
for f in $(sed -n 's|.*<exclude>\([^<]*\)</exclude>.*|\1|p' "$BASE/pom.xml"); do
  rm -f "$DST/$f"; n=$((n+1))
done
echo "stage: $(find "$DST" -name '*.java' -o -name '*.kt' | wc -l) source files staged, $n left out by pom.xml"
