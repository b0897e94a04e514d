#!/bin/bash
# The start part's classes that need the App compile chain (App, BaseActivity, CameraInfo ...):
# they can only come into the build together with it. Run from the repository root to bring them
# into src/ once the rest of the chain compiles.
set -e
cp -r held/start/src/. src/
f=src/main/java/com/zennetra/picamera/utils/DeviceUtils.java
grep -q 'isHiddenDevice' "$f" || python3 - "$f" <<'PY'
import sys
p = sys.argv[1]
s = open(p).read().rstrip()
s = s[:-1].rstrip() + '\n' + open('held/start/patches/DeviceUtils-camera.txt').read()
open(p, 'w').write(s)
PY
