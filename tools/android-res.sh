#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AAR dependencies, patches their res so
# Debian's aapt 1 reads them, and has aapt make R for the app and each library plus the resources APK
# that Robolectric loads. Usage: tools/android-res.sh <basedir> <builddir>
set -euo pipefail
base=$1; out=$2
unpack() { # $1 dir of .aar files, $2 where classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
mkdir -p "$out/classes" "$out/test-classes"
unpack "$out/aar/main" "$out/classes"
unpack "$out/aar/test" "$out/test-classes"
# stubs/res holds the resources of the libraries stubs/java stands in for; their R's come from the same table.
res=(-S "$base/src/main/res" -S "$base/stubs/res"); pkgs=(com.abdeveloper.library com.dd.shadow.layout)
for d in "$out"/aar/main/*/; do
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -path '*/values*' -exec perl -pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g; s/<font name="([^"]*)">(.*?)<\/font>/<item type="font" name="$1">$2<\/item>/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  res+=(-S "${d%/}/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")"); fi
done
r="$out/generated-sources/r"; rm -rf "$r"; mkdir -p "$r"
# The app's assets plus the libraries' (icon fonts of the iconics typefaces, for one); the app's own win.
a="$out/assets"; rm -rf "$a"; mkdir -p "$a"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$a/"
for d in "$out"/aar/main/*/; do if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$a/"; fi; done
assets=(-A "$a")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$r" -F "$out/resources.ap_"
# One copy of each R the project writes by hand: the id-only lifecycle R's stay hand-written; cardview's attrs
# must match the table, so aapt's copy is kept and moved where the javac excludes (by path) don't reach it.
rm -f "$r"/androidx/lifecycle/runtime/R.java "$r"/androidx/lifecycle/ktx/R.java "$r"/androidx/lifecycle/viewmodel/ktx/R.java
mkdir -p "$r/aapt/androidx/cardview"; mv "$r/androidx/cardview/R.java" "$r/aapt/androidx/cardview/R.java"
