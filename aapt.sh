#!/bin/bash
# Puts the AARs that Maven copied to target/aar on the class paths and makes R and the resource
# package with Debian's aapt; Robolectric finds them through test_config.properties.
set -e
cd "$(dirname "$0")"
top=$PWD
res=()
pkgs=()
for scope in main test; do
    out=$top/target/classes
    [ $scope = test ] && out=$top/target/test-classes
    mkdir -p "$out"
    for aar in target/aar/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        [ $scope = test ] && [ -e target/aar/main/$name.aar ] && continue
        dir=$top/target/aar/unpacked/$name
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$top/$aar")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$j" ] && (cd "$out" && jar xf "$j")
        done
        if [ $scope = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
        fi
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/app.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/app.ap_
android_custom_package=com.prirovik.etechschoolbus
END
