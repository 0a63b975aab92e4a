#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the unpacked AARs on the class paths and
# makes R (for the app and every library package) and the packaged resources with Debian's aapt.
# Usage: build-resources.sh <build dir> <framework-res.apk>
set -euo pipefail
build=$1
framework=$2
top=$(cd "$(dirname "$0")" && pwd)

# Each AAR is unpacked into a folder of its own name. Classes of the app's AARs (and of the support
# library's, which Glide needs) go to classes, those of the tests' AARs (androidx.test:monitor) to
# test-aar-classes, which surefire adds to the tests' class path.
unpack_classes() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] && rm -rf "${aar%.aar}" && unzip -q -o "$aar" -d "${aar%.aar}"
    done
    for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    rm -rf "$2/META-INF"
}
unpack_classes "$build/aar" "$build/classes"
unpack_classes "$build/aar-classes-only" "$build/classes"
[ -d "$build/aar-test" ] && unpack_classes "$build/aar-test" "$build/test-aar-classes"

res_args=()
packages=()
for lib in "$build"/aar/*/; do
    if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
        res_args+=(-S "$lib/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$build/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -J "$build/generated-sources/r" \
    -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${res_args[@]}" \
    -A "$top/src/main/assets" \
    -I "$framework" \
    -F "$build/app.ap_" \
    --extra-packages "$extra"

# Robolectric reads the packaged resources, and the manifest's components, from here.
mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$build/app.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=velleren.brembp.bodyshapethinfatslim
EOF
