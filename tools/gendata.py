#!/usr/bin/env python3
"""Writes every resource of the game into src/main/resources (run from the repo root).

Placeholder art (flat-colour PNGs), four small MIDI files, the 27 .sprite files and the 26 stage
maps, then checks the maps back (header, entry markers, exits, stage graph). Formats and the rules
the data follows: ../shared/design/resources.md (maps section 2, sprites section 3).
"""
import os, struct, sys, zlib
from collections import deque

OUT = 'src/main/resources'


def write(path, data):
    full = OUT + path
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)
    write.count[path.split('.')[-1]] = write.count.get(path.split('.')[-1], 0) + 1
write.count = {}


# ---------------------------------------------------------------- PNG (colour type 6, RGBA)

def png(w, h, fill):
    """fill: an (r,g,b,a) tuple, or a function (x, y) -> (r,g,b,a)."""
    if callable(fill):
        raw = b''.join(b'\0' + b''.join(bytes(fill(x, y)) for x in range(w)) for y in range(h))
    else:
        raw = (b'\0' + bytes(fill) * w) * h
    chunk = lambda tag, d: struct.pack('>I', len(d)) + tag + d + struct.pack('>I', zlib.crc32(tag + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


CLEAR = (0, 0, 0, 0)
# 5x7 digits 0-9, one hex byte per row (bit 4 = leftmost pixel)
GLYPHS = [bytes.fromhex(g) for g in ('0E11131519110E 040C040404040E 0E11010204081F 1F02040201110E 02060A121F0202 '
                                      '1F101E0101110E 0608101E11110E 1F010204080808 0E11110E11110E 0E11110F01020C').split()]


def digits(color):
    """A strip of 10 digit cells of 7x9, a 5x7 glyph in each (ImageLoader.drawNumber)."""
    def px(x, y):
        g, cx, cy = GLYPHS[x // 7], x % 7 - 1, y - 1
        on = 0 <= cx < 5 and 0 <= cy < 7 and g[cy] >> (4 - cx) & 1
        return color if on else CLEAR
    return png(70, 9, px)


def art():
    W = (255, 255, 255, 255)
    slash = lambda x, y: W if x == 5 - (y * 5) // 8 else CLEAR
    cross = lambda x, y: W if x == y or x == 6 - y else CLEAR
    arrows = lambda x, y: (255, 255, 0, 255) if (abs(y - 5) <= (x if x < 13 else 25 - x) // 2) else CLEAR
    halves = lambda a, b: (lambda x, y: a if x < 28 else b)
    images = {
        '/l0.png': (240, 320, (16, 24, 64, 255)),
        # soft-key labels (preloaded by the constructor) and the title / intro pictures (section 1.7)
        '/ui/yes.png': (30, 20, (0, 128, 0, 255)), '/ui/no.png': (30, 20, (160, 0, 0, 255)),
        '/ui/sys.png': (30, 20, (64, 64, 160, 255)),
        '/ui/title0.png': (200, 60, (255, 200, 0, 255)), '/ui/title1.png': (240, 240, (40, 60, 120, 255)),
        '/ui/title2.png': (26, 11, arrows), '/ui/title3.png': (120, 22, (90, 50, 20, 220)),
        '/ui/intro.png': (240, 190, (30, 30, 60, 255)),
        # HUD and status screen, hudImages[0..25] (section 1.2)
        '/ui/rolehead.png': (38, 34, (255, 220, 0, 255)), '/ui/p.png': (52, 7, (40, 40, 40, 255)),
        '/ui/hp.png': (58, 13, (220, 30, 30, 255)), '/ui/mp.png': (58, 13, (30, 80, 230, 255)),
        '/ui/money.png': (14, 14, (255, 200, 0, 255)), '/ui/x.png': (7, 7, cross),
        '/ui/zi0_0.png': (7, 9, slash), '/ui/zi1_0.png': (7, 9, slash),
        '/ui/menub0.png': (194, 228, (60, 40, 20, 255)), '/ui/menub1.png': (100, 56, (110, 80, 40, 255)),
        '/ui/zi2.png': (35, 22, (200, 180, 120, 255)), '/ui/zi3.png': (35, 22, (200, 180, 120, 255)),
        '/ui/zi4.png': (60, 20, (200, 180, 120, 255)), '/ui/roll.png': (28, 28, (255, 255, 255, 255)),
        '/ui/unlock.png': (28, 28, (80, 80, 80, 255)), '/ui/juezi.png': (28, 28, (60, 60, 60, 255)),
        '/ui/watermelon.png': (28, 28, (0, 160, 0, 255)),
        '/ui/panda.png': (56, 28, halves((255, 255, 255, 255), (128, 128, 128, 255))),
        '/ui/ball.png': (56, 28, halves((255, 128, 0, 255), (128, 64, 0, 255))),
        '/ui/fly.png': (56, 28, halves((0, 200, 255, 255), (0, 100, 128, 255))),
        '/ui/0.png': (94, 57, (70, 70, 70, 255)), '/ui/1.png': (94, 57, (70, 70, 70, 255)),
        '/ui/2.png': (94, 57, (70, 70, 70, 255)),
        # /other (section 1.3): o0 box, o1 platform, pickups (their PNG size is the pickup box), save point
        '/other/o0.png': (32, 32, (150, 100, 50, 255)), '/other/o1.png': (48, 16, (120, 120, 140, 255)),
        '/other/bigredjewel.png': (16, 14, (255, 0, 0, 255)), '/other/bigbluejewel.png': (16, 14, (0, 0, 255, 255)),
        '/other/redh.png': (16, 14, (255, 100, 100, 255)), '/other/redm.png': (16, 14, (100, 100, 255, 255)),
        '/other/save.png': (67, 87, (0, 200, 200, 160)), '/other/p.png': (18, 19, (255, 255, 255, 255)),
        '/other/q.png': (18, 17, (255, 128, 0, 255)), '/other/c.png': (17, 21, (0, 200, 255, 255)),
        '/other/hole.png': (20, 20, (0, 0, 0, 255)), '/other/mapsl.png': (240, 320, (50, 90, 50, 255)),
        # /map backgrounds (section 1.4)
        '/map/tree.png': (32, 48, (0, 120, 0, 255)), '/map/sky_1.png': (240, 160, (120, 190, 255, 255)),
        '/map/hillwater.png': (128, 40, (60, 150, 90, 255)), '/map/back_1.png': (64, 64, (90, 110, 150, 255)),
        '/map/back_2.png': (240, 96, (70, 90, 120, 255)),
    }
    for i in range(1, 5):
        images['/map/cloud_%d.png' % i] = (48, 16, (255, 255, 255, 255))
    for name in 'att jump usep runjump runatt downplat pullsh ballrun changeperson'.split():
        images['/blackpic/%s.png' % name] = (120, 60, (20, 60, 20, 255))
    for path, (w, h, fill) in images.items():
        write(path, png(w, h, fill))
    for name, color in (('moneynum', (255, 220, 0, 255)), ('zi0', W), ('zi1', W)):
        write('/ui/%s.png' % name, digits(color))
    # tilesets: cell 0 (code 1 / -1, the ground) solid; exit-code cells tinted; other cells clear,
    # so marker codes in the front layer stay invisible
    for name, ground, exits in (('map_1', (140, 90, 40, 255), (47, 48)), ('map_2', (110, 110, 120, 255), (11, 12, 13))):
        def tile(x, y, ground=ground, exits=exits):
            cell = (y // 16) * 8 + x // 16 + 1
            return ground if cell == 1 else (255, 255, 0, 110) if cell in exits else CLEAR
        write('/map/%s.png' % name, png(128, 128, tile))


# ---------------------------------------------------------------- MIDI (format 0)

def midi(notes, program):
    ev = bytes([0, 0xC0, program])
    for n in notes:
        ev += bytes([0, 0x90, n, 90, 0x60, 0x80, n, 0])   # note on, 96 ticks, note off
    ev += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def music():
    write('/menu.mid', midi([60, 64, 67, 72, 67, 64], 0))
    write('/cg.mid', midi([57, 60, 64, 60], 48))
    write('/1.mid', midi([60, 62, 64, 65, 67, 65, 64, 62], 0))
    write('/2.mid', midi([48, 55, 52, 55, 50, 57], 33))


# ---------------------------------------------------------------- sprites (section 3.2)

def anim(w, h, n=1, loop=1, ticks=3, last=None, boxes=()):
    """n frames of w x h, all from the sheet's (0,0,w,h), anchored bottom-centre."""
    frames = [(w, h, ticks, boxes) for _ in range(n)]
    if last:
        frames[-1] = (w, h, last, boxes)
    return (loop, frames)


def sprite(anims):
    out = struct.pack('>B', len(anims))
    for loop, frames in anims:
        out += struct.pack('>BB', loop, len(frames))
        for w, h, ticks, boxes in frames:
            out += struct.pack('>6hBB', 0, 0, w, h, -(w // 2), -h, ticks, len(boxes))
            for b in boxes:
                out += struct.pack('>4h', *b)
    return out


# the player's frame sizes per form: Actor.setType's collision sizes, 8 px wider as drawn art is (a box is grabbed
# with the frame's rectangle, so it has to reach past the body)
FORM = [(20, 50), (25, 32), (28, 32), (24, 32)]
HIT = [((4, -44, 36, 40), (-40, -44, 36, 40)),      # box 0 facing right, box 1 facing left
       ((4, -30, 30, 28), (-34, -30, 30, 28))]
# role.sprite, one row per R/L pair 0/1 .. 84/85: (form, frames, loop, attack boxes: 1 on frame 1 held one tick, 2 on all).
# Frame 1 must not be the last: that one is cut short by isAtEnd, or held while in the air (20); so 20 and 22 have three.
ROLE = [(0, 2, 1, 0), (0, 4, 1, 0), (0, 4, 1, 0), (0, 2, 0, 0), (0, 1, 1, 0), (0, 1, 1, 0),  # 0 idle .. 10 fall
        (0, 2, 0, 0), (0, 5, 0, 1), (0, 4, 0, 1), (0, 2, 0, 1), (0, 3, 0, 1), (0, 3, 0, 1),  # 12 land, 14-22 attacks
        (0, 3, 0, 0), (0, 1, 0, 0), (0, 3, 0, 0), (0, 5, 0, 0), (0, 1, 1, 0), (0, 2, 1, 0),  # 24 throw .. 34 teeter
        (0, 4, 0, 0), (1, 4, 1, 0), (1, 1, 1, 0), (1, 2, 1, 0), (1, 4, 0, 1), (1, 2, 1, 0),  # 36 transform .. 46 push
        (1, 2, 1, 0), (2, 2, 1, 0), (2, 4, 1, 0), (2, 2, 0, 0), (2, 1, 1, 0), (2, 1, 1, 0),  # 48 pull .. 58 fall
        (2, 2, 0, 0), (2, 1, 1, 0), (2, 1, 0, 0), (2, 3, 0, 0), (3, 2, 1, 0), (3, 3, 0, 0),  # 60 land .. 70 hurt
        (1, 4, 0, 0), (2, 4, 0, 0), (3, 4, 0, 0), (1, 3, 0, 0), (3, 2, 1, 0), (2, 4, 1, 2),  # 72-76 transform .. 82 roll
        (2, 3, 0, 0)]                                                                      # 84 dash end


def role():
    anims = []
    for form, n, loop, att in ROLE:
        w, h = FORM[form]
        a = anim(w, h, n, loop, boxes=HIT[min(form, 1)] if att == 2 else ())
        if att == 1:                                 # one press, one hit: the striking frame only
            a[1][1] = (w, h, 1, HIT[min(form, 1)])
        anims += [a, a]
    return anims


def enemy(w, h, attack, last=3, extra=()):
    """Enemy set 0..13: idle, walk, attack (non-looping), hurt, get-up, launched, dying (section 3.3)."""
    pairs = [anim(w, h, 2), anim(w, h, 4), anim(w, h, attack, 0, last=last), anim(w, h, 2, 0),
             anim(w, h, 2, 0), anim(w, h, 2, 0), anim(w, h, 3, 0)]
    return [a for p in pairs for a in (p, p)] + list(extra)


def pickup(w, h):
    return [anim(w, h, 3, 0), anim(w, h, 2)]


SPRITES = {  # name: (sheet colour, animations)
    'role': ((255, 220, 0, 255), role()),
    'gaoteng': ((220, 0, 0, 255), enemy(30, 40, 6)),                  # hit on frame 5
    'xiangpu': ((160, 0, 120, 255), enemy(66, 30, 7)),                # hit on frame 6
    'luobue': ((255, 120, 0, 255), enemy(22, 40, 4, last=4)),         # fires at isAtEnd && frameTick == 2
    'luobu': ((255, 160, 60, 255), [anim(24, 8, 2)] * 2),
    'stone': ((130, 130, 130, 255), [anim(28, 32), anim(28, 32, 2), anim(28, 32, 2), anim(28, 32, 3, 0)]),
    'stonedown': ((90, 90, 90, 255), [anim(30, 30), anim(30, 30, 3, 0), anim(30, 30)]),
    'dici': ((200, 200, 220, 255), [anim(47, 16, 10, 0, 2)] * 2 + [anim(16, 47, 10, 0, 2)] * 2 +
             [anim(47, 16, 2)] * 2 + [anim(16, 47, 2)] * 2 + [anim(47, 16)] * 2),
    'chipstone': ((190, 150, 100, 255), [anim(32, 16), anim(32, 16, 3, 0)]),
    'crock': ((200, 110, 60, 255), [anim(32, 32), anim(32, 32, 3, 0)]),
    'chilun': ((220, 220, 220, 255), [anim(32, 32, 2)]),
    'watermelon': ((0, 170, 0, 255), [anim(26, 26, 2)] * 2 + [anim(26, 26, 3, 0)] * 2 + [anim(26, 26, 2)]),
    'juezi': ((60, 60, 60, 255), [anim(30, 14, 2)] * 2 + [anim(30, 14, 3, 0)] * 2 + [anim(30, 14, 2)]),
    'xiaomei': ((255, 150, 200, 255), enemy(22, 40, 5)),              # hit on frame 4
    'boss': ((200, 0, 200, 255), enemy(22, 40, 6, last=4, extra=[anim(22, 40), anim(22, 40, 2)])),
    '03': ((255, 230, 180, 255), [anim(60, 72)] * 5),
    '01': ((255, 200, 220, 255), [anim(60, 72)] * 3),
    '02': ((200, 160, 255, 255), [anim(60, 72)] * 6),
    'pi': ((120, 0, 160, 255), [anim(24, 8, 2)]),
    'light1': ((255, 255, 255, 255), [anim(16, 16, 3, 0, 2)]),
    'flower': ((255, 100, 160, 255), [anim(16, 16)]),
    'grass': ((40, 160, 40, 255), [anim(16, 8)]),
    'blackboard': ((20, 70, 20, 255), [anim(48, 48, 3, 0), anim(48, 48), anim(48, 48)]),
    'biggold': ((255, 210, 0, 255), [anim(16, 16, 2)]),
    'smallhong': ((255, 60, 60, 255), pickup(10, 10)),
    'smalllan': ((60, 60, 255, 255), pickup(10, 10)),
    'smallgold': ((255, 230, 0, 255), pickup(10, 10)),
}


def sprites():
    for name, (color, anims) in SPRITES.items():
        write('/spr/%s.sprite' % name, sprite(anims))
        sizes = [f[:2] for _, frames in anims for f in frames]
        write('/spr/%s.png' % name, png(max(w for w, h in sizes), max(h for w, h in sizes), color))


# ---------------------------------------------------------------- maps (section 2)

class Map:
    def __init__(self, w, h, floor):
        self.w, self.h = w, h
        self.back = [[-1 if y >= floor else 0 for x in range(w)] for y in range(h)]
        self.front = [[0] * w for _ in range(h)]

    def put(self, code, *cells):
        for x, y in cells:
            self.front[y][x] = code

    def strip(self, code, x, top):                       # an exit column, rows top..top+2
        self.put(code, *[(x, y) for y in range(top, top + 3)])

    def data(self):
        cells = bytes(v & 255 for y in range(self.h) for x in range(self.w) for v in (self.back[y][x], self.front[y][x]))
        return bytes([self.w, self.h, 16, 16]) + cells + b'\0'   # no messages


# Exits (resources.md 2.4 A): stage -> {code: (target stage, frameCount)}
EXITS = {0: {48: (1, 0)}, 1: {48: (2, 0)}, 2: {48: (3, 0)}, 3: {48: (4, 0), 47: (2, 1)}, 4: {48: (6, 0)}}
BACK = {5: 6, 6: 5, 7: 6, 8: 6, 9: 8, 10: 8, 11: 10, 12: 11, 13: 9, 14: 13, 15: 13, 16: 15, 17: 16, 18: 17,
        19: 18, 20: 18, 21: 20, 22: 21, 23: 22, 24: 23}
BACK_FC = {7: 2, 10: 2, 15: 2, 19: 2}
FWD = {6: (8, 0), 8: (9, 0), 9: (13, 0), 10: (11, 0), 11: (12, 0), 12: (23, 2), 13: (14, 0), 15: (16, 0),
       16: (17, 0), 17: (18, 0), 18: (20, 0), 20: (21, 0), 21: (22, 0), 22: (23, 0), 23: (24, 0), 24: (25, 0)}
BRANCH = {6: (7, 0), 8: (10, 0), 13: (15, 0), 18: (19, 0), 23: (12, 1)}
for s in range(5, 26):
    EXITS[s] = {11: (BACK.get(s, s), BACK_FC.get(s, 0 if s in (5, 6) else 1))}
    EXITS[s].update({12: FWD.get(s, (s, 0)), 13: BRANCH.get(s, (s, 0))})
ENTRY = {0: 39, 1: 40}                     # frameCount -> marker, stages 0-4
ENTRY2 = {0: 54, 1: 55, 2: 56}             # stages 5-25

# loadStage's enemy spawns in stages 5-25: stage -> actor kind (1 gaoteng, 2 xiangpu, 4 luobue, 15 boss)
ENEMY28 = {6: 1, 7: 1, 8: 4, 10: 1, 12: 1, 16: 1, 17: 1, 18: 1, 21: 2, 23: 4, 25: 15}
ENEMY48 = {8: 1, 10: 2, 16: 1, 17: 4, 23: 1}
SAVES = {6, 8, 11, 13, 17, 20, 24}
# Traps and movers (resources.md 2.4 B), one or two a stage on the way: stage -> [(code, tx, ty)]. Spikes, stones and
# the box stand in the ground row (26's anchor is two rows down, 106 hangs from its cell); a platform's or a saw's route
# is closed at both ends by direction tiles (the movers don't check the map's bounds).
ELEMENTS = {
    3: [(101, 17, 18)],                                  # a static spike
    6: [(36, 16, 18)],                                   # the box, past the pullsh.png blackboard and the save point
    8: [(18, 12, 15), (5, 8, 15)],                       # platforms: starting left, back at 5 ...
    9: [(1, 8, 15), (4, 12, 15)],                        # ... starting right (its cell draws as ground, so behind the board)
    13: [(17, 22, 17), (3, 22, 12)],                     # ... up from the floor, down at 3
    15: [(21, 22, 12), (2, 22, 17)],                     # ... down to just above the floor, up at 2
    16: [(44, 12, 17), (51, 16, 17)],                    # saws along the floor, right / left ...
    17: [(45, 24, 17), (8, 20, 17)],
    18: [(46, 11, 12), (6, 11, 17)],                     # ... and down / up to it
    20: [(47, 16, 17), (7, 16, 12)],
    10: [(49, 15, 18)],                                  # spikes: static; out when the player is near
    21: [(25, 15, 18), (106, 12, 12)],                   # a falling stone
    22: [(26, 15, 16), (43, 26, 18)],                    # a stone rolling left
    23: [(23, 11, 17)],
    24: [(24, 16, 17)],
    12: [(42, 8, 18)],                                   # a stone rolling right
}


def stage0():
    """Story stage: floor row 17 (the story spawns at y=272), W=40; exit past the story's cells."""
    m = Map(40, 20, 17)
    m.put(39, (4, 16))
    m.strip(48, 38, 15)
    m.put(31, (2, 17), (27, 17))                  # trees
    m.put(29, (12, 17)), m.put(30, (14, 17), (24, 17))   # flower, grass
    m.put(100, (8, 17))                           # blackboard att.png
    m.put(96, (16, 16), (17, 16), (18, 16))       # coins
    return m


def stage1to3(s):
    m = Map(30, 20, 18)
    m.put(39, (4, 17))
    m.strip(48, 28, 16)
    if s == 2:
        m.put(40, (24, 17))                       # arrival from stage 3's 47
        m.put(95, (17, 15))                       # a static platform
    if s == 3:
        m.strip(47, 1, 16)
    m.put(27, (14, 18), (21, 18))                 # gaoteng
    m.put(28, (10, 18))                           # crock
    m.put(93, (19, 13))                           # a floating chipstone
    m.put(100, (7, 18))                           # blackboards
    if s in (1, 2):
        m.put(102, (18, 18))
    m.put(96, (11, 17), (12, 17), (13, 17))
    m.put(31, (26, 18)), m.put(29, (3, 18)), m.put(30, (16, 18))
    return m


def stage4():
    """Story stage: floor row 11 (the story sets y=176); the story ends below the map at column 22."""
    m = Map(30, 14, 11)
    m.put(39, (4, 10))
    m.put(27, (15, 11))                           # the boss of the story
    m.put(93, (20, 7))                            # chipstone the story breaks
    m.put(48, *[(x, 13) for x in range(30)])      # exit from under the map
    m.strip(48, 28, 9)                            # exit on the floor, later visits
    m.put(96, (8, 10), (9, 10))
    m.put(31, (2, 11))
    return m


def stage5to25(s):
    m = Map(30, 20, 18)
    m.put(54, (4, 17)), m.put(55, (5, 17)), m.put(56, (6, 17))
    if s != 25:
        m.strip(11, 1, 16)                        # back, at the left
    if s in FWD:
        m.strip(12, 28, 16)                       # forward, at the right
    if s in BRANCH:
        m.put(13, (16, 14))                       # branch: row 14 only, reached by a jump
    if s in ENEMY28:
        m.put(28, (20, 18) if s == 25 else (22, 18))
    if s in ENEMY48:
        m.put(48, (25, 18))
    if s in SAVES:
        m.put(34, (10, 18))                       # save zone covers columns 9-13
    if s in (9, 19):
        m.put(116, (14, 17))                      # the scroll of form 2 / form 3
    if s in (6, 9):
        m.put(35, (8, 18))                        # blackboards
    if s == 6:
        m.put(38, (24, 18))
    if s == 5:
        m.put(59, (12, 15))                       # a static platform
    if s != 25:
        m.put(50, (19, 18))                       # crock
    if s % 3 == 0:
        m.put(15, (19, 13))                       # a floating chipstone
    m.put(27, (15, 17), (17, 17), (18, 17))       # coins
    m.put((60, 16, 37, 41)[s % 4], (13, 17))      # a jewel or a potion
    return m


def maps():
    built = {0: stage0(), 4: stage4()}
    built.update({s: stage1to3(s) for s in (1, 2, 3)})
    built.update({s: stage5to25(s) for s in range(5, 26)})
    for s, m in built.items():
        for code, x, y in ELEMENTS.get(s, ()):
            assert m.front[y][x] == 0, 'stage %d: %d,%d taken' % (s, x, y)
            m.put(code, (x, y))
        write('/map/Map_%d.map' % (s + 1), m.data())


# ---------------------------------------------------------------- checker

def parse(data):
    w, h, tw, th = data[:4]
    assert tw == th == 16 and len(data) >= 5 + 2 * w * h, 'bad header or size'
    sb = lambda b: b - 256 if b > 127 else b
    back = [[sb(data[4 + 2 * (y * w + x)]) for x in range(w)] for y in range(h)]
    front = [[sb(data[5 + 2 * (y * w + x)]) for x in range(w)] for y in range(h)]
    assert data[4 + 2 * w * h] == 0, 'message count'
    return w, h, back, front


def check():
    errors, stages = [], {}
    for s in range(26):
        with open(OUT + '/map/Map_%d.map' % (s + 1), 'rb') as f:
            stages[s] = parse(f.read())
    for s, (w, h, back, front) in stages.items():
        cells = lambda code: [(x, y) for y in range(h) for x in range(w) if front[y][x] == code]
        entries = ENTRY if s < 5 else ENTRY2
        exits = {c: t for c, t in EXITS[s].items() if cells(c)}
        if s < 5 and any(x == 0 or y == 0 for c in (27, 28, 39, 40, 93) for x, y in cells(c)):
            errors.append('stage %d: a loader code in column 0 or row 0' % s)
        for fc, marker in entries.items():
            for x, y in cells(marker):
                if not (back[y + 1][x] < 0 and back[y][x] == 0 and back[y - 1][x] == 0):
                    errors.append('stage %d: marker %d at %d,%d is not just above the floor' % (s, marker, x, y))
                # walking from the marker, the first exit column met on each side is the one wanted
                for step in (-1, 1):
                    x2 = x + step
                    while 0 <= x2 < w and not any(front[r][x2] in exits for r in (y - 1, y, y + 1)):
                        if back[y + 1][x2] >= 0 or back[y][x2] < 0:
                            errors.append('stage %d: no flat floor from %d,%d' % (s, x, y))
                            break
                        x2 += step
                    if 0 <= x2 < w and len({front[r][x2] for r in (y - 1, y, y + 1)} & set(exits)) > 1:
                        errors.append('stage %d: two exits in column %d' % (s, x2))
        stages[s] = (exits, {fc: len(cells(m)) for fc, m in entries.items()})
    # BFS over the stage graph: an exit leads to (stage, frameCount), whose marker must exist there
    if stages[0][1][0] != 1:
        errors.append('stage 0: needs one start marker 39')
    seen, todo = {0}, deque([0])
    while todo:
        s = todo.popleft()
        for code, (t, fc) in stages[s][0].items():
            if stages[t][1].get(fc, 0) != 1:
                errors.append('stage %d: exit %d -> stage %d needs exactly one marker for frameCount %d' % (s, code, t, fc))
            elif t not in seen:
                seen.add(t), todo.append(t)
    if len(seen) != 26:
        errors.append('unreachable stages: %s' % sorted(set(range(26)) - seen))
    for s in range(25):
        if not any(t != s for t, fc in stages[s][0].values()):
            errors.append('stage %d has no way out' % s)
    enemies = sum(c in (28, 48) and (s in (ENEMY28 if c == 28 else ENEMY48)) for s in range(5, 26)
                  for c in sum(parse(open(OUT + '/map/Map_%d.map' % (s + 1), 'rb').read())[3], []))
    print('maps: 26 parsed; %d enemies in stages 5-25; reachable from stage 0: %d stages, stage 25 %s' % (enemies, len(seen), 'reached' if 25 in seen else 'NOT reached'))
    for e in errors:
        print('ERROR:', e)
    return not errors


if __name__ == '__main__':
    art(), music(), sprites(), maps()
    print('wrote', ', '.join('%d .%s' % (n, ext) for ext, n in sorted(write.count.items())), 'files into', OUT)
    sys.exit(0 if check() else 1)
