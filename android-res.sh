#!/usr/bin/env bash
# Android glue for the Maven build, run by exec-maven-plugin in generate-sources.
# Input : target/aar/*.aar (copied there by maven-dependency-plugin), src/main/AndroidManifest.xml, src/main/res
# Output: - every AAR's classes.jar (+ libs/*.jar) merged into target/classes, so kotlinc, javac and
#           surefire see them without any class-path tricks
#         - target/generated-sources/r: R.java for the app and for each library package that has an R.txt
#           (aapt --extra-packages: all share one id space, as in a Gradle build)
#         - target/resources.ap_: binary resource APK (app + library resources) for Robolectric
#         - target/test-classes/com/android/tools/test_config.properties: tells Robolectric where these are
# Needs: aapt, android-framework-res, unzip (Debian packages).
set -euo pipefail
base=$1 out=$2
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
work=$out/aar-unpacked gen=$out/generated-sources/r
manifest=$base/src/main/AndroidManifest.xml
rm -rf "$work" "$gen" "$out/src-main"

# The sources to compile: src/main/java less the files named in excluded-sources.txt
# (classes of other versions that stay out of the build; see README).
cp -r "$base/src/main/java" "$out/src-main"
grep -v '^\s*\(#\|$\)' "$base/excluded-sources.txt" | while read -r f; do rm -f "$out/src-main/$f"; done

mkdir -p "$work" "$gen" "$out/classes" "$out/test-classes/com/android/tools"

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }

res_args=() pkgs=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
for aar in "$out"/aar/*.aar; do
  d=$work/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
done

# aapt (v1) does not know the aapt2 shorthand <id name="x"/>
find "$work" -path '*/res/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

# Debian's framework-res.apk is API 29; androidx.core references android:attr/lStar (API 31).
# A tiny extra "android" package supplies it with its real id.
fx=$out/aapt-fw-extra
mkdir -p "$fx/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$fx/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$fx/res/values/attrs.xml"
aapt package -f -x -M "$fx/AndroidManifest.xml" -S "$fx/res" -F "$fx/fw-extra.apk"

# The first -S wins on duplicates (app res first). res/values/public.xml in the app pins ids.
if ! aapt package -f -m --auto-add-overlay \
      -M "$manifest" "${res_args[@]}" -I "$fx/fw-extra.apk" -I "$fw" \
      -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_" > "$out/aapt.log" 2>&1; then
  grep -v '^ResourceType W' "$out/aapt.log" >&2
  exit 1
fi

app_pkg=$(pkg_of "$manifest")
# a checked-in R.java for the app package wins over the generated one
if [ -f "$base/src/main/java/${app_pkg//.//}/R.java" ]; then rm -f "$gen/${app_pkg//.//}/R.java"; fi

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$app_pkg
EOF
if [ -d "$base/src/main/assets" ]; then
  echo "android_merged_assets=$base/src/main/assets" >> "$out/test-classes/com/android/tools/test_config.properties"
fi
echo "android-res: ${#pkgs[@]} library R packages, $(find "$out/aar" -name '*.aar' | wc -l) AARs merged into classes"
