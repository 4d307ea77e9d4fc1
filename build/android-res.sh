#!/usr/bin/env bash
# Android resource step (generate-sources): unpacks the AARs that Maven copied into target/aars,
# links the app's and the libraries' resources with aapt2 against Debian's framework-res.apk,
# keeps the numbers of the committed R.java (--stable-ids) and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/flat" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

libs=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$T/classes" -x "META-INF/*" 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$T/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
    libs+=(-R "$T/flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

rm -f "$T/flat/app.zip"
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"

# The committed R.java's numbers as aapt2 stable ids (a style's dots stand as _ in R).
R=src/main/java/com/quadazo/peepostickers/R.java
awk '/static final class/ {type=$5}
     /static final int/ {name=$5; sub(/;/, "", $7); if (type == "style") gsub(/_/, ".", name);
       printf "com.quadazo.peepostickers:%s/%s = 0x%08x\n", type, name, $7}' "$R" > "$T/stable-ids.txt"

rm -rf "$T/generated-sources/r"
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  "${libs[@]}" -R "$T/flat/app.zip" --auto-add-overlay --warn-manifest-validation --stable-ids "$T/stable-ids.txt" \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -A src/main/assets
# The app's own R is the committed one.
rm -f "$T/generated-sources/r/com/quadazo/peepostickers/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.quadazo.peepostickers
PROPS
