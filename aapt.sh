#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, then runs aapt to make R and the resource package.
set -e
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" src/main/assets
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
    d="$T/aar-unpacked/$(basename "$aar" .aar)"
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'; }
    case "$(basename "$aar")" in androidx.*) continue ;; esac
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=it.selsalix.informacittadino
PROPS
