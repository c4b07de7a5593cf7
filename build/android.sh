#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AAR libraries into target/classes, links all
# resources with aapt into target/resources.ap_ and R classes, and builds the native stand-in.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages besides com.valsadex.funny whose R the sources use; the libraries' packages are added below.
PACKAGES="com.base.common:com.bramerel.seniorEditor:com.bramerel.adjustbody:com.bramerel.posture:com.xw.repo:com.jaygoo.widget:com.brinelin.imageeditlibrary:com.brinelin.editlibrary:com.melvozo.squarephoto:com.example.blendexposure:com.valsadex.funny.editimagesingleselector:com.valsadex.funny.imageselector:com.jalrevik:image.beauty.com.imagebeauty:com.telvivo.photolib"

mkdir -p $T/classes $T/generated-sources/r $T/aar-unpacked $T/native
res_args=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 against the API-29 framework can't link android:lStar (androidx.core 1.6+).
        [ -d "$dir/res" ] && grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/android:lStar/d' || true
    fi
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d $T/classes; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
done

# Robolectric reads the assets from the linked package, so they go in with -A.
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "${PACKAGES#:}"

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o $T/native/libcamerapp.so stubs/native/camerapp.c
