#!/usr/bin/env bash
# Does the Android build steps that Maven has no plugin for: unpacks the AARs that the pom
# copied to target/aars (classes onto the class paths, resources for aapt), runs Debian's aapt
# over the app's and the libraries' resources, writes R for the app and for each library
# package, and tells Robolectric where the manifest and the resources apk are.
set -euo pipefail
cd "$(dirname "$0")"
BASE="$PWD"
T="$BASE/target"
APP_PACKAGE=gr.prilerio.mega.isokratis
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN="$T/generated-sources/r"
UNPACKED="$T/aar-unpacked"

rm -rf "$GEN" "$UNPACKED"
mkdir -p "$GEN" "$UNPACKED" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # aar, classes dir
  local dir="$UNPACKED/$(basename "$1" .aar)"
  mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  echo "$dir"
}

RES_ARGS=(-S "$BASE/src/main/res")
PACKAGES=()
for aar in "$T"/aars/main/*.aar; do
  dir=$(unpack "$aar" "$T/classes")
  PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  # The old support libraries' resources clash with androidx's; their R takes the androidx values.
  case "$(basename "$aar")" in
    appcompat-v7-*|recyclerview-v7-*|support-*|animated-vector-drawable-*|runtime-1.*) continue ;;
  esac
  [ -d "$dir/res" ] || continue
  # Three things of AGP-built AARs that aapt v1 rejects.
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$dir/res" \( -path '*/layout*/*.xml' -o -path '*/menu*/*.xml' -o -path '*/drawable*/*.xml' \) \
    -exec sed -i -e 's/"@id\//"@+id\//g' {} +
  RES_ARGS+=(-S "$dir/res")
done
for aar in "$T"/aars/test/*.aar; do
  unpack "$aar" "$T/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" -J "$GEN" -F "$T/resources.ap_"

# The app's R keeps final fields (the code switches on R.id); its inner classes are left open so
# that each library's R can extend them.
APP_R="$GEN/${APP_PACKAGE//.//}/R.java"
sed -i 's/public static final class/public static class/' "$APP_R"
CLASSES=$(grep -o 'public static class [a-z_]*' "$APP_R" | awk '{print $4}')
for pkg in $(printf '%s\n' "${PACKAGES[@]}" | sort -u); do
  [ "$pkg" = "$APP_PACKAGE" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $CLASSES; do
      body=""
      # The old appcompat's drawable manager reads text-select handles that androidx renamed.
      if [ "$pkg" = android.support.v7.appcompat ] && [ "$c" = drawable ]; then
        for h in left middle right; do for t in dark light; do
          body+=" public static final int abc_text_select_handle_${h}_mtrl_$t = abc_text_select_handle_${h}_mtrl;"
        done; done
      fi
      echo "  public static final class $c extends $APP_PACKAGE.R.$c {$body }"
    done
    echo "}"
  } > "$GEN/${pkg//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
