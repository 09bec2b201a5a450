#!/usr/bin/env bash
# Build step run by Maven before compiling: Maven puts no AAR on a class path, so this unpacks the
# AARs' classes, compiles the resources of the app and of the support AARs with Debian's aapt into
# R classes and a resource apk, and tells Robolectric where that apk and the manifest are.
set -euo pipefail
base=$1 target=$2
aars=$target/aars gen=$target/generated-sources/r un=$target/aars/unpacked
mkdir -p "$gen" "$un" "$target/classes" "$target/test-classes/com/android/tools"
res=() pkgs=()
# androidx first: the support library's copies of the 27 classes that stand in both win.
for aar in $(ls "$aars"/main/androidx.*.aar) $(ls "$aars"/main/*.aar | grep -v '/androidx\.'); do
    name=$(basename "$aar" .aar)
    rm -rf "${un:?}/$name" && unzip -qo "$aar" -d "$un/$name"
    [ -f "$un/$name/classes.jar" ] && unzip -qo "$un/$name/classes.jar" -d "$target/classes"
    case $name in androidx.*) continue ;; esac
    if [ -n "$(ls -A "$un/$name/res" 2>/dev/null)" ]; then
        res+=(-S "$un/$name/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$un/$name/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$aars"/test/*.aar; do
    unzip -qo -p "$aar" classes.jar > "$un/test.jar" && unzip -qo "$un/test.jar" -d "$target/test-classes"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" \
    "$base/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
