#!/usr/bin/env python3
"""Packs the game's resources for ResourceCache: compiles each .lua with luac5.1 to a .luac of the
same base name, then writes the index /data0 and the archive /data1 into the output folder.
/data0: short 0, u8 count, count x {u8 name length, name, u8 archive, short size, int offset}.
Usage: pack.py OUT_DIR SRC_DIR [SRC_DIR ...] (a later folder's file replaces an earlier one's)."""
import os, struct, subprocess, sys, tempfile

out, srcs = sys.argv[1], sys.argv[2:]
entries = {}
with tempfile.TemporaryDirectory() as tmp:
    for src in srcs:
        for name in sorted(os.listdir(src)) if os.path.isdir(src) else []:
            path = os.path.join(src, name)
            if name.endswith(".lua"):
                name = name[:-4] + ".luac"
                subprocess.run(["luac5.1", "-o", os.path.join(tmp, name), path], check=True)
                path = os.path.join(tmp, name)
            with open(path, "rb") as f:
                entries[name] = f.read()
names = sorted(entries)
if len(names) > 255:
    sys.exit("pack.py: more than 255 resources")
index, archive = struct.pack(">hB", 0, len(names)), b""
for name in names:
    data = entries[name]
    if len(data) > 0xFFFF:
        sys.exit("pack.py: %s is larger than 65535 bytes" % name)
    raw = name.encode("ascii")
    index += struct.pack(">B", len(raw)) + raw + struct.pack(">BHi", 1, len(data), len(archive))
    archive += data
os.makedirs(out, exist_ok=True)
for fn, data in (("data0", index), ("data1", archive)):
    with open(os.path.join(out, fn), "wb") as f:
        f.write(data)
