#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to TARGET/aar. Puts each AAR's classes
# in TARGET/classes, links the app's and the AARs' resources with Debian's aapt into
# TARGET/resources.ap_, compiles the R classes, and tells Robolectric where the manifest and
# resources are. Usage: android-resources.sh TARGET
set -eu
target=$1
root=$(cd "$(dirname "$0")" && pwd)
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/r"
mkdir -p "$unpacked" "$target/r" "$target/classes/com/android/tools"

res=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ]; then
        # aapt1 reads neither <id name="x"/> nor a format on an android: attr in a styleable.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
            -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/r" -F "$target/resources.ap_"

javac -nowarn -d "$target/classes" $(find "$target/r" -name R.java)

cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.daltevo.chessclock
EOF
