# Unpacks the AARs (classes into target/classes), runs Debian's aapt over the app's res and every AAR's res:
# R.java for the app and each library package, the resource apk and Robolectric's test_config.properties.
set -e
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/testlibs
S=""; P=""
for f in $T/aars/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -qo ../../../$f)
  for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do [ -f $j ] && (cd $T/classes && unzip -qo ../../$j); done
  if [ -d $T/aar/$n/res ] && [ -n "$(ls $T/aar/$n/res)" ]; then S="$S -S $T/aar/$n/res"; p=$(grep -o 'package="[^"]*"' $T/aar/$n/AndroidManifest.xml | cut -d'"' -f2)
    [ "$p" != android.support.transition ] && P="$P:$p"; fi
done
rm -rf $T/classes/META-INF
for f in $T/testaars/*.aar; do (cd $T/testlibs && unzip -qo ../testaars/$(basename $f) classes.jar && unzip -qo classes.jar -x 'META-INF/*' && rm classes.jar); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
mkdir -p $T/classes/com/android/tools
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=%s\n' "$T/resources.ap_" > $T/classes/com/android/tools/test_config.properties
