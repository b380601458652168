#!/usr/bin/env bash
# Android step of the plain-Maven build: `mvn` runs it in generate-sources (exec-maven-plugin),
# after maven-dependency-plugin copied the AARs to target/aar/main (runtime) and target/aar/all (+test).
#   usage: android-res.sh <build dir> <android-all jar>
# Makes, under the build dir:
#   aar-classes/       classes.jar + libs/*.jar of every runtime AAR (antrun copies them into classes/
#   aar-test-classes/  ... of test-only AARs (androidx.test:monitor)   after kotlinc, see pom.xml)
#   generated-sources/r/  R.java for the app and for each AAR package that has resources (aapt)
#   resources.ap_      binary resources + manifest (aapt), read by Robolectric
#   android.jar        android-all without META-INF/*.kotlin_module (Kotlin 1.7 cannot read them)
#   test-classes/com/android/tools/test_config.properties   where Robolectric finds all that
# Needs the Debian packages aapt, android-framework-res, unzip, zip.
set -euo pipefail
T=$1 ANDROID_ALL=$2
mkdir -p "$T" && T=$(cd "$T" && pwd)
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$PWD/src/main/AndroidManifest.xml
for tool in aapt unzip zip; do
  command -v "$tool" >/dev/null || { echo "missing $tool: apt-get install -y aapt android-framework-res unzip zip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_package() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p'; }

X=$T/aar/x
rm -rf "$X" "$T/aar-classes" "$T/aar-test-classes" "$T/generated-sources/r"
mkdir -p "$X" "$T/aar-classes" "$T/aar-test-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=() pkgs=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  d=$X/$name
  unzip -q -o "$aar" -d "$d"
  if [ -f "$T/aar/main/$name.aar" ]; then dest=$T/aar-classes; else dest=$T/aar-test-classes; fi
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(manifest_package "$d/AndroidManifest.xml")"); fi
done
rm -f "$T/aar-classes/META-INF/MANIFEST.MF" "$T/aar-test-classes/META-INF/MANIFEST.MF"
# test-only AARs (androidx.test:monitor 1.8.0) carry Kotlin 1.9 module files that kotlinc 1.7 cannot read
rm -f "$T"/aar-test-classes/META-INF/*.kotlin_module
app_pkg=$(manifest_package "$MANIFEST")
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -F "$app_pkg" | sort -u | paste -sd: -)
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi

# -S order is priority: the app's res first, then the AARs'; --auto-add-overlay lets later dirs add resources.
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_"

cp "$ANDROID_ALL" "$T/android.jar"
zip -q -d "$T/android.jar" 'META-INF/*.kotlin_module' || true

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$app_pkg
PROPS
echo "android-res: $(( ${#res_args[@]} / 2 )) AARs with res/, R.java for $app_pkg and ${extra//:/ }"

# Source list (src/main/java, one list per part of the program): every line of tools/sources/*.txt names
# a folder or file under src/main/java. kotlinc reads the list as an argument file; javac gets the .java files of it
# as links under target/java-sources (the pom's source directory). stubs/lib (stand-ins for libraries that the code
# calls) is compiled with the main code; stubs/host (the host's parts: GL, surface) with the tests only.
SRC=$PWD/src/main/java
rm -rf "$T/java-sources" && mkdir -p "$T/java-sources"
: > "$T/kotlin-sources.args"
cat tools/sources/*.txt | sed 's/#.*//; s/[[:space:]]*$//' | { grep -v '^$' || true; } | sort -u | while read -r p; do
  [ -e "$SRC/$p" ] || { echo "tools/sources: no $SRC/$p" >&2; exit 1; }
  echo "\"$SRC/$p\"" >> "$T/kotlin-sources.args"
  (cd "$SRC" && find "$p" -name '*.java') | while read -r j; do
    mkdir -p "$T/java-sources/$(dirname "$j")" && ln -sf "$SRC/$j" "$T/java-sources/$j"
  done
done
if [ -d stubs/lib ]; then
  echo "\"$PWD/stubs/lib\"" >> "$T/kotlin-sources.args"
  (cd stubs/lib && find . -name '*.java') | while read -r j; do
    mkdir -p "$T/java-sources/$(dirname "$j")" && ln -sf "$PWD/stubs/lib/$j" "$T/java-sources/$j"
  done
fi
echo "\"$PWD/src/test/java\"" > "$T/kotlin-test-sources.args"
if [ -d stubs/host ]; then echo "\"$PWD/stubs/host\"" >> "$T/kotlin-test-sources.args"; fi
