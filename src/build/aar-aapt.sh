#!/usr/bin/env bash
# Maven has no AAR support: unpack every AAR that maven-dependency-plugin listed, put its classes
# into the class output folder, and run Debian's aapt (v1) over the app's res plus every AAR's res,
# generating R.java for the app package and for each AAR package (--extra-packages) and the
# packaged resources (.ap_) that Robolectric loads in binary-resources mode.
# Usage: aar-aapt.sh AAR_LIST_FILE AAR_WORK_DIR CLASSES_DIR GEN_DIR APK_OUT MANIFEST RES_DIR ASSETS_DIR FRAMEWORK_RES_APK
set -euo pipefail
aar_list=$1 work=$2 classes=$3 gen=$4 apk=$5 manifest=$6 res=$7 assets=$8 framework=$9

rm -rf "$work" "$gen"
mkdir -p "$work" "$classes" "$gen" "$(dirname "$apk")"
res_args=(-S "$res")
packages=()
shopt -s nullglob
aars=()
IFS=: read -r -a aars < "$aar_list" || true   # build-classpath writes one line, entries joined by ':'
for aar in "${aars[@]}"; do
  dir="$work/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -qo "$jar" -d "$classes"
  done
  if [[ -d $dir/res ]]; then
    res_args+=(-S "$dir/res")
    # aapt v1 rejects aapt2's short form <id name="x"/>: rewrite it to <item type="id" name="x"/>
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
  fi
  # an R class is only needed for AARs with symbols (non-empty R.txt; no R.txt but res/ in old AARs)
  if [[ -s $dir/R.txt || ( ! -e $dir/R.txt && -d $dir/res ) ]]; then
    packages+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
asset_args=()
if [[ -d $assets ]]; then asset_args=(-A "$assets"); fi

aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${res_args[@]}" "${asset_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$apk"
