#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aars, runs Debian's aapt for R and the resource apk, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = folder of .aar files, $2 = where their classes go, $3 = folder to skip names of
    for aar in "$1"/*.aar; do
        name=$(basename "$aar" .aar)
        [ -n "$3" ] && [ -e "$3/$name.aar" ] && continue
        dir=$target/aars/unpacked/$name
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
        fi
        mkdir -p "$2"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
        done
        rm -rf "$2/META-INF"
    done
}

unpack "$target/aars/main" "$target/classes" ""
unpack "$target/aars/test" "$target/test-classes" "$target/aars/main"

res_args=(-S src/main/res)
for name in $(ls "$target/aars/main" | sed 's/\.aar$//'); do
    res=$target/aars/unpacked/$name/res
    [ -d "$res" ] && [ -n "$(ls -A "$res")" ] && res_args+=(-S "$res")
done

mkdir -p "$target/generated-sources/r" "$target/android"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages androidx.appcompat:androidx.coordinatorlayout:com.bumptech.glide \
    -F "$target/android/resources.ap_"

config=$target/robolectric-config/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.cyneza.geo
EOF
