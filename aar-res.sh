#!/usr/bin/env bash
# Android resources and AARs for a plain Maven build, with Debian's aapt (v1) and no Android SDK.
#   $1 project basedir   $2 build dir (target)
#   $3 ':'-separated .aar files of compile scope (classes -> target/classes)
#   $4 ':'-separated .aar files of test scope    (all give res; classes of those not in $3 -> target/test-classes)
# Writes: target/resources.ap_ (binary resources), target/generated-sources/aapt/**/R.java,
#         target/test-classes/com/android/tools/test_config.properties (read by Robolectric)
set -euo pipefail
base=$1 out=$2 compile_aars=$3 test_aars=$4
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

manifest=$base/src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
app_pkg=$(pkg_of "$manifest")
aars=$out/aar gen=$out/generated-sources/aapt
mkdir -p "$out/classes" "$out/test-classes/com/android/tools"

# a different set of AARs than last time (version change): start from scratch
list="$compile_aars|$test_aars"
if [ ! -f "$aars/.list" ] || [ "$(cat "$aars/.list")" != "$list" ]; then
  rm -rf "$aars" "$out/classes" "$out/test-classes/androidx" "$out/aapt.stamp"
  mkdir -p "$aars" "$out/classes"
  printf '%s' "$list" > "$aars/.list"
fi

# unzip an AAR once into target/aar/<file name>/, its classes.jar (+ libs/*.jar) into $2
unpack() {
  local aar=$1 dest=$2 d
  d=$aars/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    # aapt v1 predates the <id name="x"/> short form that aapt2-built libraries use
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id([[:space:]])#<item type="id"\1#g' -e 's#</id>#</item>#g' {} +
    fi
    touch "$d/.done"
  fi
  echo "$d"
}

res_args=(-S "$base/src/main/res")   # leftmost -S wins: app first, then libraries
libs=()
declare -A in_compile=()
IFS=: read -ra c <<< "$compile_aars"
for e in "${c[@]}"; do in_compile[$e]=1; done
IFS=: read -ra t <<< "$test_aars"
for e in "${t[@]}"; do
  [ -n "$e" ] || continue
  if [ -n "${in_compile[$e]:-}" ]; then d=$(unpack "$e" "$out/classes"); else d=$(unpack "$e" "$out/test-classes"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  [ -s "$d/R.txt" ] && libs+=("$d")
done

stamp=$out/aapt.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/assets" "$manifest" -newer "$stamp" -print -quit)" ]; then
  rm -rf "$gen" && mkdir -p "$gen" "$out/aapt"
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$manifest" "${res_args[@]}" -A "$base/src/main/assets" -I "$FRAMEWORK_RES" \
    -J "$gen" --output-text-symbols "$out/aapt" -F "$out/resources.ap_"
  # Each library's R class gets only the symbols of its own R.txt, with the final ids (as AGP does);
  # --extra-packages would copy the whole table into every package (39 MB of R.java, +6 s javac).
  for d in "${libs[@]}"; do
    p=$(pkg_of "$d/AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] || continue
    mkdir -p "$gen/${p//.//}"
    awk -v pkg="$p" '
      FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
      { k = $2 " " $3
        if (!(k in val)) next   # e.g. a symbol of an older dependency version: dropped, as AGP does
        if (!($2 in seen)) { seen[$2] = 1; types[++n] = $2 }
        body[$2] = body[$2] sprintf("    public static final %s %s = %s;\n", $1, $3, val[k]) }
      END { printf "package %s;\n\npublic final class R {\n", pkg
            for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
            print "}" }' "$out/aapt/R.txt" "$d/R.txt" > "$gen/${p//.//}/R.java"
  done
  touch "$stamp"
fi

# Robolectric's build-system API (what AGP's includeAndroidResources writes)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
EOF
