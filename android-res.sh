#!/bin/sh
# Called by Maven (exec-maven-plugin, generate-sources). Args: <target dir> <framework-res.apk> <jar tool>
# - unpacks every target/aars/*.aar into target/aar/<name>/
# - extracts their classes.jar (+ libs/*.jar) into target/classes (so javac and surefire see them)
# - compiles app res + all library res with aapt v1 -> target/generated-sources/r/**/R.java
#   (one R per library package, same ids) and target/android/resources.ap_ (incl. assets)
# - writes com/android/tools/test_config.properties for Robolectric
set -eu
T=$1; FRAMEWORK=$2; JAR=$3
B=$(pwd)
rm -rf "$T/aar" "$T/android" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/android" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
S=""; P=""
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"
  mkdir -p "$d"; (cd "$d" && "$JAR" xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/classes" && "$JAR" xf "$j"); fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt v1 does not know the <id name="x"/> shorthand written by newer AGP: rewrite it
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g'
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
# first -S wins: app resources first, then libraries
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "com.fenvidex.crossword$P" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
EOP
