#!/usr/bin/env bash
# Run by Maven in generate-sources, from target/: unpacks each AAR's classes into classes/, packages
# the manifest and all resources with Debian's aapt, compiles the AndroidX libraries' R classes and
# tells Robolectric where the resource apk is. The app's own R is the hand-kept one in src/main/java.
set -e
src=$1/src/main
rm -rf aar r && mkdir -p aar r classes test-classes/com/android/tools
res=
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
  # Debian's aapt refuses <id name="…"/> and takes the same as an item.
  if [ -f "$d/res/values/values.xml" ]; then sed -i 's#<id name=#<item type="id" name=#' "$d/res/values/values.xml"; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
done
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" -S "$src/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -J r \
  --extra-packages androidx.core:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
rm r/store/outletmore/app/R.java
javac -nowarn -d classes $(find r -name R.java)
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_custom_package=store.outletmore.app
END
