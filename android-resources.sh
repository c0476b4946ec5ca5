#!/bin/bash
# Build step run by Maven (exec-maven-plugin) after it copied the AARs to target/aar: unpacks
# their classes into target/classes, generates R for the app and each library with Debian's aapt,
# packs the resources into target/resources.ap_ for Robolectric, and makes the key store of the
# local stand-in server (stubs/) once. $1 is that key store's password.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked classes generated-sources/r
res=() packages=()
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 does not know the <id> tag
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
[ -f standin.p12 ] || keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 36500 \
    -dname CN=localhost -ext san=dns:localhost -storetype PKCS12 \
    -keystore standin.p12 -storepass "$1" -keypass "$1"
