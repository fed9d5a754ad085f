#!/bin/bash
# Starts the backend stand-in and the app under Robolectric, then reads the person's commands from standard input
# (see stubs/host/host/PhoneHost.java): tap ID|TEXT [X Y], type ID TEXT, enter, swipe ID|TEXT, scroll ID [PIXELS], back,
# set DATE|TIME, allow, deny, pick FILE, camera PICTURE, notification [ACTION], agent TEXT, relaunch, network on|off,
# drawer, push JSON, shot FILE, show, quit.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt > /dev/null < /dev/null
# java.io is opened to Robolectric for the phone's file descriptors (a picked picture is read through one).
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:target/testlibs:$(cat target/cp.txt)" org.junit.runner.JUnitCore host.PhoneHost
