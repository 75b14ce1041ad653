#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path, links
# the app's and the libraries' resources with Debian's aapt (R sources and the resource APK) and
# writes the config that Robolectric reads.
set -euo pipefail
T=target
A=$T/aar
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=()
pkgs=()
for aar in $A/*.aar; do
    n=$(basename "$aar" .aar)
    d=$A/$n
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        if [ -d "$d/res" ]; then
            # aapt (v1) reads none of what aapt2 wrote for these
            rm -rf "$d"/res/*-v3?
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
                -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
            find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    # Robolectric's own AARs go on the test class path only
    case $n in
        monitor|espresso-idling-resource|core-*|ext-junit) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$d/res" ] && [ "$out" = "$T/classes" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.soltelio.impressionidugoni
PROPS
