#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AAR libraries' classes into target/classes
# (test-only AARs into target/test-classes), makes their res readable for aapt v1, links the
# app's and the libraries' res with Debian's aapt into target/resources.ap_, and writes R: the
# app's R with non-final classes, and for each library package a small R extending them.
set -euo pipefail

T=target
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf $T/aar "$GEN"
mkdir -p $T/aar $T/classes $T/test-classes "$GEN"

unpack() { # aar, classes dir
  local d=$T/aar/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}
for a in $T/aars/main/*.aar; do
  j=$T/aars/jetified/$(basename "$a")
  [ -f "$j" ] && a=$j
  unpack "$a" $T/classes
done
for a in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-classes
done

# aapt v1 reads neither newer value forms nor res for API 30 and up.
res=()
for d in $T/aar/*/res; do
  [ -n "$(ls -A "$d")" ] || continue
  find "$d" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
  find "$d" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[^>]*></id>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  find "$d" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d")
done

aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $FW -F $T/resources.ap_ -J "$GEN"

app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
appR=$GEN/${app//.//}/R.java
sed -i -e 's/public final class R /public class R /' -e 's/public static final class /public static class /' "$appR"
for d in $T/aar/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  f=$GEN/${pkg//.//}/R.java
  [ "$pkg" = "$app" ] || [ -f "$f" ] && continue
  mkdir -p "$(dirname "$f")"
  { echo "package $pkg;"; echo "public final class R {"
    awk '{print $2}' "$d/R.txt" | sort -u | while read -r type; do
      echo "  public static final class $type extends $app.R.$type {}"
    done
    echo "}"; } > "$f"
done
