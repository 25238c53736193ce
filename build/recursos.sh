#!/bin/bash
# Unpacks the AARs copied by Maven (target/aars): their classes go to target/classes,
# their res/ to aapt, which makes R (the app's and each library's package) and the
# resource APK that Robolectric reads (target/recursos.apk).
set -e
alvo="$1"; framework="$2"; raiz="$(cd "$(dirname "$0")/.." && pwd)"
rm -rf "$alvo/aar" "$alvo/generated-sources/r"
mkdir -p "$alvo/aar" "$alvo/classes" "$alvo/generated-sources/r"
res=(); pacotes=()
for aar in "$alvo"/aars/*.aar; do
    nome="$(basename "$aar" .aar)"; dir="$alvo/aar/$nome"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -x "META-INF/*" -d "$alvo/classes" 2>/dev/null || [ $? = 11 ]; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extras="$(IFS=:; echo "${pacotes[*]}")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$raiz/src/main/AndroidManifest.xml" -S "$raiz/src/main/res" "${res[@]}" \
    -I "$framework" --extra-packages "$extras" \
    -J "$alvo/generated-sources/r" -F "$alvo/recursos.apk"
# The app keeps its own Manifest class (src/main/java/.../Manifest.java).
rm -f "$alvo/generated-sources/r/br/com/bratevan/xxcabas/Manifest.java"
