set -e
T=target; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
S=""; P=""
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $a .aar); unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x "META-INF/*" || true
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    find $d/res -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.obreto.zhuanhuan\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
