#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, compiles the resources with aapt into R and target/resources.ap_, writes the
# Robolectric test config, and makes the hosts file and key store that point the JVM at the
# in-process site server (stubs/server).
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res=() packages=()
for aar in "$target"/aars/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case "${aar##*/}" in
    androidx.test.*) classes="$target/test-classes" ;;
    *) classes="$target/classes"
       [ -d "$dir/res" ] && res+=(-S "$dir/res")
       packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)") ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.quavovik.momtoday
EOF

printf '127.0.0.1 www.service.example www.webapp.example\n127.0.0.1 localhost\n' > "$target/hosts"
[ -f "$target/site.p12" ] || keytool -genkeypair -alias site -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=www.service.example -ext SAN=dns:www.service.example,dns:www.webapp.example \
  -storetype PKCS12 -keystore "$target/site.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
