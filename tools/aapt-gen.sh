#!/usr/bin/env bash
# Android build steps Maven can't do by itself, run in generate-sources (exec-maven-plugin):
#  1. unpack each AAR that maven-dependency-plugin copied to <build>/aars/<scope>/,
#  2. put the AARs' classes.jar (and libs/*.jar) classes into target/classes (compile scope)
#     or target/test-classes (test scope: androidx.test monitor, espresso-idling-resource),
#  3. aapt: R.java for the app (custom package) and for every library package, and the
#     resources apk (<build>/resources.ap_) that Robolectric loads.
#
# usage: aapt-gen.sh <build-dir> <manifest> <res-dir> <R-packages, ':'-joined, the first one custom> [assets-dir]
set -euo pipefail

BUILD=$1
MANIFEST=$2
RES=$3
RPKGS=$4
RPKG=${RPKGS%%:*}
ASSETS=${5:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt-gen: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

# unzip <zip> <dest> [exclude-pattern...]; falls back to the JDK's jar tool
extract() {
  local zip=$1 dest=$2; shift 2
  mkdir -p "$dest"
  if command -v unzip >/dev/null 2>&1; then
    # exit 11 = nothing left to extract (e.g. a classes.jar holding only META-INF)
    local out rc=0
    out=$(unzip -q -o "$zip" -d "$dest" ${1+-x "$@"} 2>&1) || rc=$?
    if [ "$rc" -ne 0 ] && [ "$rc" -ne 11 ]; then
      echo "$out" >&2; echo "aapt-gen: unzip $zip failed ($rc)" >&2; exit 1
    fi
  else
    local abs; abs=$(cd "$(dirname "$zip")" && pwd)/$(basename "$zip")
    (cd "$dest" && jar xf "$abs")
  fi
}

# 1 + 2: AARs
for scope in compile test; do
  case $scope in
    compile) classes=$BUILD/classes ;;
    test) classes=$BUILD/test-classes ;;
  esac
  mkdir -p "$classes"
  for aar in "$BUILD"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$BUILD/aar/$scope/$(basename "$aar" .aar)
    rm -rf "$dir"
    extract "$aar" "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$classes" 'META-INF/*'; fi
    done
  done
done

# 3: aapt
AARS=$BUILD/aar/compile
GEN=$BUILD/generated-sources/r
APK=$BUILD/resources.ap_
rm -rf "$GEN"
mkdir -p "$GEN"

# -S order: app first (aapt: first match wins), then each library that has resources.
res_args=(-S "$RES")
pkgs=()
manifest_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
for d in "$AARS"/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# An R class for every library package (library bytecode reads <libpkg>.R fields).
pkgs+=($(echo "$RPKGS" | tr ':' ' '))
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -F -e "$RPKG" | sort -u | paste -sd: -)

asset_args=()
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS"); fi

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  ${asset_args[@]+"${asset_args[@]}"} \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --custom-package "$RPKG" \
  ${extra:+--extra-packages "$extra"} \
  -F "$APK"

echo "aapt-gen: R for $RPKG + $(echo "$extra" | tr ':' '\n' | grep -c .) library packages in $GEN; resources apk $APK"
