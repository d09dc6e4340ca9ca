#!/usr/bin/env python3
"""Writes the placeholder data set of 001_dk into resources/: the archive /head.bfc and /0.bfc
(GameConstants.PMFile_*; layouts as the loaders in SimData, SimWorld, Main, TileMap and
AnimationManager read them), and the strings chunks /text_<code>_0.bin that SDKUtils reads as
plain resources. Symbol values are stored as their index in the code's lookup tables, which are
read from the Java sources. Run: python3 gendata.py"""
import os, re, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "resources")
SRC = os.path.join(HERE, "java", "dk", "torlatro", "skeleton")

def crc(name):  # GameConstants.PMFile_calcCRC: CRC-16 (0x1021, start 0xFFFF), high byte first
    c = 0xFFFF
    for ch in name:
        for b in (ord(ch) >> 8, ord(ch) & 0xFF):
            c ^= b << 8
            for _ in range(8):
                c = ((c << 1) ^ 0x1021 if c & 0x8000 else c << 1) & 0xFFFF
    return c

def table(java, name):  # a short[] lookup table of the code; a value is stored as its index
    body = re.search(name + r"\s*=\s*\{(.*?)\}", open(os.path.join(SRC, java)).read(), re.S).group(1)
    values = [int(v) for v in re.findall(r"-?\d+", body)]
    return lambda v: values.index(v)

SIMSDATA = table("GameConstants.java", "SIMSDATA_SYMBOL_LOOKUPS")
SIMSUI = table("ArrayHandler.java", "SIMSUI_SYMBOL_LOOKUPS")
HOUSES = table("Cursor.java", "HOUSES_SYMBOL_LOOKUPS")
IDI = table("GlobalConstants.java", "IDI_OBJECTLOOKUP_IDS")
# AnimationManager's SIMSWORLD table is the identity: a simsworld.bin value is stored as itself.

def b(*v): return struct.pack(">%db" % len(v), *v)
def s16(*v): return struct.pack(">%dh" % len(v), *v)
def u16(*v): return struct.pack(">%dH" % len(v), *v)
def s32(*v): return struct.pack(">%di" % len(v), *v)
def utf(s): return u16(len(s.encode())) + s.encode()

def png(w, h, grey):  # indexed PNG (colour type 3, 8 bits): 0 grey, 1 transparent
    raw = b"".join(b"\0" + bytes(0 if grey(x, y) else 1 for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", bytes([128, 128, 128, 0, 0, 0])) + chunk(b"tRNS", bytes([255, 0]))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

files = {}  # name -> bytes, all in the archive

# Images (Intro.ResourceConstants_RESOURCE_FILENAMES_LIST 0-75): one 128x128 sheet of 16x16 cells,
# each a thin grey frame; every name shares the sheet.
names = re.search(r"RESOURCE_FILENAMES_LIST\s*=\s*\{(.*?)\}", open(os.path.join(SRC, "Intro.java")).read(), re.S)
names = re.findall(r'"([^"]+)"', names.group(1))
sheet = png(128, 128, lambda x, y: x % 16 in (0, 15) or y % 16 in (0, 15))
for n in names[:76]:
    files[n] = sheet

# image.bin: one sub-image, the top-left cell of image slot 35 (resource 75, loaded at start).
files["image.bin"] = u16(1) + bytes([35]) + u16(0, 0, 16, 16)

# animdata.bin: anims 0-789; each frame draws sub-image 0 at the anchor, with one fire point and
# one collision box unless the code needs more (frame counts, fire points and boxes it reads).
FRAMES = {299: 6, 300: 3, 302: 6, 361: 10, 693: 3, 710: 2, 711: 2, 766: 13, 767: 13, 770: 2, 499: 5, 601: 5}
FRAMES.update({a: 8 for a in range(685, 693)})
FRAMES.update({a: 3 for a in (712, 713, 714)})
FRAMES.update({a: 7 for a in (734, 735, 736, 743, 744, 745)})
FRAMES.update({a: 4 for a in (704, 705, 706, 707, 771, 773)})  # one frame per hair style
FIRE = {301: 12, 303: 6, 708: 5, 361: 3}
FRAMES.update({a: 2 for a in (337, 338, 339, 340)})  # music: the lane buttons, idle and lit
# Anim 372 is the sims' body (anim set 0, below): its fire point 0, where the hair and the gem go and
# the cursor points (MapObject.getHotSpot), is the head, 12 pixels up, so a sim in bed is told apart.
HEAD = {372: (0, -12)}
anims = u16(790)
for a in range(790):
    frame = (u16(100) + bytes([1]) + u16(0) + s16(0, 0) + bytes([0])
             + bytes([FIRE.get(a, 1)]) + s16(*HEAD.get(a, (0, 0))) + s16(0, 0) * (FIRE.get(a, 1) - 1)
             + bytes([2 if a == 700 else 1]) + (s16(0, 0) + u16(16, 16)) * (2 if a == 700 else 1))
    anims += bytes([FRAMES.get(a, 1)]) + frame * FRAMES.get(a, 1)
files["animdata.bin"] = anims

# color.bin: 74 colours; 0 black, 1 white, 48 the background, the rest light grey.
colors = [0x000000, 0xFFFFFF] + [0xC0C0C0] * 72
colors[48] = 0x606060
files["color.bin"] = bytes([len(colors)]) + s32(*colors)

# simsui.bin: 29 panels, then the images of SIMSUI entries 0-47, all loaded at start (mask 1).
# Panels (element type, value; Debug.UserInterface_drawUIElement): 1 the message box and 2 the text
# screen, titled by placeholder -13; 3 the goals list; 20 and 21 the persona and trait lists of
# create-a-sim. The others are empty.
panels = [[]] * 29
panels[1] = [(4, -13), (16, 0)]
panels[2] = [(1, -13), (28, 0)]
panels[3] = [(1, 348), (11, -14), (11, -15), (27, 2)]
panels[20] = [(1, -13), (27, 0), (30, 0)]
panels[21] = [(1, -13), (27, 1), (31, 0)]
# Build mode, shop and items: 12 the inventory (list 5); 22 the buy/sell prompt (object, action,
# price); 25 the shop (name, buy and sell price, held, amount, deal, list 9); 26 the furniture
# catalogue (price, list 10); 28 an item received.
panels[12] = [(1, 799), (27, 5)]
panels[22] = [(4, -14), (11, -15), (11, -16)]
panels[25] = [(1, -14), (11, -15), (11, -16), (11, -17), (11, -18), (11, -19), (27, 9)]
panels[26] = [(1, -14), (27, 10)]
panels[28] = [(4, -13), (38, 0)]
ui = bytes([len(panels)])
for p in panels:
    ui += bytes([len(p)]) + b"".join(b(t) + s16(SIMSUI(v)) for t, v in p)
files["simsui.bin"] = ui + bytes([48]) + b"".join(s16(i) + s32(1) for i in range(48))

# simsworld.bin: 165 object types (0 and 1 sims, flag 4: they block no tile; the rest furniture;
# 10 has parent 9), each with
# string 0, anim 0, one anim set and one interest point beside it; 1 anim set, 3 appearances,
# 35 tile arrays, 60 items, no recipes. The beds 2 (the player's) and 3 (the housemate's) have
# parent 4 (StateInGame.putSimInBed) and the action sleep; type 13 has the action eat.
PARENT = {10: 9, 2: 4, 3: 4}
ACTIONS = {2: [128], 3: [128], 13: [57]}
# Build mode, shop and items: 8 a build point and 14 a floor slot (flag 4; a slot is data only, no
# object); 11 and 12 furniture for sale (flag 2, every rotation); 47 a computer with the furniture
# catalogue; 56 a stove (parent 18) to cook at; 41 a garden stump (parent 15) to plant in and 42
# its ground plant (0x10000) from seed 30, to tend and harvest; 115 the shop (on the town map). The
# effects 5 and 6 (the money shown on a purchase) take no room (0x40000: no footprint).
FLAGS = {5: 0x2000 | 0x40000, 6: 0x2000 | 0x40000, 8: 0x2000 | 4, 14: 4, 11: 0x2000 | 2 | 0xF00, 12: 0x2000 | 2 | 0xF00, 47: 0x2000 | 1 | 256,
         56: 0x2000 | 1 | 256, 41: 0x2000 | 1 | 256, 42: 0x2000 | 1 | 256 | 0x10000, 115: 0x2000 | 1 | 256}
PARENT.update({56: 18, 41: 15, 42: 15})
ACTIONS.update({47: [107], 56: [133], 41: [119], 42: [109, 110], 115: [106]})
PRICES = {11: (300, 150), 12: (1000, 500)}  # buy, sell; no other type is for sale
# The workplaces 116-119 of careers 0-3: job search 146, work 183 and quitting 148; the district
# markers 111-114 of the town map: going there (184). Sims block no tile (0x40000); object 122 (in
# each district) is where sims walk to (0x1000).
ACTIONS.update({t: [146, 183, 148] for t in (116, 117, 118, 119)})
FLAGS.update({t: 0x2000 | 256 | 0x200000 for t in (116, 117, 118, 119)})  # any number of sims at once (0x200000)
ACTIONS.update({t: [184] for t in (111, 112, 113, 114)})
FLAGS.update({0: 0x4000 | 0x40000, 1: 0x4000 | 0x40000, 122: 0x2000 | 256 | 0x1000})
# Minigames: types 37 (art), 38 (fashion), 39 (music) and 40 (sport) have their first-time action.
ACTIONS.update({37: [167], 38: [168], 39: [169], 40: [170]})
# The phone (48): call (143) and invite (144); type 4, the door where guests come in and sims leave
# (183), takes no room and any number of sims.
ACTIONS[48] = [143, 144]
FLAGS.update({48: 0x2000 | 1 | 256, 4: 0x2000 | 0x40000 | 0x200000})
# The cursor picks only objects with flag 1 (StateInGame sets it as the select flags): the sims, the
# beds, the eat object, the minigame objects, the house and district markers and the workplaces. A
# house marker's action 184 goes to its house (StateInGame.gotoMapForObject).
ACTIONS.update({100: [184], 101: [184]})
for t in [0, 1, 2, 3, 13, 37, 38, 39, 40, 100, 101, 111, 112, 113, 114, 116, 117, 118, 119]:
    FLAGS[t] = FLAGS.get(t, 0x2000 | 256) | 1
# For the dreams, each district's sights (art, fashion, music: MapObjectSim phase 50) with action 178;
# in the sport district type 150, a bench (parent 8) to nap on, with action 176.
SIGHTS = ((120, 127), (134, 151), (136, 149), (150,))
ACTIONS.update({t: [176 if t == 150 else 178] for t in sum(SIGHTS, ())})
# The districts' shops (maps 79-82): art 123, fashion 145, music 131 and sport 158.
SHOPS = (123, 145, 131, 158)
ACTIONS.update({t: [106] for t in SHOPS})
PARENT[150] = 8
for t in sum(SIGHTS, ()) + SHOPS:
    FLAGS[t] = 0x2000 | 256 | 1
# Type 3, the housemate's bed and the zoom maps' arrival point, takes no room: an encounter (map 84) puts the
# sim met beside it, with its interest point on it.
FLAGS[3] |= 0x40000
OBJECT_NEEDS = {13: 2, 2: 4, 3: 4}  # the needs an object type meets: 2 to eat, 4 to sleep (the motives below raise them)
# The sims (types 0, 1) have an interest point on each side, so one standing at a wall or the map's edge is
# still reached to talk to.
POINTS = {t: b(4, 1, 0, -1, 0, 0, 1, 0, -1) for t in (0, 1)}
# The eat object (13), the one food in the house, serves two at once (0x400000: a slot per interest
# point), one on each side: a sim keeps the object she used until her next one (MapObjectSim.setOccupied),
# so the housemate idling by it after a meal left none for the player.
POINTS[13] = b(2, 1, 0, -1, 0)
FLAGS[13] |= 0x400000
world = s16(165)
for t in range(165):
    acts = ACTIONS.get(t, [])
    world += (b(PARENT.get(t, -1)) + s16(0, 0) + s32(FLAGS.get(t, 0x2000 | 256)) + s16(OBJECT_NEEDS.get(t, 0))
              + s16(*PRICES.get(t, (-1, 0))) + b(1, 1) + s16(0) + b(1) + s16(0) + POINTS.get(t, b(1, 1, 0)) + b(len(acts)) + s16(*acts))
world += s16(1) + s16(372, 372, 372, 372)
world += b(3) + (b(1) + s16(0, 0)) * 3
world += b(0, 0) + b(35) + b(1, 0) * 34 + b(1, 1)  # array 34 (the zoom maps' unwalkable tiles) names tile 1, unused
# Items (desc, flags, buy, sell, most held): the shop's stock (flag 8192): the tools for tending,
# 28 kept and 29 used up; seed 30 (0x20); 36, the fruit of plant 42; recipe 40 (0x400) and its
# ingredient 41. Cooking recipe 40 uses one of item 41 and feeds at rate 50.
ITEMS = {28: (988, 8192, 30, 15, 1), 29: (989, 8192, 10, 5, 5), 30: (990, 8192 | 0x20, 20, 10, 5),
         36: (996, 8192 | 0x800, 0, 15, 10), 40: (1000, 8192 | 0x400, 50, 25, 1), 41: (1001, 8192, 15, 5, 5)}
# For the dreams, the districts' shops sell their hobby's items (SimWorld.getShopFlags): the art shop
# (0x4000) item 0, the consumable of every skill's higher ranks; each the careers' product of its hobby,
# 5 (art), 12 (fashion, 0x8000), 19 (music, 0x10000) or 26 (sport, 0x20000), which a shop buys back
# (0x800); and the hobby room's item of its hobby, 2, 9, 16 or 23 (0x1000), 2000 in all.
ITEMS[0] = (0, 0x4000, 10, 5, 5)
for hobby, f in enumerate((0x4000, 0x8000, 0x10000, 0x20000)):
    ITEMS[7 * hobby + 5] = (0, f | 0x800, 20, 10, 5)
    ITEMS[7 * hobby + 2] = (0, f | 0x1000, 500, 250, 1)
world += b(60) + b"".join(s16(d, 0) + s32(f) + s16(buy, sell) + b(most) for d, f, buy, sell, most in (ITEMS.get(i, (0, 0, 100, 50, 5)) for i in range(60)))
files["simsworld.bin"] = world + b(1) + b(40, 50, 1, 41)

# simshouses.bin: house 0 (macro object 100), no rooms or doors; the beds (types 2 and 3), type 13
# and type 10.
# Build mode and items: floor slots (type 14) at (5,5), (10,5) and under the bed at (3,3), the
# chair (11) on the first, the computer (47), the stove (56) and the garden stump (41); the
# minigame objects 37-40 (art, fashion, music, sport); the phone (48) and the door (4).
HOUSE_MORE = [(5, 5, 14), (10, 5, 14), (3, 3, 14), (5, 5, 11), (12, 1, 47), (12, 6, 56), (9, 7, 41),
              (10, 2, 37), (13, 2, 38), (14, 4, 39), (14, 6, 40), (1, 7, 48), (1, 5, 4)]
def house(macro, objs): return s16(HOUSES(macro)) + b(0) + b(0) + s16(len(objs)) + b"".join(b(x, z) + s16(HOUSES(t), HOUSES(0)) for x, z, t in objs)
BEDS = [(3, 3, 2), (8, 4, 10), (3, 7, 3)]
# House 1 (macro object 101 on the town map), where sim 2 lives: the beds and type 10 only.
files["simshouses.bin"] = b(2) + house(100, BEDS + [(6, 1, 13)] + HOUSE_MORE) + house(101, BEDS)

# simscolors.bin: 40 one-colour patches, 8 palettes of patches 0-7.
files["simscolors.bin"] = b(40) + b"".join(b(1) + s32(0x010101 * i) for i in range(40)) + b(8) + (b(8) + b(*range(8))) * 8

# simsdata.bin, section by section as SimData.initData reads it; text and anims are id 0.
Z, NONE = s16(SIMSDATA(0)), s16(SIMSDATA(-1))
d = b(4) + (Z + (Z + b(1)) * 2 + Z * 3 + s32(0x10000) * 5 + Z * 6) * 4                 # skills
# Careers 0-3 work at object 116-119 for boss sim 1, every day 9:00-17:00, in three levels paid
# 100, 200 and 300; level 1 needs a day worked (requirement 7), level 2 two.
def level(pay, days):
    return Z + s16(pay, 8128, 900, 1700) + (NONE + b(0) if days == 0 else s16(SIMSDATA(7)) + b(days)) + (NONE + b(0)) * 2
d += b(4) + b"".join(Z * 2 + s16(SIMSDATA(116 + c)) + b(1) + Z * 4 + b(3) + level(100, 0) + level(200, 1) + level(300, 2)
                     for c in range(4))                                                # careers
d += b(4) + b"".join(Z * 3 + s16(4 << p) for p in range(4))                           # personas, flags 4 << p
# Dreams: the three each persona is shown first (SimData.dreamNew) are its goals.
PERSONA_DREAMS = {8: 0, 0: 0, 14: 0, 7: 1, 1: 1, 2: 1, 32: 2, 30: 2, 31: 2, 45: 3, 41: 3, 46: 3}
d += b(56) + b"".join(Z + s16(4 << PERSONA_DREAMS[i] if i in PERSONA_DREAMS else 0) for i in range(56))  # dreams
# Motives start at 50 and fall by 0.05 a second, hunger (0) by 0.1: a sim left alone starves (buff 2) before it
# is tired enough to pass out (buff 5). Below 20, hunger raises need 2 (the eat object) and energy need 4
# (the beds), which an idle sim acts on with autonomy on.
NEEDS = {0: (2, 20), 1: (4, 20)}
d += b(6) + b"".join(Z + s32(50 << 16, -6554 if m == 0 else -3277) + s16(NEEDS.get(m, (0, 0))[0]) + s32(NEEDS.get(m, (0, 0))[1] << 16) + Z * 2
                     for m in range(6))
# Buffs (flag 8: started by the code only): 1 starts below 20 hunger; 4 (tired) below 20 energy, and
# ends above it; 5 below 5 energy, and after 10 s the sim passes out into buff 4.
def buff(secs, flags, triggers):
    return Z + s32(secs) + b(-1, flags) + b(len(triggers)) + b"".join(b(m) + s32(-lvl << 16) for m, lvl in triggers) + b(0, 0)
BUFFS = {1: buff(60, 0, [(0, 20)]), 5: buff(10, 0, [(1, 5)]), 4: buff(60, 0, [(1, 20)])}
BUFFS[2] = buff(10, 0, [(0, 1)])  # starving: below 1 hunger, after 10 s the sim dies
d += b(13) + b"".join(BUFFS.get(i, buff(60, 8, [])) for i in range(13))
d += b(21) + (Z + b(-1)) * 21                                                         # traits
# Relationships: a sim met (state 1) becomes a friend (state 5: flags 0x10 and 1, may be called and
# invited) at 20 friendship.
# Friends also have flag 8 (dream 5: a friend made in the music district, 81).
REL = {1: Z + b(0) + Z * 2 + bytes([1]) + b(5, 0) + s16(20), 5: Z + b(0x10 | 1 | 8) + Z * 2 + bytes([0])}
d += b(2) + b(12) + b"".join(REL.get(i, Z + b(0) + Z * 2 + bytes([0])) for i in range(12))   # relationships
sim = lambda home, traits, quests=[], name=Z: name + b(0) + b(*[0] * 10) + home + b(0, -1, -1, 0) + b(len(traits), *traits) + b(len(quests), *quests)
# Sims 0, 1 at home 0 (1 gives quest 0); 2 at home 1. Sims 1 and 2 have the hobby traits 17-20 (art, music,
# fashion, sport), which the player discovers through actions 179-182.
HOBBIES = [17, 18, 19, 20]
d += b(3) + sim(Z, [-1] * 5) + sim(Z, HOBBIES, [0]) + sim(s16(SIMSDATA(1)), HOBBIES, [], s16(SIMSDATA(1)))
d += b(0) + b(9) + Z * 9                                                              # presets, commodities
# Actions: flags, responses (commodity, trait, rel. state, effect flags, friendship, romance,
# commodity, amount, response action) and phases (MapObjectSim.beginSimPhase). 0 idle (flag 2,
# kept out of the queue by 0x40000); 111 walk; 57 eat; 58 talk (flag 1, a sim action) for +5
# friendship, ended once the player faces the sim (no feedback phase), before the sim's chat back,
# whose reaction would take the player off it; 128 sleep in bed; 129 nap once put in bed; every other
# action a short feedback.
ACTS = {0: (2 | 0x40000, [], [0]), 111: (0, [], [1]), 57: (0, [], [1, 2, 15]),
        58: (1, [(-1, -1, 0, 0, 5, 0, -1, 0, -1)], [1, 2]), 128: (0, [], [1, 34, 19, 29]), 129: (0, [], [18, 29])}
# Build mode, shop and items: 106 shop, 107 the furniture catalogue, 119 plant (string 89 opens the
# seeds), 109 tend (idle plants, 0x80), 110 harvest (ripe plants, 0x100), 133 cook (string 70 opens
# the recipes).
ACTS.update({106: (0, [], [1, 41]), 107: (0, [], [1, 42]), 119: (0, [], [1, 43]), 109: (0x80, [], [1, 44]),
             110: (0x100, [], [1, 45]), 133: (0, [], [1, 12, 15])})
ACT_STRINGS = {119: 89, 133: 70}
# The chats a sim starts by itself (69, 81, 95; MapObjectSim.checkNeedChat) are sim actions (flag 1)
# like talk, so both sims are free again when one ends.
ACTS.update({69: (1, [], [1, 2, 5]), 81: (1, [], [1, 2, 5]), 95: (1, [], [1, 2, 5])})
# Career: 146 job search (not at the own workplace) offers a job; 183 work (own workplace, at work
# time) runs the work curtain; 148 quits; 104 asks the boss for a raise (refused, or with effect 8,
# when the next level's requirements are met, a job offer one level up). 184 goes to a district
# marker. Quest 0: chat 112 (effect 0x1000) may start it, give 113 (flag 0x800000) ends it.
ACTS.update({146: (0x800, [], [1, 27]), 183: (0x1000 | 0x2000, [], [1, 25]), 148: (0x1000, [], [1, 5]), 184: (0, [], [1]),
             104: (1 | 0x4000, [(-1, -1, 0, 0, 0, 0, -1, 0, -1), (-1, -1, 0, 8, 0, 0, -1, 0, -1)], [1, 2, 5]),
             112: (1, [(-1, -1, 0, 0x1000, 1, 0, -1, 0, -1)], [1, 2, 5]),
             113: (1 | 0x800000, [(-1, -1, 0, 0x1000, 1, 0, -1, 0, -1)], [1, 2, 5])})
# Minigames 167-170 (art, fashion, music, sport): walk to the object, face it, wait (the action's
# tutorial), then the minigame (phases 51-54).
ACTS.update({a: (0, [], [1, 2, 49, 51 + i]) for i, a in enumerate((167, 168, 169, 170))})
# The phone: call 143 (string 29) and invite 144 (string 30) open the list of the sims to call; the
# sim picks up (37), makes the call (26) and hangs up (29).
ACTS.update({143: (0, [], [1, 2, 37, 26, 29]), 144: (0, [], [1, 2, 37, 26, 29])})
ACT_STRINGS.update({143: 29, 144: 30})
# For the dreams: 178 looks at a sight (phase 50); 176 naps on a bench (lie down, nap 18, get up); 179-182
# talk about a hobby, like talk, to a sim with that trait (17-20), which the third time discovers it;
# the sim answers talk about art with 13.
ACTS.update({178: (0, [], [1, 2, 50]), 176: (0, [], [1, 34, 18, 29])})
ACTS.update({179 + i: (1, [(-1, t, 0, 0, 5, 0, -1, 0, 13 if t == 17 else -1)], [1, 2]) for i, t in enumerate(HOBBIES)})
d += s16(185)
for a in range(185):
    flags, resp, phases = ACTS.get(a, (0, [], [5]))
    d += s16(SIMSDATA(ACT_STRINGS.get(a, 0))) + Z + s32(flags) + Z + b(len(resp)) + b"".join(b(c, t) + s32(r) + s16(e) + b(f, ro, co, am) + s16(re)
                                                         for c, t, r, e, f, ro, co, am, re in resp) + b(len(phases), *phases)
# Chance card 0: yes gives money (5), no a career item (4). Quest 0: fetch item 41 (sold at the shop) for sim 1, for 500.
d += b(1) + Z + b(50, 50) + (b(5) + Z) * 2 + (b(4) + Z) * 2                             # chance cards
d += b(1) + Z * 2 + s16(113) + s16(SIMSDATA(41)) + s16(500) + b(1) + s16(112)            # quests
files["simsdata.bin"] = d

# Maps: 16x8 tiles of tile 0; the town map holds the house marker (object 100), the others an
# arrival point (object 3); no anims.
def tilemap(*objs): return bytes([0, 16, 8, 0, 0]) + bytes(16 * 8) + bytes([len(objs)]) + b"".join(s16(IDI(o), x, y) for o, x, y in objs) + bytes([0])
for n in names[79:85]:
    files[n] = tilemap((100 if n == "map_macromap.bin" else 3, 64, 32))
# The town map also holds the district markers 111-114, the shop (115), house 1 (101) and two places sims walk to
# (122); each district (79-82) a workplace 116-119, a place sims walk to and its shop.
files["map_macromap.bin"] = tilemap((100, 64, 32), (111, 96, 32), (112, 128, 32), (113, 160, 32), (114, 192, 32), (115, 224, 40), (101, 32, 32),
                                    (122, 80, 56), (122, 176, 56))
# The districts also hold the dreams' sights and bench (types 120-151), on the top row, where neither they
# nor their interest points cut the narrow map's walkable tiles.
for n, work, shop, sights in zip(names[79:83], (116, 118, 117, 119), SHOPS, SIGHTS):
    files[n] = tilemap((3, 64, 32), (work, 128, 32), (122, 192, 32), (shop, 224, 32), *((t, 32 * i + 16, 16) for i, t in enumerate(sights)))

# Sounds (Main.loadSounds): a one-note MIDI file each, a tenth of a second of silence for the WAVs.
midi = (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
        + b"MTrk" + struct.pack(">I", 12) + bytes([0, 0x90, 60, 64, 96, 0x80, 60, 0, 0, 0xFF, 0x2F, 0]))
wav = (b"RIFF" + struct.pack("<I", 36 + 800) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
       + b"data" + struct.pack("<I", 800) + bytes([128]) * 800)
for n in re.findall(r'loadRegOnly\(\s*\d+,\s*"(\w+)"\s*,\s*(\d)', open(os.path.join(SRC, "Main.java")).read()):
    files[n[0] + (".mid" if n[1] == "1" else ".wav")] = midi if n[1] == "1" else wav

# Text (layouts in SDKUtils and AnimationManager): two languages, strings 0-1083 in chunk 0; fonts
# 0-5 (1 and 2 normal, the others large) are strips of grey blocks for '!'..'~' and the money
# sign 0xA7.
LANGS = [("en", "English", "Text"), ("de", "Deutsch", "Tekst")]
files["text_header.bin"] = bytes([len(LANGS)]) + b"".join(utf(c) + bytes([1]) + utf(n) for c, n, _ in LANGS)
chars = list(range(33, 127)) + [0xA7]
for style, (w, h) in enumerate([(8, 12), (6, 10), (6, 10), (8, 12), (8, 12), (8, 12)]):
    files["font_%d.png" % style] = png(w * len(chars), h, lambda x, y: 1 <= x % w < w - 1 and h // 4 <= y < h - 1)
    files["font_%d.bin" % style] = bytes([w // 2, 1, 2]) + u16(len(chars)) + b"".join(u16(c) + bytes([w]) for c in chars)
for code, _, word in LANGS:
    with open(os.path.join(OUT, "text_%s_0.bin" % code), "wb") as f:
        f.write(u16(0, 1084) + b"".join(utf("%s %d" % (word, i)) for i in range(1084)))

# The archive: head.bfc indexes every file by name CRC (cache flag 0, offset, bin 0, length);
# files with equal bytes share one copy in 0.bfc.
assert len({crc(n) for n in files}) == len(files)
data, offsets, head = b"", {}, u16(len(files))
for n, v in files.items():
    if v not in offsets:
        offsets[v] = len(data)
        data += v
    head += u16(crc(n)) + bytes([0]) + offsets[v].to_bytes(3, "big") + bytes([0]) + len(v).to_bytes(3, "big")
with open(os.path.join(OUT, "head.bfc"), "wb") as f:
    f.write(head)
with open(os.path.join(OUT, "0.bfc"), "wb") as f:
    f.write(data)
