#!/usr/bin/env python3
"""Writes the placeholder data set of 002_torlatro into resources/: the archive /head.bfc and
/1.bfc (layouts as PMFile, PMImageManager, PMFont, PMText, Movie, Script and the map and level
loaders read them) and silent WAVs for the sound effects. Files the code names only by a CRC
value are stored under that value. Run: python3 gendata.py"""
import math, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "resources")

def crc(name):  # PMFile.calcCRC: CRC-16 (0x1021, start 0xFFFF) over each char, high byte first
    c = 0xFFFF
    for ch in name:
        for b in (ord(ch) >> 8, ord(ch) & 0xFF):
            c ^= b << 8
            for _ in range(8):
                c = ((c << 1) ^ 0x1021 if c & 0x8000 else c << 1) & 0xFFFF
    return c - 0x10000 if c & 0x8000 else c

def s16(*v): return struct.pack(">%dh" % len(v), *v)
def s32(*v): return struct.pack(">%di" % len(v), *v)

def png(w, h, pixel):  # RGBA PNG; pixel(x, y) gives (r, g, b, a)
    raw = b"".join(b"\0" + bytes(c for x in range(w) for c in pixel(x, y)) for y in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

def frame(w, h):  # a blank box: transparent inside a grey one-pixel frame
    return png(w, h, lambda x, y: (128, 128, 128, 255) if x in (0, w - 1) or y in (0, h - 1) else (0, 0, 0, 0))

files = {}  # CRC -> bytes

# Image index (PMImageManager.init): counts, 8 shorts per item, then a byte and 2 shorts per
# collection. Collection 0 is a 32x32 box; the slot bars 871-876 (touch areas) use a 400x80 one.
ITEMS, BOX, BAR = 974, crc("placeholder.png"), crc("placeholderBar.png")
files[BOX], files[BAR] = frame(32, 32), frame(400, 80)
index = s16(ITEMS, 2)
for i in range(ITEMS):
    bar = 871 <= i <= 876
    w, h = (400, 80) if bar else (32, 32)
    index += s16(1 if bar else 0, w, h, 0, 0, 0, w // 2, h // 2)
index += b"\0" + s16(BOX, 0) + b"\0" + s16(BAR, 0)
files[4278] = index

files[31687] = s16(*[round(math.cos(math.radians(a)) * 16384) for a in range(360)])  # cosines

# Fonts (PMFont.load): a PNG strip of glyphs, one s16 char code per glyph, one u8 width per glyph.
chars = list(range(32, 127))
for (img, pal, widths, codes), (w, h) in zip(
        [(-17682, 30525, -13740, -31608), (11295, -7732, 23717, 4729), (-32074, 20325, -3572, -17200)],
        [(14, 28), (8, 16), (8, 16)]):
    files[img] = png(w * len(chars), h, lambda x, y: (128, 128, 128, 255)
                     if x // w and 2 <= x % w < w - 2 and h // 4 <= y < h - 3 else (0, 0, 0, 0))
    files[codes], files[widths] = s16(*chars), bytes([w] * len(chars))

# Text (PMText): u8 type 1, u8 scene count, u16 scene offsets (from the end of that table); a
# scene is a u16 count, (u16 length, u16 offset) per string, then the bytes of each string.
def text(locale):
    scenes = []
    for s in range(8):
        strings = [("%s %d-%d" % (locale, s, i)).encode() for i in range(32)]
        body, table = b"", b""
        for t in strings:
            table += struct.pack(">HH", len(t), len(body))
            body += t
        scenes.append(struct.pack(">H", len(strings)) + table + body)
    out, offs = b"", []
    for sc in scenes:
        offs.append(len(out))
        out += sc
    return bytes([1, len(scenes)]) + struct.pack(">%dH" % len(offs), *offs) + out
for crc_, loc in zip([133, -24943, -9097, 3400, 20266, -20736], ["en", "fr", "de", "es", "it", "dk"]):
    files[crc_] = text(loc)

# Movies (Movie.load, GMGMovie.load): length 1 tick, no loop, one item that two one-shot tracks
# (id 0, type 15) set to draw the placeholder image 0 (attribute 0 the image, 6 visible).
MOVIES = [-3224, -28005, 23534,  # GMGBackgroundView.mTopMovies
          -32365, -31880, -30618, -30460, -30079, -30040, -29982, -29877, -29251, -28923, -27815, -27532, -27028, -25938, -25923, -25917, -25163, -24456, -23994, -23765, -23666, -23262, -23025, -22451, -21782, -21534, -21289, -21044, -20993, -20665, -20239, -19668, -19045, -18826, -18650, -17856, -17717, -17119, -16930, -16538, -15364, -15350, -14414, -14103, -13780, -13722, -13608, -12999, -12415, -12064, -11643, -11315, -11127, -11016, -10040, -9715, -8936, -8456, -8288, -7804, -7773, -7234, -7013, -6124, -6025, -5847, -5759, -5596, -5417, -4793, -3730, -3169, -2991, -2886, -2826, -1910, -1531, -702, -280, 36, 110, 627, 726, 1245, 1417, 1475, 1915, 2540, 2675, 2764, 4101, 4690, 5189, 5352, 5428, 5544, 7984, 8236, 8852, 9375, 9576, 9601, 10041, 10670, 11671, 12301, 12645, 12981, 13502, 13728, 14104, 14246, 14583, 14684, 14735, 16246, 16544, 16618, 16978, 17270, 17677, 17735, 18420, 18422, 18429, 18431, 18629, 18792, 20683, 20777, 20870, 21107, 21206, 21238, 21862, 22494, 22857, 22999, 23013, 23506, 24680, 24802, 25269, 25413, 25935, 27060, 28839, 28867, 29238, 29332, 30062, 31807, 31892, 33127]
for m in MOVIES:  # as (short) casts them
    files[(m + 32768) % 65536 - 32768] = s16(1) + b"\0\1" + s16(0, 6, 0xF0, 0, 0, 0xF6, 0, 1)

# Scripts (Script.load): s16 words, word 0 skipped. The cutscene steps and the eleven tutorial
# stone scripts of the game open a dialog with a text of scene 7 and wait for it (opcodes 3 and
# 4); the others end at once.
CUTSCENE_SCRIPTS = [12448, 195, 4322, -17533, -29728, 25345, 21346, -9376, -5373, -15836, -3513, 31301, 18982, 23047]
OTHER_SCRIPTS = [-11793, -7796, -28309, -24312,  # slot selection
                 16191, 3932, 8061, 28570, 32699, 24569, -20970, -16841, 6190, 2063, 14444, 16766,  # level map
                 -16818, -12631, -26273, -30338, -18147, -22212, -9765, -13830, -1639, -5704, -12242, -8115,
                 -3988, -32629, -28502, -24375, 16647, 20774]  # game
STONE_SCRIPTS = [-9937, -5812, -1683, -30326, -26197, -22072, -17943, 18438, 22567, -450, -4577]
for s in CUTSCENE_SCRIPTS:
    files[s] = s16(0, 3, 0, 4, 0)
for i, s in enumerate(STONE_SCRIPTS):
    files[s] = s16(0, 3, i + 1, 4, 0)
for s in OTHER_SCRIPTS:
    files[s] = s16(0)

def tilemap(w, h, tiles=None):  # s16 width, height, then w*h s16 tiles row by row
    return s16(w, h) + s16(*(tiles or [0] * (w * h)))
files[crc("levelSelectBackground.map")] = tilemap(24, 4)
files[crc("levelSelectForground.map")] = tilemap(24, 4)
for w in (1, 2):  # background maps of the worlds the four levels use (GameTileMapping.BG_TILE_MAPS)
    files[crc("world%dBG1.map" % w)] = files[crc("world%dBG2.map" % w)] = tilemap(6, 4)

# Levels (LevelFileLoader): s32 values, positions and lengths in 16.16, times in ms. Header
# (version 1, width, height, theme, layer count 2), the collision and primary tile layers, the
# static and dynamic surface counts, the static surfaces (n vertices, their x,y, n-1 edge
# directions and lengths, the closed flag that the loader takes as slippery; the first and last
# vertex lie beyond the ends), the platforms (a surface, size, group, move type 0/1 linear/2
# circular and start flag with its values, solidity type 0/1 disappearing/2 corrosive with its
# values), the spawn, the checkpoints, the exit, then the counted lists of chests, keys, gold and
# silver coins, health, enemies 1-6, dangers 1-4 (water, jumper, stone, spikes) and tutorials.
# The one layout, on a floor at y 160 from left to right: items, a slippery stretch, the four kinds
# of platform, the six enemies, the four dangers and the exit.
FP = 1 << 16
def surface(x0, x1, y, slippery=0):
    return s32(4, (x0 - 16) * FP, y * FP, x0 * FP, y * FP, x1 * FP, y * FP, (x1 + 16) * FP, y * FP,
               FP, 0, FP, 0, FP, 0, 16 * FP, (x1 - x0) * FP, 16 * FP, slippery)
def points(*xy):
    return s32(len(xy) // 2) + s32(*[v * FP for v in xy])
def level(gold, chests, w=130, h=12):
    out = s32(1, w, h, 0, 2) + s32(*[0] * (2 * w * h))
    floors = [(32, 440, 0), (440, 600, 1), (600, 1500, 0), (1548, 2040, 0)]
    out += s32(len(floors), 4) + b"".join(surface(a, b, 160, s) for a, b, s in floors)
    out += s32(4)
    out += surface(640, 680, 128) + s32(0, 0, 0, 0, 0)                            # static
    out += surface(720, 760, 128) + s32(0, 1, 1, 0, 0, -FP, 32 * FP, 1500, 0)     # moving up and down
    out += surface(800, 840, 128) + s32(0, 2, 0, 0, 1, 2000, 1000, 2000)          # disappearing
    out += surface(880, 920, 128) + s32(0, 3, 0, 0, 2, 3000)                      # corrosive
    out += s32(48 * FP, 144 * FP) + points(400, 144) + s32(1980 * FP, 160 * FP)  # spawn, checkpoint, exit
    out += points(*[v for i in range(chests) for v in (300 + 24 * i, 152)])        # chests: a key for each
    out += points(*[v for i in range(chests) for v in (260 - 8 * i, 152)])
    out += points(*[v for i in range(gold) for v in (150 + 6 * i, 144)])           # gold coins
    out += points(96, 144, 112, 144, 128, 144) + points(220, 144)                 # silver coins, health
    out += s32(1, 1000 * FP, 160 * FP, 1) + s32(1, 1080 * FP, 160 * FP, 1) + s32(1, 1160 * FP, 160 * FP, 1)
    out += s32(1, 1240 * FP, 160 * FP, 1, 96 * FP)                                # robot: direction, range
    out += s32(1, 1320 * FP, 120 * FP, FP, 0, 48 * FP, 1500)                      # bat: direction, length, speed
    out += points(1400, 160)
    out += s32(1, 1500 * FP, 160 * FP, 3, 2)                                      # water 3x2 tiles in the gap
    out += s32(1, 1620 * FP, 160 * FP, -400000, 3000, 1000)                       # jumper: force, delay, first delay
    out += s32(1, 1700 * FP, 112 * FP, 0)                                         # stone, 3 tiles high
    out += s32(1, 1780 * FP, 160 * FP, 2, 0)                                      # spikes, 2 tiles
    return out + s32(1, 0, 500 * FP, 144 * FP)                                    # tutorial stone 0
# Gold coins and chests as many as Defines.mNumGoldCoins and mNumChests count (one chest at least).
for name, gold, chests in (("W01L01.bin", 6, 1), ("W01L03.bin", 9, 5), ("W01L05.bin", 8, 6), ("W02L01.bin", 9, 4)):
    files[crc(name)] = level(gold, chests)

# The archive: /head.bfc lists u16 CRC, s8 cache flag (-1: read from the bin), u24 offset, u8 bin,
# u24 length; identical files share one blob in /1.bfc.
blobs, where = b"", {}
head = struct.pack(">H", len(files))
for c, data in sorted(files.items()):
    if data not in where:
        where[data] = len(blobs)
        blobs += data
    off = where[data]
    head += struct.pack(">hb", c, -1) + off.to_bytes(3, "big") + b"\1" + len(data).to_bytes(3, "big")
os.makedirs(OUT, exist_ok=True)
open(os.path.join(OUT, "head.bfc"), "wb").write(head)
open(os.path.join(OUT, "1.bfc"), "wb").write(blobs)

# Sound effects (PMAudio type 6): short silent 8 kHz mono WAVs under the jar root.
SFX = ["sfxPlayerJump", "sfxPlayerJumpTotem1", "sfxPlayerJumpTotem2", "sfxPlayerJumpTotem3", "sfxLandOnMonster",
       "sfxPlayerLoseHealthMonster", "sfxPlayerLoseLife", "sfxPlayerGainLife", "sfxPlayerGainSilverCoin",
       "sfxPlayerGainGoldCoin", "sfxPlayerGainKey", "sfxPlayerOpenChest", "sfxPlayerGainHealth",
       "sfxPlayerCheckpoint", "sfxPlayerExit1", "sfxPlayerTotemTransition", "sfxEnemyJump", "sfxEnemyShoot",
       "sfxEnemySpikes", "sfxPauseMenuOpen", "sfxPauseMenuClose", "sfxPauseMenuSelectItem",
       "sfxLevelSelectFootsteps", "sfxLevelSelectStartLevel", "sfxPushStartButton", "sfxLevelSelectCannotWalk",
       "sfxCutsceneSkip", "sfxCutsceneChangePicture", "sfxSceneSkip", "sfxWorldChange1", "sfxMainMenuDelete",
       "sfxMainMenuNew", "sfxMainMenuLoad", "sfxDanger2", "sfxDanger3Rumble", "sfxDanger3Hit", "SFX_GMG_Click",
       "SFX_GMG_Swoosh"]
pcm = b"\x80" * 800
wav = (b"RIFF" + struct.pack("<I", 36 + len(pcm)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
       + b"data" + struct.pack("<I", len(pcm)) + pcm)
for name in SFX:
    open(os.path.join(OUT, name + ".wav"), "wb").write(wav)
