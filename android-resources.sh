#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes into the class
# output folder and makes R (for the app and every library package) and the resource APK that
# Robolectric reads, with Debian's aapt.
# Test-only AARs (androidx.test, which Robolectric needs) go to the test class output folder.
# Arguments: <folder of the copied AARs> <R source folder> <class output folder> <framework-res.apk>
#            <folder of the test AARs> <test class output folder>
set -euo pipefail
aars=$1 gen=$2 classes=$3 framework=$4 testaars=$5 testclasses=$6
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$gen" "$classes"
resources=() packages=()
for aar in "$aars"/*.aar; do
    d=${aar%.aar}/
    [ "$aar" -nt "$d" ] && rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ -d "$d"res ] && resources+=(-S "$d"res)
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
    [ -n "$package" ] && packages+=("$package")
done
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${resources[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I "$framework" -F "$base/target/app.ap_" -A "$base/src/main/assets"
mkdir -p "$testclasses"
for aar in "$testaars"/*.aar; do
    unzip -p "$aar" classes.jar > "$testclasses/.aar.jar" && unzip -qo "$testclasses/.aar.jar" -d "$testclasses"
done
rm -f "$testclasses/.aar.jar"
