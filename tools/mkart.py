#!/usr/bin/env python3
"""Writes the placeholder art, maps and music into src/main/res (run from the repository root).
One atlas, Menu.png + Menu.xmod, holds every sprite frame (plain colour blocks; frames 18-27 are
the HUD digits, 29 the blank); each .xani names it, as SpriteSet reads it (see xani below). The .xmod
layout: `byte 0; u8 len + PNG name; short n; n x {short sx, sy, w, h}`."""
import struct, zlib

OUT = "src/main/res/"

def png(name, w, h, pix):  # pix(x, y) -> 0xAARRGGBB
    raw = b"".join(b"\0" + b"".join(struct.pack(">I", (p << 8 | p >> 24) & 0xFFFFFFFF)
                                      for p in (pix(x, y) for x in range(w))) for y in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    open(OUT + name, "wb").write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                                 + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

def solid(c):
    return lambda x, y: 0xFF000000 | c

# Atlas frames: (w, h, pixel function). Digits are 3x5 glyphs drawn at scale 2.
GLYPHS = ["111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
          "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"]
def digit(d):
    return lambda x, y: 0xFFFFFFFF if GLYPHS[d][y // 2 * 3 + x // 2] == "1" else 0
F = {}
frames = []
def frame(key, w, h, pix):
    F[key] = len(frames)
    frames.append((w, h, pix))
for key, w, h, c in [("mark", 8, 8, 0x808080), ("mark2", 8, 8, 0xFFCC00), ("arrow", 6, 6, 0xFFCC00),
                     ("corner", 6, 6, 0x4CD3F5), ("edgeh", 8, 2, 0x4CD3F5), ("edgev", 2, 8, 0x4CD3F5),
                     ("title", 60, 4, 0x336699), ("icon", 8, 8, 0x4CD3F5), ("node", 12, 12, 0x40C040),
                     ("node2", 12, 12, 0x606060), ("crossh", 16, 2, 0xFF2020), ("crossv", 2, 16, 0xFF2020),
                     ("crossh2", 16, 2, 0xFFFF00), ("crossv2", 2, 16, 0xFFFF00), ("player", 16, 24, 0x3060FF),
                     ("player2", 16, 24, 0xFF4040), ("monster", 12, 20, 0x808000), ("monster2", 12, 20, 0xC0C040)]:
    frame(key, w, h, solid(c))
for d in range(10):
    frame("d%d" % d, 6, 10, digit(d))
frame("tank", 40, 20, solid(0x305030))
frame("blank", 6, 10, lambda x, y: 0)
for key, w, h, c in [("tank2", 40, 20, 0x60A060), ("bld0", 40, 40, 0xA0A0A0), ("bld1", 40, 40, 0x909090),
                     ("bld2", 40, 40, 0x707070), ("bld3", 40, 40, 0x505050), ("ruin", 40, 12, 0x404040),
                     ("bullet", 4, 4, 0xFFFF40), ("rocket", 6, 6, 0xFF8000), ("boom", 24, 24, 0xFF8000),
                     ("boom2", 12, 12, 0xFFC000), ("smoke", 8, 8, 0x909090), ("drone", 32, 12, 0x505060),
                     ("drone2", 32, 12, 0xA0A0C0), ("cloud", 40, 16, 0xE0E0E0), ("ground", 240, 24, 0x1E4620),
                     ("intro", 120, 60, 0x3060FF), ("intro2", 140, 70, 0x4CD3F5), ("head0", 32, 32, 0x3060FF),
                     ("head1", 32, 32, 0x808000)] + [("item%d" % i, 12, 12, 0x204080 + i * 0x0C0800) for i in range(14)]:
    frame(key, w, h, solid(c))
assert F["d0"] == 18 and F["blank"] == 29

# Pack the frames into rows of a 256-pixel-wide atlas.
x = y = rowh = 0
regions = []
for w, h, pix in frames:
    if x + w > 256:
        x, y, rowh = 0, y + rowh, 0
    regions.append((x, y, w, h))
    x, rowh = x + w, max(rowh, h)
AH = y + rowh
def atlas(px, py):
    for (sx, sy, w, h), (_, _, pix) in zip(regions, frames):
        if sx <= px < sx + w and sy <= py < sy + h:
            return pix(px - sx, py - sy)
    return 0
png("Menu.png", 256, AH, atlas)
open(OUT + "Menu.xmod", "wb").write(b"\0" + bytes([8]) + b"Menu.png" + struct.pack(">h", len(regions))
                                    + b"".join(struct.pack(">hhhh", *r) for r in regions))

def part(key, dx=None, dy=None):  # centred on the origin unless offsets are given
    w, h, _ = frames[F[key]]
    return (F[key], -w // 2 if dx is None else dx, -h // 2 if dy is None else dy)

def rect(x, y, w, h):  # all frames; x, y, w, h as 16-bit fields
    return struct.pack(">qQ", -1, (x & 0xFFFF) << 48 | (y & 0xFFFF) << 32 | (w & 0xFFFF) << 16 | h & 0xFFFF)

def xani(name, cells):
    """cells: list of (groups, rectA, rectB, ticks); groups: list of frames, each a list of parts."""
    groups, body = [], b""
    for frs, ra, rb, ticks in cells:
        idx = []
        for g in frs:
            if g not in groups:
                groups.append(g)
            idx.append(groups.index(g))
        for r in (ra, rb):
            body += bytes([1]) + rect(*r) if r else b"\0"
        body += struct.pack(">h", len(idx)) + b"".join(struct.pack(">hb", i, ticks) for i in idx)
    out = b"\0" + bytes([9]) + b"Menu.xmod" + struct.pack(">h", len(groups))
    for g in groups:
        out += struct.pack(">h", len(g)) + b"".join(struct.pack(">hhh", *p) for p in g)
    open(OUT + name, "wb").write(out + struct.pack(">h", len(cells)) + body)

def actor(name, count, key, box=None, special={}):
    """count cells of 4 frames (1 tick each), rect A = rect B = box; special: cell -> other frame key.
    Parts stand on the bottom of the box (centred when there is no box)."""
    cells = []
    for c in range(count):
        k = special.get(c, key)
        p = part(k, -frames[F[k]][0] // 2, box[1] + box[3] - frames[F[k]][1]) if box else part(k)
        frs = [[p], [(p[0], p[1], p[2] - 1)], [p], [(p[0], p[1], p[2] - 1)]]
        cells.append((frs, box, box, 1))
    xani(name, cells)

one = lambda parts: ([parts], None, None, 1)
menu = [one([part("mark", 0, 4)]), one([part("mark2", 0, 4)]), one([part("arrow")]), one([part("arrow")])]
menu += [one([part("corner", dx, dy)]) for dx, dy in ((0, 0), (-6, 0), (0, -6), (-6, -6))]
menu += [one([part("edgeh", 0, 0)]), one([part("edgeh", 0, -2)]), one([part("edgev", 0, 0)]), one([part("edgev", -2, 0)])]
menu += [one([part("title")]), one([part("icon", 0, 0)])] + [one([part("icon", 0, -8)])] * 5
menu += [one([part("item%d" % (i % 14), 0, 0)]) for i in range(17)]
menu += [one([part("corner", dx, dy)]) for dx, dy in ((0, 0), (-6, 0), (0, -6), (-6, -6))]
cross = lambda s: [part("crossh" + s), part("crossv" + s)]
menu += [one([part("node")]), one([part("node2")]), one(cross("2"))] + [one([part("icon", 0, 0)])] * 5
xani("Menu.xani", menu)  # 48 cells: 0-1 menu bars, 2-12 shop/result frame, 14-35 icons, 36-39 corners, 40-42 map
xani("Focus.xani", [([cross("" if c < 7 else "2")], (-8, -8, 16, 16), None, 1) for c in range(15)])
xani("Cloud.xani", [one([part("cloud")])] * 6 + [one([part("ground", -120, 296)])])
xani("Intro.xani", [([[part("intro")], [part("intro2")]] * 4, None, None, 3)])
xani("Head.xani", [one([part("head0", 4, -36)]), one([part("head1", 4, -36)])])
actor("Player.xani", 26, "player", (-8, -24, 16, 24), {23: "player2", 24: "player2", 25: "player2"})
actor("Monster.xani", 43, "monster", (-6, -20, 12, 20), dict([(c, "monster2") for c in list(range(12, 16)) + list(range(24, 34))]
                                                            + [(c, "boom2") for c in range(16, 20)]))
actor("Building.xani", 13, "bld0", (-20, -40, 40, 40), {1: "bld1", 2: "bld2", 3: "bld3", 5: "bld1", 6: "bld2", 7: "bld3",
                                                          9: "bld1", 10: "bld2", 11: "boom", 12: "ruin"})
actor("Armour.xani", 19, "tank", (-20, -20, 40, 20), dict([(c, "tank2") for c in range(6, 12)] + [(c, "boom") for c in range(12, 15)]))
actor("Drone.xani", 18, "drone", (-16, -6, 32, 12), dict([(c, "drone2") for c in range(9, 15)] + [(c, "boom") for c in range(15, 18)]))
actor("Projectile.xani", 24, "bullet", None, dict((c, "rocket") for c in range(18, 24)))
xani("Explosion.xani", [([[part("boom" if c < 5 or c == 14 else "boom2")]] * 4,
                          (-12, -12, 24, 24) if c < 5 or c == 14 else (-6, -6, 12, 12), None, 1) for c in range(15)])
actor("Effect.xani", 9, "smoke")

png("Tiles.png", 64, 16, lambda x, y: 0xFF000000 | [0x2E6B30, 0xB09050, 0x505050, 0x703020][x // 16])
png("BackGround.png", 240, 320, solid(0x102030))
png("Title.png", 240, 320, lambda x, y: 0xFF000000 | (0x336699 if 100 <= y < 160 else 0x102030))
png("Logo.png", 120, 120, solid(0xFFCC00))

def tilemap(name, down, across, tile):
    data = struct.pack(">bhhhh", 1, 16, 16, down, across) + bytes([9]) + b"Tiles.png"
    data += b"".join(struct.pack(">h", tile(c, r)) for r in range(down) for c in range(across))
    open(OUT + name, "wb").write(data + b"\0")
tilemap("level1.map", 20, 15, lambda c, r: 3 if r == 3 and 4 <= c <= 10 else 2 if c == 7 else 0)
tilemap("level2.map", 40, 15, lambda c, r: 2 if 5 <= c <= 9 else 3 if r % 8 == 0 else 1)

def midi(name, program, notes):
    ev = bytes([0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0, 0xC0, program])
    for n in notes:
        ev += bytes([0, 0x90, n, 80, 0x60, 0x80, n, 0])
    ev += bytes([0, 0xFF, 0x2F, 0])
    open(OUT + name, "wb").write(b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(ev)) + ev)
midi("menu.mid", 0, [60, 64, 67, 72, 67, 64, 60, 55, 57, 60, 64, 62, 60, 59, 60, 60])
midi("level.mid", 30, [48, 48, 55, 48, 51, 50, 48, 46, 48, 48, 55, 58, 60, 58, 55, 51])
