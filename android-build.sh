#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes on the class paths (the app's into target/classes, test-only ones into
# target/test-classes) and runs Debian's aapt over the app's and the libraries' resources. aapt
# writes the libraries' R classes (the committed R.java stays the app's own) and
# target/resources.ap_, the resource APK with the assets that Robolectric loads.
set -euo pipefail
T=target
X=$T/aar/x
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_args=() pkgs=()
for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$X/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        # aapt 29 cannot read these two forms that newer AARs use.
        find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
        touch "$dir/.done"
    fi
    out=$T/test-classes
    [ -f "$T/aar/main/$name.aar" ] && out=$T/classes
    # A stamp in the class folder: unpacked once, again only after that folder is cleaned.
    if [ ! -f "$out/.aar-$name" ]; then
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        touch "$out/.aar-$name"
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/lordavan/paklawai/R.java"
