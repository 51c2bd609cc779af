#!/bin/bash
# Android build steps that Maven has no plugin for here: AAR classes onto the class paths, and
# Debian's aapt linking the app's res/ with the libraries' res/ into tv.pelvelix.R, the libraries'
# R classes and the resource apk that Robolectric loads (test_config.properties points at it).
# Usage: build/android.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$aar/x"

unpack() { # aar file, classes destination
    local dir=$aar/x/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$1")
        (cd "$2" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
}

res_args=(-S "$base/src/main/res")
packages=()
for f in "$aar"/main/*.aar; do
    unpack "$f" "$target/classes"
    dir=$aar/x/$(basename "$f" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for f in "$aar"/all/*.aar; do
    [ -e "$aar/main/$(basename "$f")" ] || unpack "$f" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=tv.pelvelix
PROPS
