#!/usr/bin/env bash
# Maven runs this at generate-sources: it unpacks the AARs that copy-dependencies put under
# target/aars (classes into target/classes, test AARs into target/test-classes), compiles their
# resources and the app's with Debian's aapt2, links them into target/app.ap_ and writes the R
# classes. The committed androidx/cardview/R.java keeps its ids through --stable-ids.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/flat $t/generated-sources/r
mkdir -p $t/aar $t/flat $t/classes $t/test-classes $t/generated-sources/r
links=()
packages=()
for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  for aar in $t/aars/$kind/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ $kind = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      aapt2 compile --dir "$dir/res" -o $t/flat/$name.zip
      links+=(-R $t/flat/$name.zip)
      package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ "$package" = androidx.cardview ] || packages+=("$package")
    fi
  done
done
aapt2 compile --dir src/main/res -o $t/flat/app.zip

# One line per non-styleable field of the committed R.java; style names take their dots back.
awk '/static final class/ { type = $5 }
     type != "styleable" && /static final int / {
       name = $5; if (type == "style") gsub(/_/, ".", name)
       sub(/;/, "", $7); printf "ru.norveria.radio:%s/%s = 0x%08x\n", type, name, $7 }' \
  src/main/java/androidx/cardview/R.java > $t/stable-ids.txt

aapt2 link -o $t/app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml "${links[@]}" -R $t/flat/app.zip --auto-add-overlay \
  --java $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --stable-ids $t/stable-ids.txt
