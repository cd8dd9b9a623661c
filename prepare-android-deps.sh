#!/usr/bin/env bash
# Makes the project's Android library (AAR) dependencies usable by plain Maven.
# Run it before `mvn ...`, and again after changing dependencies in pom.xml.
#
#  1. POMs of Android libraries in the local repository are normalised in place:
#       <type>aar</type> lines are dropped, exact version ranges [x] / [x,x] become x.
#     Maven then resolves the whole tree as ordinary jars, and the versions
#     pinned in pom.xml's <dependencyManagement> win over the transitive pins.
#  2. For every node of `mvn dependency:tree` whose POM says <packaging>aar</packaging>
#     and that has no jar yet, the .aar is downloaded and its classes.jar (merged with
#     any libs/*.jar) is stored in the local repository as <artifactId>-<version>.jar,
#     marked as locally installed. KMP roots such as androidx.compose.runtime:runtime
#     have an .aar without classes: they get an empty jar (the -android artifact holds
#     the classes). A node whose .aar does not exist is left to Maven as a plain jar.
#
# Uses the local repository of MAVEN_REPO_LOCAL, else ~/.m2/repository
# (pass the same -Dmaven.repo.local to later mvn runs if you set it).
set -euo pipefail
cd "$(dirname "$0")"
REPO="${MAVEN_REPO_LOCAL:-$HOME/.m2/repository}"
MVN=(mvn -B -Dmaven.repo.local="$REPO")
DEP=org.apache.maven.plugins:maven-dependency-plugin:3.8.1
W=target/prepare
mkdir -p "$W" "$REPO"

# Prints the POMs it changed.
normalise_poms() {
  { grep -rlE --include='*.pom' '<type>aar</type>|<version>\[([^],]+)(,\1)?\]</version>' "$REPO" || true; } |
  while read -r pom; do
    grep -qE 'published-with-gradle-metadata|<packaging>aar</packaging>|<type>aar</type>' "$pom" || continue
    sed -i -E -e '/<type>aar<\/type>/d' \
              -e 's#<version>\[([^],]+)(,\1)?\]</version>#<version>\1</version>#g' "$pom"
    echo "$pom"
  done
}

# 1. resolve the tree until every POM in it is normalised
ok=0
for round in 1 2 3 4 5 6 7 8; do
  if "${MVN[@]}" "$DEP:tree" -DoutputFile="$PWD/$W/tree.txt" > "$W/tree.log" 2>&1; then ok=1; else ok=0; fi
  changed=$(normalise_poms | wc -l)
  echo "prepare: round $round: tree $([ $ok = 1 ] && echo ok || echo failed), $changed POMs normalised"
  if [ $ok = 1 ] && [ "$changed" = 0 ]; then break; fi
done
if [ $ok != 1 ]; then grep -E 'ERROR' "$W/tree.log" | head -20; exit 1; fi

# 2. AAR nodes that have no jar yet
: > "$W/aars.txt"
sed -E 's/^[| +\\-]*//' "$W/tree.txt" | awk -F: 'NF>=5 && $3=="jar" {print $1":"$2":"$(NF-1)}' | sort -u |
while IFS=: read -r g a v; do
  d="$REPO/${g//.//}/$a/$v"
  if [ ! -f "$d/$a-$v.jar" ] && grep -q '<packaging>aar</packaging>' "$d/$a-$v.pom" 2>/dev/null; then
    echo "$g:$a:$v" >> "$W/aars.txt"
  fi
done
echo "prepare: $(wc -l < "$W/aars.txt") AARs to convert"

fetch_aars() { # downloads the .aar of every line of $W/aars.txt in one Maven run
  { echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
    echo '<groupId>local.prepare</groupId><artifactId>fetch-aars</artifactId><version>1</version><packaging>pom</packaging><dependencies>'
    while IFS=: read -r g a v; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
      echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < "$W/aars.txt"
    echo '</dependencies></project>'; } > "$W/fetch-aars.xml"
  "${MVN[@]}" -f "$W/fetch-aars.xml" "$DEP:resolve" > "$W/fetch.log" 2>&1
}
if [ -s "$W/aars.txt" ] && ! fetch_aars; then
  # some "aar" POMs publish no .aar: drop the ones Maven could not find and try again
  grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:aar:[A-Za-z0-9_.+-]+' "$W/fetch.log" |
    awk -F: '{print $1":"$2":"$4}' | sort -u > "$W/missing.txt"
  echo "prepare: no .aar published, left as jars: $(tr '\n' ' ' < "$W/missing.txt")"
  grep -vxF -f "$W/missing.txt" "$W/aars.txt" > "$W/aars2.txt" || true
  mv "$W/aars2.txt" "$W/aars.txt"
  if [ -s "$W/aars.txt" ] && ! fetch_aars; then grep ERROR "$W/fetch.log" | head; exit 1; fi
fi

# 3. classes.jar of each AAR -> <artifactId>-<version>.jar beside it (an empty jar if none)
while IFS=: read -r g a v; do
  d="$REPO/${g//.//}/$a/$v"
  rm -rf "$W/x" && mkdir -p "$W/x/classes"
  unzip -q -o "$d/$a-$v.aar" 'classes.jar' 'libs/*.jar' -d "$W/x" 2> /dev/null || true
  if [ -f "$W/x/classes.jar" ] && [ ! -d "$W/x/libs" ]; then
    mv "$W/x/classes.jar" "$d/$a-$v.jar.part"
  else # classes.jar plus libs/*.jar merged; or an empty jar (KMP root: its .aar holds only a manifest)
    for j in "$W"/x/classes.jar "$W"/x/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -x 'META-INF/MANIFEST.MF' -d "$W/x/classes" 2> /dev/null || true; fi
    done
    jar --create --file "$d/$a-$v.jar.part" -C "$W/x/classes" .
  fi
  mv "$d/$a-$v.jar.part" "$d/$a-$v.jar"
  echo "$a-$v.jar>=" >> "$d/_remote.repositories"
done < "$W/aars.txt"

# 4. check: everything resolves now; warn where Maven's nearest-wins picked a lower
#    version than some library asked for (pin those in <dependencyManagement>)
"${MVN[@]}" "$DEP:resolve" > "$W/resolve.log" 2>&1 || { grep ERROR "$W/resolve.log" | head -20; exit 1; }
"${MVN[@]}" "$DEP:tree" -Dverbose -DoutputFile="$PWD/$W/tree-verbose.txt" > "$W/tree-verbose.log" 2>&1 || true
grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[^:]+:[a-z]+ - omitted for conflict with [^)]+' "$W/tree-verbose.txt" 2>/dev/null |
  awk -F'[: ]' '{print $1":"$2, $4, $NF}' | sort -k1,1 -k2,2V |
  awk '{want[$1]=$2; got[$1]=$3} END {for (ga in want) print ga, want[ga], got[ga]}' | sort |
  while read -r ga wanted got; do
    if [ "$(printf '%s\n%s\n' "$wanted" "$got" | sort -V | tail -1)" != "$got" ]; then
      echo "prepare: WARNING $ga resolved to $got but a dependency asks for $wanted: pin it in <dependencyManagement>"
    fi
  done
echo "prepare: done"
