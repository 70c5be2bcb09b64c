#!/bin/sh
# Copies the AARs that build/android-libs/pom.xml names (and the jars they bring) and merges
# their classes into target/android-libs.jar, the system dependency of the main build.
# Run from the project root.
set -e
out=target/android-libs
[ -f target/android-libs.jar ] && exit 0
mvn -B -q -f build/android-libs/pom.xml dependency:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory="$PWD/$out/lib"
mkdir -p "$out/classes"
for lib in "$out"/lib/*; do
  case "$lib" in
    *.aar) unzip -q -o -d "$out/x" "$lib" classes.jar && unzip -q -o -d "$out/classes" "$out/x/classes.jar" ;;
    *.jar) unzip -q -o -d "$out/classes" "$lib" -x 'META-INF/*' ;;
  esac
done
jar cf target/android-libs.jar -C "$out/classes" .
