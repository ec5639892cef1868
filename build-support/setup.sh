#!/usr/bin/env bash
# Prepares what the Maven build needs and Maven itself can't fetch in usable form:
#  - Debian's aapt and the API 29 framework-res.apk it links against;
#  - every AAR of build-support/aars.txt: its classes.jar goes into a local Maven
#    repository (build/aar-repo, as a jar of the same coordinates) and its res/ and
#    manifest into build/aar/<group>:<artifact>, where build-support/aapt.sh finds them;
#  - the kotlin-android-extensions compiler plugin relocated for the unshaded compiler
#    (build/kae.jar), which the kotlinx.android.synthetic imports need.
# It is idempotent: a second run does only what is missing.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"

if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y aapt android-framework-res >/dev/null 2>&1 \
        || { apt-get update >/dev/null && apt-get install -y aapt android-framework-res >/dev/null; }
fi

mkdir -p build
if [ ! -f build/aar.done ] || [ build-support/aars.txt -nt build/aar.done ]; then
    rm -rf build/aar build/aar-repo build/aar-fetch
    mkdir -p build/aar build/aar-repo build/aar-fetch
    # One Maven run fetches every AAR (no transitive ones: the list is the whole closure).
    {
        echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        echo '<groupId>local</groupId><artifactId>aar-fetch</artifactId><version>1</version><dependencies>'
        grep -v '^#' build-support/aars.txt | while IFS=: read -r g a v; do
            [ -n "$g" ] && echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        done
        echo '</dependencies></project>'
    } > build/aar-fetch/pom.xml
    mvn -q -B -f build/aar-fetch/pom.xml dependency:copy-dependencies \
        -Dmdep.useRepositoryLayout=true -DoutputDirectory="$root/build/aar-fetch/files"
    grep -v '^#' build-support/aars.txt | while IFS=: read -r g a v; do
        [ -n "$g" ] || continue
        gp=${g//.//}
        out=build/aar/$g:$a
        mkdir -p "$out"
        unzip -q -o "build/aar-fetch/files/$gp/$a/$v/$a-$v.aar" -d "$out"
        dir=build/aar-repo/$gp/$a/$v
        mkdir -p "$dir"
        if [ -f "$out/classes.jar" ]; then
            cp "$out/classes.jar" "$dir/$a-$v.jar"
        else
            (cd "$out" && mkdir -p empty && jar cf "$root/$dir/$a-$v.jar" -C empty .)
        fi
        printf '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version></project>\n' \
            "$g" "$a" "$v" > "$dir/$a-$v.pom"
    done
    touch build/aar.done
fi

if [ ! -f build/kae.jar ]; then
    mvn -q -B -f build-support/kae/pom.xml package
    cp build-support/kae/target/kae-relocated.jar build/kae.jar
fi
