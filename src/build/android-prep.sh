#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; exec-maven-plugin runs this in generate-sources.
#   1. unzip the AARs that maven-dependency-plugin copied to target/aars/{main,test}/*.aar
#   2. put their classes.jar (and libs/*.jar) on the class path by unzipping them into
#      target/classes (main AARs) or target/test-classes (test-scope AARs such as androidx.test:monitor)
#   3. aapt: R.java for the app package, plus the R classes that the AARs' own code reads
#      (not shipped in their classes.jar) via --extra-packages, and the binary resource APK
#      target/resources.ap_ that Robolectric loads
#   4. target/test-classes/com/android/tools/test_config.properties, which Robolectric reads
# Usage: android-prep.sh BASEDIR BUILD_DIR APP_PACKAGE
# Needs the Debian packages aapt, android-framework-res and unzip.
set -euo pipefail
basedir=$1 build=$2 app_package=$3
aapt=${AAPT:-aapt}
framework_res=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
gen=$build/generated-sources/r
apk=$build/resources.ap_

command -v "$aapt" >/dev/null || { echo "android-prep: no aapt (apt-get install aapt)" >&2; exit 1; }
[ -f "$framework_res" ] || { echo "android-prep: no $framework_res (apt-get install android-framework-res)" >&2; exit 1; }
[ -f "$manifest" ] || { echo "android-prep: no $manifest" >&2; exit 1; }

res_args=(-S "$basedir/src/main/res")   # the app's resources first: they win over the AARs'
extra_packages=()
mkdir -p "$build/classes" "$build/test-classes"
for scope in main test; do
  if [ "$scope" = main ]; then classes=$build/classes; else classes=$build/test-classes; fi
  for aar in "$build/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    [ "$scope" = main ] || continue
    # the AAR's resources become overlays (--auto-add-overlay adds what the app lacks)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    # its R class is not in its classes.jar: generate it when its code reads it
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # (no grep -q here: its early exit would fail the pipe through SIGPIPE under pipefail)
    if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] \
        && unzip -p "$dir/classes.jar" | grep -aF "${pkg//.//}/R\$" >/dev/null; then
      extra_packages+=("$pkg")
    fi
  done
done

# the maker's modules whose R classes the code reads by full name; their resources live in src/main/res
extra_packages+=(android.support.v4 com.zenvetia.ppsalesforcesupport com.zenvetia.license.sdk com.zenvetia.tipsmanager
  com.zenvetia.fileexplorer com.zenvetia.imageprocess)
opt_args=()
[ -d "$basedir/src/main/assets" ] && opt_args+=(-A "$basedir/src/main/assets")
[ ${#extra_packages[@]} -gt 0 ] && opt_args+=(--extra-packages "$(IFS=:; echo "${extra_packages[*]}")")

rm -rf "$gen"; mkdir -p "$gen"
"$aapt" package -f --auto-add-overlay \
  -M "$manifest" -I "$framework_res" "${res_args[@]}" \
  -m -J "$gen" --custom-package "$app_package" "${opt_args[@]}" \
  -F "$apk"

mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$app_package
PROPS
echo "android-prep: R classes for $app_package ${extra_packages[*]}; resource APK $apk"
