#!/bin/bash
# Puts Debian's HEALPix, SAVOT and kxml2 jars (apt-get install libhealpix-java libcds-savot-java libkxml2-java)
# into the local Maven repository, where the pom finds them.
set -e
for jar in healpix:3.60 cds-savot:4.0.0 kxml2:2.3.0; do
	id=${jar%%:*}; version=${jar##*:}
	mvn -q install:install-file -Dfile=/usr/share/java/$id-$version.jar -DgroupId=debian -DartifactId=$id \
		-Dversion=$version -Dpackaging=jar
done
