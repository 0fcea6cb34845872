#!/usr/bin/env python3
# Writes the plain placeholder art and sounds under src/main/res (run from the project root):
# flat palette PNGs drawn here (solid shapes, a 5x7 pixel font for labels), the game texture atlas
# with every crop region the code uses, the keyboard atlas, the default scanword arrow sheet,
# book_npatch.9.png, and two short tones (raw/click.wav, raw/correct.wav). Nothing is fetched.
import colorsys, math, os, struct, sys, wave, zlib

RES = sys.argv[1] if len(sys.argv) > 1 else "src/main/res"
DRAW = os.path.join(RES, "drawable-nodpi")

# ---------------------------------------------------------------- canvas and PNG writer
class Img:
    """Palette image: pixels are indices into self.pal (RGBA tuples); index 0 is transparent."""
    def __init__(self, w, h, bg=(0, 0, 0, 0)):
        self.w, self.h = w, h
        self.pal = [bg]
        self.px = bytearray(w * h)

    def ci(self, rgba):
        if len(rgba) == 3:
            rgba = rgba + (255,)
        if rgba not in self.pal:
            self.pal.append(rgba)
        return self.pal.index(rgba)

    def rect(self, x0, y0, x1, y1, c):
        i = self.ci(c)
        x0, y0, x1, y1 = max(0, x0), max(0, y0), min(self.w, x1), min(self.h, y1)
        for y in range(y0, y1):
            self.px[y * self.w + x0:y * self.w + x1] = bytes([i]) * max(0, x1 - x0)

    def disc(self, x0, y0, x1, y1, c):
        i = self.ci(c)
        cx, cy, rx, ry = (x0 + x1) / 2, (y0 + y1) / 2, (x1 - x0) / 2, (y1 - y0) / 2
        for y in range(max(0, y0), min(self.h, y1)):
            for x in range(max(0, x0), min(self.w, x1)):
                if ((x + .5 - cx) / rx) ** 2 + ((y + .5 - cy) / ry) ** 2 <= 1:
                    self.px[y * self.w + x] = i

    def poly(self, pts, c):
        i = self.ci(c)
        ys = [p[1] for p in pts]
        for y in range(max(0, int(min(ys))), min(self.h, int(max(ys)) + 1)):
            yc = y + .5
            xs = []
            for (ax, ay), (bx, by) in zip(pts, pts[1:] + pts[:1]):
                if (ay <= yc < by) or (by <= yc < ay):
                    xs.append(ax + (yc - ay) * (bx - ax) / (by - ay))
            xs.sort()
            for a, b in zip(xs[0::2], xs[1::2]):
                for x in range(max(0, int(round(a))), min(self.w, int(round(b)))):
                    self.px[y * self.w + x] = i

    def line(self, x0, y0, x1, y1, t, c):
        dx, dy = x1 - x0, y1 - y0
        n = math.hypot(dx, dy) or 1
        ox, oy = -dy / n * t / 2, dx / n * t / 2
        ex, ey = dx / n * t / 2, dy / n * t / 2
        self.poly([(x0 + ox - ex, y0 + oy - ey), (x1 + ox + ex, y1 + oy + ey),
                   (x1 - ox + ex, y1 - oy + ey), (x0 - ox - ex, y0 - oy - ey)], c)

    def text(self, s, cx, cy, scale, c):
        """Centred text in the 5x7 font below, `scale` pixels per font dot."""
        i = self.ci(c)
        w = len(s) * 6 * scale - scale
        x = int(cx - w / 2)
        y0 = int(cy - 7 * scale / 2)
        for ch in s:
            rows = FONT.get(ch.upper(), FONT["?"])
            for r, bits in enumerate(rows):
                for k in range(5):
                    if bits >> (4 - k) & 1:
                        for yy in range(y0 + r * scale, y0 + (r + 1) * scale):
                            if 0 <= yy < self.h:
                                for xx in range(x + k * scale, x + (k + 1) * scale):
                                    if 0 <= xx < self.w:
                                        self.px[yy * self.w + xx] = i
            x += 6 * scale

    def save(self, path):
        def chunk(t, d):
            return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
        raw = b"".join(b"\0" + bytes(self.px[y * self.w:(y + 1) * self.w]) for y in range(self.h))
        data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, 3, 0, 0, 0))
        data += chunk(b"PLTE", b"".join(bytes(p[:3]) for p in self.pal))
        data += chunk(b"tRNS", bytes(p[3] for p in self.pal))
        data += chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(data)

def fit_text(img, s, cx, cy, maxw, maxh, c):
    scale = max(1, min(int(maxw // max(1, len(s) * 6 - 1)), int(maxh // 7)))
    img.text(s, cx, cy, scale, c)

# 5x7 dot font (each row: 5 bits, high bit on the left)
FONT = {
    " ": [0, 0, 0, 0, 0, 0, 0],
    "?": [14, 17, 1, 2, 4, 0, 4],
    "<": [2, 4, 8, 16, 8, 4, 2],
    ">": [8, 4, 2, 1, 2, 4, 8],
    "+": [0, 4, 4, 31, 4, 4, 0],
    "-": [0, 0, 0, 31, 0, 0, 0],
    "A": [14, 17, 17, 31, 17, 17, 17], "B": [30, 17, 17, 30, 17, 17, 30],
    "C": [14, 17, 16, 16, 16, 17, 14], "D": [30, 17, 17, 17, 17, 17, 30],
    "E": [31, 16, 16, 30, 16, 16, 31], "F": [31, 16, 16, 30, 16, 16, 16],
    "G": [14, 17, 16, 23, 17, 17, 15], "H": [17, 17, 17, 31, 17, 17, 17],
    "I": [14, 4, 4, 4, 4, 4, 14], "J": [7, 2, 2, 2, 2, 18, 12],
    "K": [17, 18, 20, 24, 20, 18, 17], "L": [16, 16, 16, 16, 16, 16, 31],
    "M": [17, 27, 21, 21, 17, 17, 17], "N": [17, 17, 25, 21, 19, 17, 17],
    "O": [14, 17, 17, 17, 17, 17, 14], "P": [30, 17, 17, 30, 16, 16, 16],
    "Q": [14, 17, 17, 17, 21, 18, 13], "R": [30, 17, 17, 30, 20, 18, 17],
    "S": [15, 16, 16, 14, 1, 1, 30], "T": [31, 4, 4, 4, 4, 4, 4],
    "U": [17, 17, 17, 17, 17, 17, 14], "V": [17, 17, 17, 17, 17, 10, 4],
    "W": [17, 17, 17, 21, 21, 21, 10], "X": [17, 17, 10, 4, 10, 17, 17],
    "Y": [17, 17, 10, 4, 4, 4, 4], "Z": [31, 1, 2, 4, 8, 16, 31],
    "0": [14, 17, 19, 21, 25, 17, 14], "1": [4, 12, 4, 4, 4, 4, 14],
    "2": [14, 17, 1, 2, 4, 8, 31], "3": [31, 2, 4, 2, 1, 17, 14],
    "4": [2, 6, 10, 18, 31, 2, 2], "5": [31, 16, 30, 1, 1, 17, 14],
    "6": [6, 8, 16, 30, 17, 17, 14], "7": [31, 1, 2, 4, 8, 8, 8],
    "8": [14, 17, 17, 14, 17, 17, 14], "9": [14, 17, 17, 15, 1, 2, 12],
}

WHITE, BLACK = (255, 255, 255), (0, 0, 0)
# distinct mid-tone colours: white and black text both stay readable on them
HUES = [(198, 40, 40), (21, 101, 192), (46, 125, 50), (239, 108, 0), (106, 27, 154), (0, 131, 143),
        (173, 20, 87), (85, 139, 47), (69, 90, 100), (121, 85, 72), (40, 53, 147), (0, 105, 92),
        (191, 54, 12), (74, 20, 140), (2, 119, 189), (130, 119, 23), (183, 28, 28), (13, 71, 161),
        (27, 94, 32), (230, 81, 0), (49, 27, 146), (0, 96, 100), (136, 14, 79), (51, 105, 30),
        (55, 71, 79), (93, 64, 55), (26, 35, 126), (0, 77, 64), (216, 67, 21), (94, 53, 177),
        (3, 155, 229), (158, 157, 36), (229, 57, 53), (30, 136, 229), (67, 160, 71), (251, 140, 0),
        (142, 36, 170), (0, 172, 193), (216, 27, 96), (124, 179, 66), (96, 125, 139), (141, 110, 99),
        (57, 73, 171), (0, 137, 123), (244, 81, 30), (126, 87, 194), (3, 169, 244), (192, 202, 51)]

# ---------------------------------------------------------------- single drawables
def icon(name, size, color, word=None, shape="rect", fg=WHITE):
    im = Img(size, size)
    m = max(1, size // 16)
    if shape == "disc":
        im.disc(m, m, size - m, size - m, color)
    else:
        im.rect(m, m, size - m, size - m, color)
    if word:
        fit_text(im, word, size / 2, size / 2, size * 0.8, size * 0.5, fg)
    im.save(os.path.join(DRAW, name + ".png"))

def banner(name, w, h, color, word, fg=WHITE):
    im = Img(w, h)
    im.rect(0, 0, w, h, color)
    fit_text(im, word, w / 2, h / 2, w * 0.85, h * 0.6, fg)
    im.save(os.path.join(DRAW, name + ".png"))

def singles():
    # shop covers (MagazineInfo.cover_id): a coloured cover with its word
    for n, c, word in [("ad_scanwords", (21, 101, 192), "SCANWORDS"), ("ad_mindgames", (106, 27, 154), "MIND GAMES"),
                       ("ad_erudit", (46, 125, 50), "ERUDIT"), ("tg_cover", (0, 131, 143), "TELEGRAM"),
                       ("crowd_find", (239, 108, 0), "CROWD")]:
        banner(n, 96, 128, c, word)
    # cross-promotion pictures in the bonus dialog
    banner("other_app_erudit", 128, 64, (46, 125, 50), "ERUDIT")
    banner("other_app_scanwords", 128, 64, (21, 101, 192), "SCANWORDS")
    # corner labels on book covers
    banner("lbl_new", 64, 24, (198, 40, 40), "NEW")
    banner("lbl_archive", 96, 24, (69, 90, 100), "ARCHIVE")
    # app icons (notification small/large icons)
    icon("icon", 128, (21, 101, 192), "PB")
    icon("icon256", 256, (21, 101, 192), "PB")
    icon("ic_download", 64, (46, 125, 50), "DL")
    icon("icn_coin", 64, (249, 168, 37), "C", shape="disc", fg=BLACK)
    icon("icn_coin_big", 128, (249, 168, 37), "C", shape="disc", fg=BLACK)
    icon("icn_bulb", 64, (253, 216, 53), "HINT", shape="disc", fg=BLACK)
    # championship pictures (drawn beside their own text)
    icon("calendar", 64, (198, 40, 40))
    icon("person", 64, (2, 119, 189), shape="disc")
    icon("play_game", 64, (46, 125, 50), "PLAY")
    icon("finish_game", 64, (69, 90, 100), "END")
    icon("player_thinking", 64, (239, 108, 0), "THINK")
    icon("wait_player", 64, (106, 27, 154), "WAIT")
    icon("icn_refresh", 64, (0, 131, 143), "UPD", shape="disc")
    icon("icn_left", 64, (40, 53, 147), "<")
    icon("icn_right", 64, (40, 53, 147), ">")
    icon("icn_settings", 32, (96, 125, 139), "SET")
    # keyboard key icons of KeyboardView_old: a coloured key with its word
    for i, (n, word) in enumerate([("icn_back", "BACK"), ("icn_close", "CLOSE"), ("icn_undo", "UNDO"),
                                   ("icn_redo", "REDO"), ("icn_invert", "INV"), ("icn_type_1", "T1"),
                                   ("icn_type_2", "T2"), ("icn_reset", "RESET"), ("icn_jap_switch", "SWAP"),
                                   ("icn_jap_fill", "FILL"), ("icn_jap_cross", "X"), ("icn_jap_empty", "EMPTY"),
                                   ("icn_ship", "SHIP"), ("icn_wave", "WAVE"), ("icn_ship_auto", "AUTO")]):
        icon(n, 64, HUES[i], word)
    # eleven 64-px achievement icons in one strip (ChampionatRankTable: column 64*i)
    im = Img(64 * 11, 64)
    for i in range(11):
        im.disc(64 * i + 4, 4, 64 * i + 60, 60, HUES[i])
        im.text(str(i + 1), 64 * i + 32, 32, 3, WHITE)
    im.save(os.path.join(DRAW, "achievements_small_icons.png"))
    # signed-in user panel (600x128 at scale 1): the user picture shows through the hole
    im = Img(150, 32)
    im.rect(0, 0, 150, 32, (38, 50, 56))
    im.rect(6, 4, 31, 29, (0, 0, 0, 0))
    im.save(os.path.join(DRAW, "login_bg.png"))

def nine_patch():
    # book frame: light page, grey edge; stretch the middle, content inside the edge
    w = h = 32
    im = Img(w + 2, h + 2)
    im.rect(1, 1, w + 1, h + 1, (120, 120, 120))
    im.rect(3, 3, w - 1, h - 1, (250, 250, 245))
    im.rect(8, 0, w - 6, 1, BLACK)      # horizontal stretch (top border)
    im.rect(0, 8, 1, h - 6, BLACK)      # vertical stretch (left border)
    im.rect(4, h + 1, w - 2, h + 2, BLACK)  # content area (bottom border)
    im.rect(w + 1, 4, w + 2, h - 2, BLACK)  # content area (right border)
    im.save(os.path.join(DRAW, "book_npatch.9.png"))

# ---------------------------------------------------------------- game texture atlas
# Crop regions {x, yBottom, w, -h} of Game.mGameTexture used by the code, as bitmap rects
# (x0, y0, x1, y1) with top-left origin, each with its first user. (688,7)-(704,23) is the flat
# white patch that _paint, _line and most _cursor crops sample; it is painted last.
GAME_CROPS = [
    (220, 0, 300, 80, "WaitRefreshAnimation.frame1"), (300, 0, 380, 80, "WaitRefreshAnimation.frame2"),
    (380, 0, 460, 80, "WaitRefreshAnimation.frame3"), (460, 0, 540, 80, "WaitRefreshAnimation.frame4"),
    (220, 80, 300, 160, "WaitRefreshAnimation.frame5"), (300, 80, 380, 160, "WaitRefreshAnimation.frame6"),
    (380, 80, 460, 160, "WaitRefreshAnimation.frame7"), (460, 80, 540, 160, "WaitRefreshAnimation.frame8"),
    (140, 0, 220, 80, "WaitRefreshAnimation._circle"), (724, 749, 842, 867, "WaitRefreshAnimation._cursor"),
    (150, 314, 179, 343, "ToolWait._circle"), (593, 871, 721, 999, "Bridges._cursor"),
    (338, 509, 451, 622, "FillAPix._xMark"), (0, 509, 105, 614, "PageScroller._cursor"),
    (53, 566, 54, 567, "PageScroller._line"), (105, 509, 210, 614, "PageScroller._cursorPressed"),
    (220, 509, 329, 642, "PageScroller._mark"), (535, 509, 615, 614, "PageScroller._lockOpened"),
    (455, 509, 535, 614, "PageScroller._lockClosed"), (593, 743, 721, 871, "SpotDifferences._contur"),
    (721, 743, 849, 871, "SpotDifferences._cursor"), (64, 0, 128, 64, "NoFour._xTex"),
    (0, 0, 64, 64, "NoFour._oTex"), (100, 250, 200, 350, "SButton.EXIT"),
    (0, 56, 358, 109, "SButton.BROWSE"), (0, 111, 482, 164, "SButton.ABOUT"),
    (0, 250, 100, 350, "SButton.SETTINGS"), (1, 0, 2, 1, "SButton.bbb"),
    (465, 744, 576, 869, "Hexword._cursor"), (849, 487, 977, 615, "UnlockDialog.video"),
    (360, 252, 430, 314, "UnlockDialog.icon"), (205, 690, 255, 790, "Wordsearch._chor_l"),
    (205, 790, 215, 890, "Wordsearch._horline"), (230, 800, 330, 810, "Wordsearch._verline"),
    (265, 690, 365, 740, "Wordsearch._chor_t"), (365, 690, 465, 790, "Wordsearch._chor_d1t"),
    (0, 690, 200, 890, "Wordsearch._chor_d1"), (0, 1024, 256, 1280, "ShopView._wall"),
    (266, 1023, 393, 1150, "ShopView._shadow_circle"), (217, 208, 225, 210, "ShopView._shadow"),
    (465, 871, 593, 999, "ShopView._wait_circle"), (0, 902, 107, 1009, "ShopView._gp"),
    (107, 402, 214, 509, "ShopView._fb"), (214, 402, 321, 509, "ShopView._vk"),
    (321, 402, 428, 509, "ShopView._ok"), (430, 381, 435, 509, "ShopView._bg"),
    (290, 251, 398, 352, "ShopView._auth"), (681, 18, 693, 30, "ShopView.iconSet1"),
    (705, 18, 717, 30, "ShopView.iconSet2"), (723, 18, 735, 30, "ShopView.iconSet3"),
    (849, 871, 977, 999, "ShopView.sort_icon_1"), (333, 871, 461, 999, "ShopView.sort_icon"),
    (394, 1024, 520, 1150, "ShopView.schedule_icon"), (465, 615, 593, 743, "ShopView.filter_icon"),
    (593, 615, 721, 743, "ShopView.stat_icon"), (721, 615, 849, 743, "ShopView._icon_ext"),
    (721, 871, 849, 999, "ShopView.coins_icon"), (921, 32, 1001, 112, "ShopView.shop_btn"),
    (681, 112, 761, 192, "ShopView.archive_btn"), (761, 112, 841, 192, "ShopView.downloaded_btn"),
    (148, 312, 181, 345, "ShopView.year_btn"), (841, 192, 921, 272, "ShopView.setyear_btn"),
    (681, 32, 761, 112, "ShopView.achievements_btn"), (761, 32, 841, 112, "ShopView.leaderboard_btn"),
    (921, 112, 1001, 192, "ShopView.gdpr_btn"), (841, 32, 921, 112, "ShopView.quests_btn"),
    (761, 192, 841, 272, "ShopView.ok_btn"), (681, 192, 761, 272, "ShopView.vk_btn"),
    (841, 112, 921, 192, "ShopView.settings_btn"), (150, 252, 220, 314, "ShopView.tab_icon1"),
    (220, 252, 290, 314, "ShopView.tab_icon2"), (290, 252, 360, 314, "ShopView.tab_icon3"),
    (256, 0, 274, 18, "Dialog.left_top_c"), (456, 0, 474, 18, "Dialog.right_top_c"),
    (256, 200, 274, 218, "Dialog.left_bot_c"), (456, 200, 474, 218, "Dialog.right_bot_c"),
    (274, 0, 456, 18, "Dialog.top_line"), (274, 200, 456, 218, "Dialog.bot_line"),
    (256, 18, 274, 200, "Dialog.left_line"), (456, 18, 474, 200, "Dialog.right_line"),
    (274, 20, 284, 30, "Dialog.bg_line"), (354, 256, 355, 257, "Dialog.bg"), (256, 255, 356, 355, "Dialog.bgs"),
    (0, 257, 174, 333, "Dialog.positive"), (0, 341, 174, 417, "Dialog.negative"),
    (680, 0, 936, 256, "PageLayout.bg"), (465, 397, 578, 510, "Nonogram._strikeMark"),
    (216, 188, 218, 196, "ShopView._shadow_v"),
]
PAINT = (688, 7, 704, 23)

def game_texture():
    regions = {(x0, y0, x1, y1): n for x0, y0, x1, y1, n in GAME_CROPS}
    im = Img(1024, 2048)
    order = sorted(regions, key=lambda r: -(r[2] - r[0]) * (r[3] - r[1]))
    k = 0
    for r in order:
        n = regions[r]
        if "shadow" in n:
            c = (0, 0, 0, 96)
        elif n in ("Dialog.bg",):
            c = (0, 0, 0, 160)
        elif n in ("Dialog.bgs", "Dialog.bg_line"):
            c = (245, 245, 240)
        elif n == "ShopView._wall":
            c = (141, 110, 99)
        elif n == "ShopView._bg":
            c = (230, 230, 225)
        else:
            # golden-angle hue steps: every region its own colour
            c = tuple(int(255 * v) for v in colorsys.hsv_to_rgb((k * 0.618034) % 1, 0.7, (0.8, 0.6, 0.7)[k % 3]))
            k += 1
        x0, y0, x1, y1 = r
        if ("circle" in n or "_round" in n) and x1 - x0 > 4:
            im.disc(x0, y0, x1, y1, c)
        else:
            im.rect(x0, y0, x1, y1, c)
    # _paint: flat white 16x16 (with a 1-px white margin for linear filtering), drawn last
    im.rect(687, 6, 705, 24, WHITE)
    im.save(os.path.join(DRAW, "game_texture.png"))

def keyboard_texture():
    im = Img(256, 256)
    im.rect(0, 0, 256, 256, (224, 224, 224))
    im.rect(0, 0, 16, 16, WHITE)  # white patch, crop {0, 16, 16, -16}
    im.save(os.path.join(DRAW, "keyboard_texture.png"))

# ---------------------------------------------------------------- default scanword arrows
# Arrow.java: a 256-px cell per arrow kind, drawn in the first letter cell of a word. The first part
# of the name says where that cell lies relative to the clue cell (so the arrow starts at the
# opposite edge/corner), the letter after '_' is the word direction (R right, B down).
ARROWS = {"T_R": (768, 0), "RT_R": (512, 256), "RT_B": (768, 256), "R_R": (512, 512), "R_B": (768, 512),
          "RB_R": (512, 768), "RB_B": (768, 768), "B_R": (256, 512), "B_B": (256, 768), "LB_R": (0, 768),
          "LB_B": (512, 0), "L_B": (0, 512), "LT_R": (256, 256), "LT_B": (0, 256)}
# where the arrow starts: the edge middle or corner next to the clue cell
START = {"T": (128, 256), "B": (128, 0), "R": (0, 128), "L": (256, 128),
         "RT": (0, 256), "RB": (0, 0), "LT": (256, 256), "LB": (256, 0)}

def bend(v, forward):
    """Bend coordinate for a start coordinate v: 48 px in from an edge, 120 px in when the word
    direction runs towards that edge (so the shaft has room), the middle otherwise."""
    if v == 0:
        return 48
    if v == 256:
        return 136 if forward else 208
    return v

def arrows():
    im = Img(1024, 1024)
    t, head = 16, 36
    for name, (cx, cy) in ARROWS.items():
        side, d = name.split("_")
        sx, sy = START[side]
        mx, my = bend(sx, d == "R"), bend(sy, d == "B")
        # stem from the clue side to the bend, then a shaft and a head in the word direction
        ex, ey = (min(mx + 80, 250), my) if d == "R" else (mx, min(my + 80, 250))
        im.line(cx + sx, cy + sy, cx + mx, cy + my, t, BLACK)
        if d == "R":
            im.line(cx + mx, cy + my, cx + ex - head, cy + ey, t, BLACK)
            im.poly([(cx + ex, cy + ey), (cx + ex - head, cy + ey - head * .6), (cx + ex - head, cy + ey + head * .6)], BLACK)
        else:
            im.line(cx + mx, cy + my, cx + ex, cy + ey - head, t, BLACK)
            im.poly([(cx + ex, cy + ey), (cx + ex - head * .6, cy + ey - head), (cx + ex + head * .6, cy + ey - head)], BLACK)
    im.save(os.path.join(DRAW, "arrows.png"))

# ---------------------------------------------------------------- sounds
def tone(path, parts, rate=22050):
    frames = bytearray()
    for freq, ms in parts:
        n = int(rate * ms / 1000)
        for i in range(n):
            env = min(1.0, i / (rate * .003), (n - i) / (rate * .01))
            frames += struct.pack("<h", int(12000 * env * math.sin(2 * math.pi * freq * i / rate)))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with wave.open(path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(bytes(frames))

if __name__ == "__main__":
    singles()
    nine_patch()
    game_texture()
    keyboard_texture()
    arrows()
    tone(os.path.join(RES, "raw", "click.wav"), [(1200, 25)])
    tone(os.path.join(RES, "raw", "correct.wav"), [(880, 90), (1320, 140)])
