#!/usr/bin/env bash
# Android part of the Maven build, run at generate-sources from the project folder:
#  - unpacks each AAR that Maven copied to target/aar and puts its classes.jar into target/classes (target/test-classes for test AARs),
#  - compiles src/main/res with the AARs' res/ into R classes and a resources APK (Debian's aapt),
#  - writes the config through which Robolectric finds the manifest and resources,
#  - compiles the native codec (src/main/c) into target/native/libcodec.so.
# Argument: the JDK's home, for the JNI headers.
set -euo pipefail
java_home=$1
target=target
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r $target/native

# Each AAR is unpacked into a folder of its own name, and its classes join the build's output.
for aar in $target/aar/*.aar $target/aar-test/*.aar; do
  dir=${aar%.aar}; classes=$target/classes
  [ "${aar#$target/aar-test/}" != "$aar" ] && classes=$target/test-classes
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
done

res=() packages=()
for aar in $target/aar/*/; do
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res") || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $target/generated-sources/r -F $target/resources.ap_ --extra-packages "$extra"

cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.cyvilix.chromakeystudio
PROPS

if [ -f src/main/c/codec.c ]; then
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" src/main/c/codec.c \
    -o $target/native/libcodec.so $(pkg-config --cflags --libs libavformat libavcodec libswscale libavutil)
fi
