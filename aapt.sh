#!/bin/bash
# Packs the app's and its libraries' resources with aapt and writes R for each package.
set -e
cd "$(dirname "$0")"
out=target/generated-sources/r
mkdir -p "$out" target/test-classes/com/android/tools
for aar in target/aar-files/*.aar; do
  lib=target/aar/$(basename "$aar" .aar)
  [ -d "$lib" ] || { mkdir -p "$lib" && unzip -qo "$aar" -d "$lib"; }
  [ -f "$lib/classes.jar" ] && unzip -qo "$lib/classes.jar" -d target/classes -x 'META-INF/*' || [ $? = 11 ]
done
if [ ! -f target/apklib/AndroidManifest.xml ]; then
  unzip -qo target/aar-files/library.apklib -d target/apklib -x 'libs/*'
  # Its private helper clashes with the protected one that newer LinearLayouts have.
  sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' target/apklib/src/com/viewpagerindicator/IcsLinearLayout.java
fi
args=() packages=()
for lib in target/aar/*/ target/apklib/; do
  [ -d "$lib/res" ] || continue
  args+=(-S "$lib/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=au.gov.pelvedex.water.waterlive
PROPS
