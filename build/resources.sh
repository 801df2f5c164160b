#!/usr/bin/env bash
# Android resources for a Maven build: unpacks the AARs (classes into the class output folders, res/ for
# aapt), links the app's res/ over them with Debian's aapt 1, and writes R for the app and for each
# library package, plus the test_config.properties that Robolectric reads.
# Usage: resources.sh <build dir> <framework-res.apk>
set -euo pipefail
T=$1
FRAMEWORK=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
AAR_DIR=$T/aar
GEN=$T/generated-sources/r
mkdir -p "$AAR_DIR" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# 1. Unpack each AAR once; its classes go to the main or the test class output.
unpack() { # AAR folder, class dir
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$AAR_DIR/$name
    [ -f "$dir/.done" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qq -o "$jar" -d "$2" -x "META-INF/*" "module-info.class" 2>/dev/null || [ $? -eq 11 ]
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 can't read some AAPT2-era syntax, nor attributes newer than its framework (API 29).
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
        s{<attr format="[^"]*" (name="android:[^"]+")}{<attr $1}g;
        s{\s*<attr name="android:lStar"\s*/>}{}g;
        s{\s*<item name="android:lStar">[^<]*</item>}{}g;
        s{\s+android:lStar="[^"]*"}{}g;'
      find "$dir/res" -path '*layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
    fi
    touch "$dir/.done"
  done
}
unpack "$T/aar-files/main" "$T/classes"
unpack "$T/aar-files/test" "$T/test-classes"

# 2. Link the resources when the app's res/, its manifest or the AAR list changed.
STAMP=$T/resources.stamp
if [ -f "$STAMP" ] && [ -z "$(find "$ROOT/src/main/res" "$ROOT/src/main/AndroidManifest.xml" "$T/aar-files/main" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  exit 0
fi
RES_ARGS=(-S "$ROOT/src/main/res")
LIBS=()
for aar in "$T"/aar-files/main/*.aar; do
  dir=$AAR_DIR/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  [ -f "$dir/R.txt" ] && LIBS+=("$dir")
done
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN" "$T/symbols"
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --output-text-symbols "$T/symbols" -F "$T/resources.ap_"

# 3. R for each library package: only the symbols of its own R.txt, valued from the linked table.
python3 - "$T/symbols/R.txt" "$GEN" "${LIBS[@]}" <<'PY'
import os, re, sys
app, gen, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
linked = {}
for line in open(app):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    linked[(typ, name)] = (kind, value)
done = {'com.zalmero.app'}
for lib in libs:
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(lib, 'AndroidManifest.xml')).read()).group(1)
    if pkg in done:
        continue
    done.add(pkg)
    types = {}
    for line in open(os.path.join(lib, 'R.txt')):
        parts = line.split(' ', 3)
        if len(parts) < 4 or (parts[1], parts[2]) not in linked:
            continue
        kind, value = linked[(parts[1], parts[2])]
        types.setdefault(parts[1], []).append(f'    public static {kind} {parts[2]} = {value};')
    out = os.path.join(gen, *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write(f'package {pkg};\n\npublic final class R {{\n')
        for typ, fields in types.items():
            f.write(f'  public static final class {typ} {{\n' + '\n'.join(fields) + '\n  }\n')
        f.write('}\n')
PY

# 4. Robolectric's view of the app: the manifest and the linked resources.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zalmero.app
EOF
touch "$STAMP"
