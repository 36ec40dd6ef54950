# Generates R.java (app, each AAR with resources, com.hh.rfidlib) and target/resources.ap_ with Debian's aapt.
set -e
R=$1; T=$2; A=$3
mkdir -p $T/generated-sources/r
S=""; P="com.hh.rfidlib"
for d in $A/*/; do
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M $R/src/main/AndroidManifest.xml -S $R/src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $P -F $T/resources.ap_
# Assets go in with jar: aapt v1 refuses file names that are not ASCII (the grading templates).
rm -rf $T/apk-assets && mkdir -p $T/apk-assets/assets && cp -r $R/src/main/assets/. $T/apk-assets/assets/
jar --update --file $T/resources.ap_ --no-manifest -C $T/apk-assets assets
