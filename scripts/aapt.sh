#!/usr/bin/env bash
# Builds the Android resources with Debian's aapt: unpacks the AARs that Maven resolved, puts
# their classes in one folder for javac and surefire, and makes R and the .ap_ that Robolectric reads.
# Usage: aapt.sh <project dir> <target dir> <file listing the AARs, ':'-separated>
set -euo pipefail
base=$1; target=$2; list=$3
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars; classes=$target/aar-classes; gen=$target/generated-sources/r
rm -rf "$aars" "$classes" "$gen"; mkdir -p "$aars" "$classes" "$gen"
res_args=(); packages=()
IFS=":" read -ra files < "$list" || true
for aar in "${files[@]}"; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  dir=$aars/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not take aapt2's <id name="x"/> in values.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's/<id name="([^"]+)"[^/]*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# framework-res.apk is API 29; androidx.core uses android:attr/lStar (API 31).
lstar=$target/lstar; mkdir -p "$lstar/res/values"
cat > "$lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$lstar/res/values/public.xml" <<'XML'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
XML
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$framework" -F "$lstar/lstar.apk"
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" -I "$lstar/lstar.apk" \
  -J "$gen" -F "$target/app.ap_" --extra-packages "$extra"
