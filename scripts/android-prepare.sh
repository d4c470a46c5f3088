#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): puts the classes of the AAR
# libraries into target/classes (test AARs into target/test-classes), links the app's resources
# with the libraries' res/ folders through Debian's aapt into target/resources.ap_, writes the R
# classes (the app's, one per library package and one per other package of the app whose R the
# code imports) and the Robolectric test config.
# Arguments: <main AAR class path> <test AAR class path> <app package> <framework-res.apk>
set -euo pipefail
main_aars=$1 test_aars=$2 app_pkg=$3 framework=$4
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
work=$target/aar
gen=$target/generated-sources/r
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

# Unpacks each AAR once; prints its folder.
unpack() {
  local aar=$1 dir
  dir=$work/$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -d "$dir/res" ]; then
      # aapt 1 does not know these newer forms.
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#"@id/#"@+id/#g'
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

# Extracts the classes of the AARs of a class path into a classes folder.
extract() {
  local list=$1 out=$2 aar dir jarfile
  IFS=':' read -r -a aars <<< "$list"
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar")
    if [ ! -f "$out/.aar-$(basename "$aar")" ]; then
      for jarfile in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jarfile" ] && (cd "$out" && jar xf "$jarfile")
      done
      rm -rf "$out/META-INF"
      touch "$out/.aar-$(basename "$aar")"
    fi
  done
}

extract "$main_aars" "$target/classes"
test_only=$(tr ':' '\n' <<< "$test_aars" | grep -vxF -f <(tr ':' '\n' <<< "$main_aars") | paste -sd: || true)
extract "$test_only" "$target/test-classes"

# Links the resources, the app's first so that they win over the libraries'.
res_args=(-S "$base/src/main/res")
lib_pkgs=()
IFS=':' read -r -a aars <<< "$main_aars"
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && lib_pkgs+=("$pkg")
done
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" -J "$gen" -F "$target/resources.ap_"

app_r=$gen/${app_pkg//.//}/R.java
sed -i 's/public static final class/public static class/' "$app_r"
kinds=$(grep -oE 'public static class [a-z_]+' "$app_r" | awk '{print $4}')

# Other packages: each library's, and each of the app's own packages whose R the code imports.
own_pkgs=$(grep -rhoE '^import [a-zA-Z0-9_.]+\.R;' "$base/src/main/java" "$base/stubs" 2>/dev/null \
  | sed -E 's/^import (.*)\.R;/\1/' | sort -u || true)
for pkg in $(printf '%s\n' "${lib_pkgs[@]}" $own_pkgs | sort -u); do
  [ "$pkg" = "$app_pkg" ] && continue
  dir=$gen/${pkg//.//}
  mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $app_pkg.R.$k {}"; done
    echo "}"
  } > "$dir/R.java"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_pkg
EOF
