#!/usr/bin/env bash
# Stand-in for the cache host's content: builds FOLDER/cache.zip (with the game client stand-in
# from stubs/client.java and placeholder resources) and FOLDER/cache.zip.sha256.
# Serve FOLDER with: python3 -m http.server --bind 127.0.0.1 PORT --directory FOLDER
set -euo pipefail
out=$(mkdir -p "${1:?usage: build-cache.sh FOLDER}" && cd "$1" && pwd)
stubs=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
res=Game/Content/ClientCompatibility/resources
mkdir -p "$work/classes" "$work/tree/Game/Client" "$work/tree/$res"
javac -d "$work/classes" "$stubs/client.java" "$stubs"/client/window/*/*.java
jar cfM "$work/tree/Game/Client/client.jar" -C "$work/classes" .
printf 'placeholder flo.dat\n' > "$work/tree/$res/flo.dat"
printf 'placeholder sprites.cache\n' > "$work/tree/$res/sprites.cache"
printf 'activeProfile=Default\n' > "$work/tree/$res/sia07-desktop.properties"
cd "$work/tree"
for f in Game/Client/client.jar "$res/flo.dat" "$res/sprites.cache" "$res/sia07-desktop.properties"; do
    printf '%s\t%s\t%s\n' "$f" "$(stat -c %s "$f")" "$(sha256sum "$f" | cut -d' ' -f1)"
done > pointblank-cache-files.tsv
rm -f "$out/cache.zip"
jar cfM "$out/cache.zip" pointblank-cache-files.tsv Game
(cd "$out" && sha256sum cache.zip > cache.zip.sha256)
echo "$out/cache.zip"
