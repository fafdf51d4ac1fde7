#!/usr/bin/env bash
# Installs Debian's aapt and the Android framework resources that scripts/prepare-android.sh needs.
# Run as root before `mvn test` on a fresh machine (idempotent, quick when already installed).
set -euo pipefail
if command -v aapt >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq aapt android-framework-res >/dev/null
