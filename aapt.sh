#!/usr/bin/env bash
# Compiles the app's and the libraries' resources with Debian's aapt (v1) into target/resources.ap_
# and the R classes of every library package, and puts the AARs' classes where javac and Surefire
# see them (target/classes; the test-only ones in target/test-libs). Run by Maven in
# generate-sources, after the AARs are copied into target/aars.
set -euo pipefail
cd "$(dirname "$0")"
target=target
libres=$target/libres
rm -rf "$libres" "$target/generated-sources/r" "$target/unpacked"
mkdir -p "$libres" "$target/unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-libs"

resdirs=() packages=()
for file in "$target"/aars/material.aar "$target"/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar=$target/unpacked/$name
  [ -d "$aar" ] && continue
  unzip -qo "$file" -d "$aar"
  mkdir -p "$libres/$name"
  if [ "$name" = monitor ] || [ "$name" = espresso-idling-resource ]; then
    unzip -qo "$aar/classes.jar" -d "$target/test-libs"
  elif [ -f "$aar/classes.jar" ]; then
    unzip -qo "$aar/classes.jar" -d "$target/classes"
  fi
  [ -d "$aar/res" ] || continue
  cp -r "$aar/res" "$libres/$name/res"
  res=$libres/$name/res
  # aapt v1 refuses what newer tools write: fix the copies.
  find "$res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
  find "$res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g;
    s/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
    s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" name="$1" format="fraction">$2<\/item>/g;
  ' {} +
  find "$res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  resdirs+=(-S "$res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The committed R.java of the app stays; public.xml keeps its ids.
rm -f "$target/generated-sources/r/com/obvira/rfid/R.java"
