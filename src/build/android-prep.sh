#!/usr/bin/env bash
# Prepares the Android side of the build (run by Maven at generate-sources):
# unpacks the AARs' classes into target/classes, makes R and resources.ap_ with aapt,
# and copies the sources (src/main/java and stubs/) to target/src-main.
set -euo pipefail
base=$1; out=$2; pkg=$3; framework=$4
cd "$base"
mkdir -p "$out/classes" "$out/aar" "$out/generated-sources/r"

# 1. AAR classes
for scope in main test; do
  for aar in "$out/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$out/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] || continue
        skip=(-x 'R.class' 'R$*.class' '*/R.class' '*/R$*.class' 'META-INF/MANIFEST.MF' 'module-info.class' '*/module-info.class')
        [ $scope = test ] && skip+=('META-INF/*.kotlin_module')
        unzip -qo "$jar" -d "$out/classes" "${skip[@]}" > /dev/null 2>&1 || [ $? -eq 11 ]
      done
      echo $scope > "$dir/.scope"
    fi
  done
done

# 2. resources: app res (navigation -> xml) and the libraries' res, mended for aapt v1
rm -rf "$out/res-app" "$out/res-lib"; mkdir -p "$out/res-app" "$out/res-lib"
[ -d src/main/res ] && cp -r src/main/res/. "$out/res-app/"
if [ -d "$out/res-app/navigation" ]; then
  mkdir -p "$out/res-app/xml"; mv "$out/res-app/navigation"/*.xml "$out/res-app/xml/"; rmdir "$out/res-app/navigation"
fi
grep -rl '@navigation/' "$out/res-app" | xargs -r sed -i 's#@navigation/#@xml/#g' || true
libres=()
for dir in "$out"/aar/*/; do
  name=$(basename "$dir")
  [ "$(cat "$dir/.scope" 2>/dev/null)" = main ] || continue
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" "$out/res-lib/$name"
  size=$(wc -c < "$dir/R.txt" 2>/dev/null || echo 0)
  libres+=("$size $name")
done
find "$out/res-app" "$out/res-lib" -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
  -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g'
find "$out/res-app" "$out/res-lib" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 sed -i 's#="@id/#="@+id/#g'
resargs=(-S "$out/res-app")
libpkgs=()
while read -r size name; do
  [ -n "$name" ] || continue
  resargs+=(-S "$out/res-lib/$name")
done < <(printf '%s\n' "${libres[@]}" | sort -rn)
[ -d src/main/assets ] && resargs+=(-A src/main/assets)
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${resargs[@]}" \
  -J "$out/generated-sources/r" --output-text-symbols "$out" -F "$out/resources.ap_"
rpath="$out/generated-sources/r/${pkg//.//}/R.java"
sed -i -E 's/public static final class (\w+) \{/public static class \1 {/' "$rpath"
if grep -q 'public static class xml {' "$rpath"; then
  nav=$(sed -n '/public static class xml {/,/^    }/p' "$rpath" | sed '1s/class xml/class navigation/')
  python3 - "$rpath" "$nav" <<'PY'
import sys
p, nav = sys.argv[1], sys.argv[2]
s = open(p).read().rstrip()
assert s.endswith('}')
open(p, 'w').write(s[:-1] + nav + '\n}\n')
PY
fi
classes=$(grep -oE 'public static class \w+' "$rpath" | awk '{print $4}')
for dir in "$out"/aar/*/; do
  [ -s "$dir/R.txt" ] || continue
  lp=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$lp" ] && [ "$lp" != "$pkg" ] || continue
  f="$out/generated-sources/r/${lp//.//}/R.java"; mkdir -p "$(dirname "$f")"
  {
    echo "package $lp;"; echo "public final class R {"
    for c in $(awk '{print $2}' "$dir/R.txt" | sort -u); do
      grep -qx "$c" <<< "$classes" && echo "    public static final class $c extends $pkg.R.$c {}"
    done
    echo "}"
  } > "$f"
done

# 3. sources
rm -rf "$out/src-main"; mkdir -p "$out/src-main"
cp -r src/main/java/. "$out/src-main/"
[ -d stubs ] && cp -r stubs/. "$out/src-main/"
find "$out/src-main" -name '*.md' -delete
