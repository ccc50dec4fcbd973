#!/usr/bin/env bash
# Android build steps Maven lacks: puts the unpacked AARs' classes on the class path, compiles the
# manifest and resources with aapt into R and a resource package, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

for aar in $(cd $t/aar-files && find * -name '*.aar'); do
  d=$t/aars/${aar%.aar}
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$t/aar-files/$aar" -d "$d"; }
done

# Classes of each AAR: androidx.test (brought by Robolectric) goes to the tests, the rest to the app.
for jar in $(find $t/aars -name classes.jar -o -path '*/libs/*.jar' | sort); do
  case "$jar" in
    $t/aars/androidx/*) unzip -qo "$jar" -d $t/test-classes -x 'META-INF/*' || [ $? -eq 11 ] ;;
    *) unzip -qo "$jar" -d $t/classes -x 'META-INF/*' || [ $? -eq 11 ] ;;
  esac
done

res=() pkgs=()
for m in $(find $t/aars -name AndroidManifest.xml -not -path '*/androidx/*' | sort); do
  d=$(dirname "$m")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.selmeno.chatapp
PROPS
