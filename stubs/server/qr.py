"""QR code PNG for the server stand-in's business cards (appUser/getUserInfo qrCode): byte mode,
error correction level L, versions 1-5, mask 0. Standard library only."""
import struct
import zlib

# version: (data codewords, error correction codewords), one block each at level L
CAPACITY = {1: (19, 7), 2: (34, 10), 3: (55, 15), 4: (80, 20), 5: (108, 26)}

EXP, LOG = [0] * 512, [0] * 256
_x = 1
for _i in range(255):
    EXP[_i], LOG[_x] = _x, _i
    _x = (_x << 1) ^ (0x11D if _x & 0x80 else 0)
for _i in range(255, 512):
    EXP[_i] = EXP[_i - 255]


def rs_remainder(data, n):
    gen = [1]
    for i in range(n):  # multiply by (x - a^i)
        gen = [a ^ (EXP[LOG[b] + i] if b else 0) for a, b in zip(gen + [0], [0] + gen)]
    rem = list(data) + [0] * n
    for i in range(len(data)):
        factor = rem[i]
        if factor:
            for j in range(1, n + 1):
                if gen[j]:
                    rem[i + j] ^= EXP[LOG[gen[j]] + LOG[factor]]
    return rem[len(data):]


def matrix(text):
    raw = text.encode("utf-8")
    version = next((v for v, (d, _) in CAPACITY.items() if len(raw) + 2 <= d), None)
    if version is None:
        raise ValueError("text too long for this QR stand-in")
    data_len, ec_len = CAPACITY[version]
    bits = "0100" + f"{len(raw):08b}" + "".join(f"{b:08b}" for b in raw)
    bits += "0" * min(4, data_len * 8 - len(bits))
    bits += "0" * (-len(bits) % 8)
    data = [int(bits[i:i + 8], 2) for i in range(0, len(bits), 8)]
    data += [0xEC, 0x11] * ((data_len - len(data)) // 2) + [0xEC] * ((data_len - len(data)) % 2)
    codewords = data + rs_remainder(data, ec_len)

    size = 17 + 4 * version
    dark = [[False] * size for _ in range(size)]
    fixed = [[False] * size for _ in range(size)]

    def put(x, y, on):
        dark[y][x], fixed[y][x] = on, True

    for i in range(size):
        put(6, i, i % 2 == 0)
        put(i, 6, i % 2 == 0)
    for cx, cy in ((3, 3), (size - 4, 3), (3, size - 4)):
        for dy in range(-4, 5):
            for dx in range(-4, 5):
                if 0 <= cx + dx < size and 0 <= cy + dy < size:
                    put(cx + dx, cy + dy, max(abs(dx), abs(dy)) not in (2, 4))
    if version > 1:
        c = size - 7
        for dy in range(-2, 3):
            for dx in range(-2, 3):
                put(c + dx, c + dy, max(abs(dx), abs(dy)) != 1)
    fmt = 0b01 << 3  # level L, mask 0
    rem = fmt << 10
    for i in range(14, 9, -1):
        if rem >> i & 1:
            rem ^= 0x537 << (i - 10)
    fbits = ((fmt << 10) | rem) ^ 0x5412
    bit = [(fbits >> i) & 1 == 1 for i in range(15)]
    for i in range(6):
        put(8, i, bit[i])
    put(8, 7, bit[6])
    put(8, 8, bit[7])
    put(7, 8, bit[8])
    for i in range(9, 15):
        put(14 - i, 8, bit[i])
    for i in range(8):
        put(size - 1 - i, 8, bit[i])
    for i in range(8, 15):
        put(8, size - 15 + i, bit[i])
    put(8, size - 8, True)

    stream = "".join(f"{c:08b}" for c in codewords)
    k, right = 0, size - 1
    while right >= 1:
        if right == 6:
            right = 5
        for vert in range(size):
            for j in range(2):
                x = right - j
                y = size - 1 - vert if (right + 1) & 2 == 0 else vert
                if not fixed[y][x]:
                    on = k < len(stream) and stream[k] == "1"
                    dark[y][x] = on != ((x + y) % 2 == 0)
                    k += 1
        right -= 2
    return dark


def qr_png(text, scale=8, border=4):
    grid = matrix(text)
    n = (len(grid) + 2 * border) * scale
    rows = []
    for y in range(n):
        gy = y // scale - border
        line = bytes(0 if 0 <= gy < len(grid) and 0 <= x // scale - border < len(grid)
                     and grid[gy][x // scale - border] else 255 for x in range(n))
        rows.append(b"\0" + line)

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", n, n, 8, 0, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))
