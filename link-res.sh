#!/bin/bash
# Called by the pom with the AARs' paths: puts their classes into target/classes, rewrites what
# Debian's aapt v1 can't read in their resources, and links all resources into R and target/app.ap_.
set -e
rm -rf target/aar target/gen
mkdir -p target/aar target/gen target/classes
res=() packages=()
for aar in "$@"; do
  dir=target/aar/$(basename "$aar")
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
  rm -rf "$dir"/res/*-v3*
  [ ! -f "$dir"/res/values/values.xml ] || sed -i -E -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
    "$dir"/res/values/values.xml
  sed -i 's#"@id/#"@+id/#g' "$dir"/res/layout*/*.xml 2>/dev/null || true
  res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J target/gen -F target/app.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
