#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that dependency:copy fetched into
# target/aars, puts their classes on the class path (target/classes), makes R with Debian's aapt
# from the app's and the AARs' resources, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
APP=com.quavotia.randomchat
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
ress=()
pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -x 'META-INF/*' -d $T/classes 2>/dev/null || true; }
    done
    if [ -d "$d/res" ]; then
      # aapt v1 rejects some AAPT2-era syntax; rewrite it.
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
  fi
  [ -d "$d/res" ] && ress+=(-S "$d/res")
  pkgs+=($(perl -ne 'print "$1\n" if /package="([^"]+)"/' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
R=$T/generated-sources/r/${APP//.//}/R.java
# The app's R classes are left open so that each library's R can extend them.
perl -pi -e 's/public static final class/public static class/' $R
kinds=$(perl -ne 'print "$1 " if /public static class (\w+)/' $R)
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$APP" ] && continue
  f=$T/generated-sources/r/${p//.//}/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $APP.R.$k {}"; done
    echo "}"; } > "$f"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=src/main/assets
android_custom_package=$APP
P
