#!/usr/bin/env bash
# Packs the app's resources with aapt for Robolectric, checks that aapt gives every resource the
# value that R.java holds, and sets up the test classpath pieces that Maven cannot give as jars.
# usage: resources.sh <framework-res.apk> <androidx monitor aar>
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/gen target/monitor target/test-classes/com/android/tools
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -I "$1" -F target/driver.ap_ -J target/gen
pairs() { awk '/static final class/ {c = $5} /static final int / {sub(/;.*/, ""); print c "." $NF}' "$1" | sort; }
bad=$(comm -23 <(pairs target/gen/com/dramevik/driver/R.java) <(pairs src/main/java/com/dramevik/driver/R.java))
if [ -n "$bad" ]; then
	echo "aapt gives these resources other values than R.java:"; echo "$bad"; exit 1
fi
(cd target/monitor && jar xf "$2" classes.jar)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/driver.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dramevik.driver
PROPS
