#!/bin/bash
# Run by Maven in generate-sources: puts the classes of the support library's AARs on the class
# path (test-only AARs on the test class path) and makes R with Debian's aapt from the app's res
# and the AARs' res.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res_args=()
packages=com.litesuits.common
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=$T/classes
    if [[ $aar == $T/aar/test/* ]]; then
        [ -e "$T/aar/main/$name.aar" ] && continue
        dest=$T/test-classes
    fi
    dir=$T/aar/x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    fi
    if [[ $dest == $T/classes && -s $dir/R.txt ]]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
