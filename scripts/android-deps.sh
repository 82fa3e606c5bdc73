#!/usr/bin/env bash
# Puts the androidx closure of deps.lock on the class paths (AAR classes unzipped into target/classes, or
# target/test-classes for test scope) and makes R.java and the resource APK with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/deps
if [ ! -f $D/.done ]; then
  mkdir -p $D/aar target/classes target/test-classes
  {
    echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>deps</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v t s; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < deps.lock
    echo '</dependencies></project>'
  } > $D/pom.xml
  mvn -B -q -f $D/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=. -Dmdep.prependGroupId=true
  while IFS=: read -r g a v t s; do
    dest=target/classes; [ "$s" = test ] && dest=target/test-classes
    if [ "$t" = aar ]; then
      unzip -qo $D/$g.$a-$v.aar -d $D/aar/$g.$a
      for j in $D/aar/$g.$a/classes.jar $D/aar/$g.$a/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $dest -x 'module-info.class' > /dev/null; done
    else
      unzip -qqo $D/$g.$a-$v.jar -d $dest -x 'module-info.class' 'META-INF/*.SF' > /dev/null
    fi
  done < deps.lock
  # Debian's aapt 1 rejects the <id name=".."/> shorthand and androidx.core's android:lStar attribute.
  find $D/aar -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  touch $D/.done
fi
if [ -f target/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer target/resources.ap_)" ]; then exit 0; fi
res=() pkgs=()
for m in $D/aar/*/AndroidManifest.xml; do
  [ -d "$(dirname "$m")/res" ] && res+=(-S "$(dirname "$m")/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
done
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.selnedor.io\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
