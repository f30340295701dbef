#!/usr/bin/env python3
"""placeholder-png.py OUT.png WIDTH HEIGHT RRGGBB [shape]  -- one solid placeholder shape (rect|circle) on transparent."""
import sys, zlib, struct
out, w, h, col = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4]
shape = sys.argv[5] if len(sys.argv) > 5 else 'rect'
r, g, b = int(col[0:2], 16), int(col[2:4], 16), int(col[4:6], 16)
rows = b''
for y in range(h):
    row = b'\x00'
    for x in range(w):
        inside = True
        if shape == 'circle':
            inside = (x + 0.5 - w / 2) ** 2 / (w / 2) ** 2 + (y + 0.5 - h / 2) ** 2 / (h / 2) ** 2 <= 1
        row += bytes((r, g, b, 255)) if inside else b'\x00\x00\x00\x00'
    rows += row
def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
open(out, 'wb').write(png)
