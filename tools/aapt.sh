#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars, puts their classes into <target>/classes,
# links app and library resources with Debian's aapt (R classes + resource apk), and tells
# Robolectric where the apk and manifest are (com/android/tools/test_config.properties).
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aar_dir=$target/aar
mkdir -p "$aar_dir" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "${aar_dir:?}/$name" && mkdir -p "$aar_dir/$name"
    unzip -qo "$aar" -d "$aar_dir/$name"
    [ -f "$aar_dir/$name/classes.jar" ] && unzip -qo "$aar_dir/$name/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    if [ -d "$aar_dir/$name/res" ]; then
        res_args+=(-S "$aar_dir/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar_dir/$name/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
apk=$target/resources.ap_
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$apk" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dradavex.pl
PROPS
