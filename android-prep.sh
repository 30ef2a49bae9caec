#!/usr/bin/env bash
# Android build steps that Maven lacks (no Android SDK, no Gradle), run at generate-sources:
#  1. unzip each AAR that maven-dependency-plugin copied to $BUILD_DIR/aar-files/{main,test}
#     into $BUILD_DIR/aar/{main,test}/<file>/, rewriting the few aapt2-only forms in its res/ (sanitize_res)
#  2. unzip its classes.jar and libs/*.jar into $CLASSES_DIR (test-only AARs: $TEST_CLASSES_DIR),
#     so kotlinc, javac and surefire all see them as part of the output directory
#  3. Debian's aapt (aapt1) packages the app's res plus every AAR's res/ into $RES_APK (Robolectric loads it)
#     and writes R.java into $GEN_DIR for the manifest package, for every package whose R the AARs'
#     bytecode uses, and for $EXTRA_PACKAGES (the app's own library packages). All R fields are final.
# Needs: bash, unzip, aapt, android-framework-res  (apt-get install -y aapt android-framework-res unzip; zip too
# when FRAMEWORK_RES is an android-all jar)
set -euo pipefail
: "${MANIFEST:?}" "${BUILD_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${GEN_DIR:?}" "${RES_APK:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v unzip >/dev/null || { echo "android-prep: unzip is missing (apt-get install -y unzip)" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "android-prep: aapt is missing (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES is missing (apt-get install -y android-framework-res)" >&2; exit 1; }
# An android-all jar as FRAMEWORK_RES: aapt1 cannot open the jars of 13 and newer (Zip64), so hand it
# a plain zip of the jar's resources.arsc + AndroidManifest.xml (works for 12, 13, 14; not 15: aapt1 can't parse its arsc)
if [[ "$FRAMEWORK_RES" == *.jar ]]; then
  fw="$BUILD_DIR/framework/$(basename "$FRAMEWORK_RES" .jar).apk"
  if [ ! -s "$fw" ]; then
    rm -rf "$fw.d"; mkdir -p "$fw.d"
    unzip -q "$FRAMEWORK_RES" resources.arsc AndroidManifest.xml -d "$fw.d"
    (cd "$fw.d" && zip -q -0 "$fw" resources.arsc AndroidManifest.xml)
    rm -rf "$fw.d"
  fi
  FRAMEWORK_RES=$fw
fi

# aapt2-only forms that aapt1 rejects, rewritten with the same meaning:
#  <id name="x"/>                         -> <item type="id" name="x"/>
#  <attr format="..." name="android:x"/>  -> <attr name="android:x"/> (aapt1 takes a format on a framework attr as a redefinition)
#  <dimen name="x">30%</dimen>            -> <item name="x" type="dimen" format="fraction">30%</item>
#  <dimen name="x">30%</dimen>            -> <item name="x" type="dimen" format="fraction">30%</item>
#  "@id/x" outside values/                -> "@+id/x" (aapt1 rejects a forward reference to an id)
sanitize_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

unpack() { # $1 = main|test, $2 = classes dir
  local scope=$1 out=$2 f d j list
  mkdir -p "$BUILD_DIR/aar-files/$scope"
  list=$(cd "$BUILD_DIR/aar-files/$scope" && ls -1 -- *.aar 2>/dev/null || true)
  # another AAR set than last time (a version changed): start from empty dirs, no stale classes or res
  if [ "$list" != "$(cat "$BUILD_DIR/aar/$scope.list" 2>/dev/null)" ]; then
    rm -rf "$BUILD_DIR/aar/$scope" "$out" "$BUILD_DIR/maven-status"
  fi
  mkdir -p "$BUILD_DIR/aar/$scope" "$out"
  for f in "$BUILD_DIR/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d="$BUILD_DIR/aar/$scope/$(basename "$f" .aar)"
    [ -f "$d/.done" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    sanitize_res "$d/res"
    # keep META-INF/*.kotlin_module: kotlinc needs it to find top-level functions (e.g. core-ktx's isVisible)
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; unzip -Z1 "$j" >> "$d/.entries"; fi
    done
    touch "$d/.done"
  done
  rm -f "$out/META-INF/MANIFEST.MF"
  printf '%s' "$list" > "$BUILD_DIR/aar/$scope.list"
  # the project's own classes from an earlier build go (only the AARs' stay), so a file that left the
  # sources (build-excluded.txt) can't be compiled against from a stale class
  cat "$BUILD_DIR/aar/$scope"/*/.entries 2>/dev/null | grep '\.class$' | LC_ALL=C sort -u > "$BUILD_DIR/aar/$scope.entries" || true
  (cd "$out" && find . -name '*.class' | sed 's#^\./##' | LC_ALL=C sort) \
    | LC_ALL=C comm -23 - "$BUILD_DIR/aar/$scope.entries" | (cd "$out" && xargs -r rm -f --)
}
# 0. the sources both compilers read: src/main/java and stubs/ copied to $FILTERED_SRC, less the files in
#    $EXCLUDED_LIST (one path a line, relative to the repo root, e.g. src/main/java/com/x/Y.java; # starts a comment)
if [ -n "${FILTERED_SRC:-}" ]; then
  rm -rf "$FILTERED_SRC"; mkdir -p "$FILTERED_SRC"
  IFS=: read -r -a src_dirs <<< "${SRC_DIRS:-}"
  for d in "${src_dirs[@]}"; do if [ -d "$d" ]; then cp -r "$d/." "$FILTERED_SRC/"; fi; done
  if [ -f "${EXCLUDED_LIST:-}" ]; then
    sed -E -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' -e 's#^(src/main/java|stubs)/##' "$EXCLUDED_LIST" \
      | (cd "$FILTERED_SRC" && xargs -r rm -f --)
  fi
fi
unpack main "$CLASSES_DIR"
unpack test "$TEST_CLASSES_DIR"

# the app's res, sanitized like the AARs' (it may have been written for aapt2)
APP_RES="$BUILD_DIR/aar/app-res"
rm -rf "$APP_RES"
if [ -d "${RES_DIR:-}" ]; then cp -r "$RES_DIR" "$APP_RES"; sanitize_res "$APP_RES"; fi

args=(package -f -m --auto-add-overlay --no-crunch -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN_DIR" -F "$RES_APK")
# -S order = priority when two define the same resource: the app's res first, then the AARs
[ -d "$APP_RES" ] && args+=(-S "$APP_RES")
[ -d "${ASSETS_DIR:-}" ] && args+=(-A "$ASSETS_DIR")
for d in "$BUILD_DIR"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "${d%/}/res"); fi
  if [ -d "$d/assets" ]; then args+=(-A "${d%/}/assets"); fi
done
# R packages: each AAR package whose R the AARs' bytecode uses (e.g. androidx/appcompat/R$styleable), plus EXTRA_PACKAGES
refs="$BUILD_DIR/aar/r-refs.txt"
for j in "$BUILD_DIR"/aar/main/*/classes.jar; do unzip -p "$j" '*.class' 2>/dev/null || true; done \
  | LC_ALL=C grep -a -o -E '[A-Za-z0-9_/]+/R\$[a-z]+' | LC_ALL=C sort -u > "$refs" || true
pkgs=$( { for m in "$BUILD_DIR"/aar/main/*/AndroidManifest.xml; do
            p=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
            if [ -n "$p" ] && grep -q -F "${p//.//}/R\$" "$refs"; then echo "$p"; fi
          done
          tr ':,' '\n\n' <<< "${EXTRA_PACKAGES:-}"; } | grep -v '^$' | sort -u | paste -sd: -)
[ -n "$pkgs" ] && args+=(--extra-packages "$pkgs")
rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR" "$(dirname "$RES_APK")"
echo "android-prep: aapt with $(printf '%s\n' "${args[@]}" | grep -c '^-S$') res dirs; R for the manifest package and $(tr ':' '\n' <<< "$pkgs" | grep -c .) more: $pkgs"
"$AAPT" "${args[@]}"
# aapt's R.java is ~80% javadoc (2+ MB per package): strip the comments, kotlinc and javac parse 5x less
find "$GEN_DIR" -name R.java -print0 | while IFS= read -r -d '' r; do
  awk '{ if (c) { if (index($0, "*/")) c = 0; next }
         if ($0 ~ /^[ \t]*\/\*/) { if (!index($0, "*/")) c = 1; next }
         print }' "$r" > "$r.tmp" && mv "$r.tmp" "$r"
done
