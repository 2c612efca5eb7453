#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to
# target/classes (androidx.test:monitor's to target/test-classes), their res/ to aapt2. Then
# Debian's aapt2 links the app's resources with theirs into R and target/app-resources.apk.
set -e
T=target
FLAT=$T/flat
rm -rf $FLAT $T/generated-sources/r
mkdir -p $FLAT $T/generated-sources/r $T/classes $T/test-classes
unpack() { # $1 = aar, $2 = where its classes go
  d=${1%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  return 0
}
for a in $T/test-aar/*.aar; do unpack "$a" $T/test-classes; done
rm -rf $T/test-classes/META-INF
R_LIBS=""
PACKAGES=""
for a in $T/aar/*.aar; do
  unpack "$a" $T/classes
  name=$(basename "$a" .aar)
  if [ -d "$T/aar/$name/res" ] && [ -n "$(ls -A "$T/aar/$name/res")" ]; then
    aapt2 compile --dir "$T/aar/$name/res" -o "$FLAT/$name.zip"
    R_LIBS="$R_LIBS -R $FLAT/$name.zip"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml" | head -1)
    PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
  fi
done
rm -rf $T/classes/META-INF
aapt2 compile --dir src/main/res -o $FLAT/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --java $T/generated-sources/r --extra-packages "$PACKAGES" \
  $R_LIBS $FLAT/app.zip -o $T/app-resources.apk
