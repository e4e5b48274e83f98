#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AAR dependencies that Maven copied into
# target/aars (their classes into the build, their resources for aapt), then makes R and the
# resource package (target/resources.ap_) with Debian's aapt, for the app and each library.
# The stand-in of Juspay's SDK (stubs/java) reads its colour from the app's resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/generated-sources/r"
res_args=()
packages=()
for kind in main test; do
  out="$T/classes"
  [ "$kind" = test ] && out="$T/test-classes"
  for aar in "$T/aars/$kind"/*.aar; do
    dir="$T/aar-res/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qqo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then
      packages+=("$package")
      # androidx's resources repeat the support library's under the same names: their R is made
      # from the support library's copies.
      case "$package" in androidx.*) ;; *) res_args+=(-S "$dir/res") ;; esac
    fi
  done
done
packages+=(in.juspay.hypersdk)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" -I "$FRAMEWORK" -F "$T/resources.ap_"
