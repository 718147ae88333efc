#!/usr/bin/env bash
# Android build step that Maven has no plug-in for (run by exec-maven-plugin in generate-sources).
# For each AAR that Maven resolved: its classes go on the class path (target/classes for the app's
# AARs, target/test-classes for the test-only ones), its res/ joins one aapt run. That run writes R
# for the app, for com.qualetor.developpermode and for each library whose classes read their own R,
# and the resources apk that Robolectric reads through com/android/tools/test_config.properties.
# Usage: android-resources.sh <main AAR list> <test AAR list> (files written by dependency:build-classpath)
set -euo pipefail

main_list=$1
test_list=$2
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -qq
    apt-get install -y -qq --no-install-recommends aapt android-framework-res unzip >/dev/null
fi

res_dirs=()
packages=(com.qualetor.developpermode)

# unpack <AAR> <classes dir> <link its resources: yes|no>
unpack() {
    local aar=$1 classes=$2 link=$3
    local dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # aapt v1 reads only the long form of an id declaration.
        find "$dir/res" -path '*/values*/*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    mkdir -p "$classes"
    local jar
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d "$classes" -x 'module-info.class' 'META-INF/*'
        rm -f "$classes/module-info.class"
    done
    [ "$link" = yes ] && [ -d "$dir/res" ] || return 0
    res_dirs+=(-S "$dir/res")
    local package
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ] && [ -f "$dir/classes.jar" ] &&
        unzip -p "$dir/classes.jar" | grep -aF "${package//.//}/R\$" >/dev/null; then
        packages+=("$package")
    fi
}

IFS=: read -r -a main_aars < "$main_list" || true
IFS=: read -r -a test_aars < "$test_list" || true
for aar in "${main_aars[@]}"; do
    [ -n "$aar" ] && unpack "$aar" "$target/classes" yes
done
for aar in "${test_aars[@]}"; do
    [ -n "$aar" ] || continue
    case ":$(cat "$main_list"):" in
        *":$aar:"*) ;;
        *) unpack "$aar" "$target/test-classes" no ;;
    esac
done

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
    -I "$framework" -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/astragale.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/astragale.ap_
android_custom_package=com.qualetor.astragale
EOF
