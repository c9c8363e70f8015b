#!/bin/sh
# PBX core program stand-in (the host's /ysbin/syscore and /ysdisk/ysapps/pbxcenter/bin/pbxcore
# are not rebuilt here): prints how it was called, and appends that line to the file that
# PBX_STUB_LOG names, so that a run shows what ran.
line="$0 $*"
echo "$line"
if [ -n "$PBX_STUB_LOG" ]; then
    echo "$line" >> "$PBX_STUB_LOG"
fi
