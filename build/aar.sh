#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/dependency: their classes go to
# target/classes (test-scope ones to target/test-classes), and Debian's aapt makes R for the app
# and every AAR package, and the resource file that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=() packages=()
for scope in compile test; do
    [ -d $T/dependency/$scope ] || continue
    for aar in $T/dependency/$scope/*.aar; do
        dir=$T/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        out=$T/classes
        [ $scope = test ] && out=$T/test-classes
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
        if [ $scope = compile ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/diwaliphotoeditor.ap_
